/*
 * Envelope whose results is a list of Giftuser, left null when the answer carries no list.
 */
package com.solnelix.android.entity;

import java.util.List;

public class GiftuserResultList extends Result {

    private List<Giftuser> results;

    public List<Giftuser> getResults() {
        return results;
    }

    public void setResults(List<Giftuser> results) {
        this.results = results;
    }

}
