/*
 * Envelope whose results is a list of Gift, left null when the answer carries no list.
 */
package com.solnelix.android.entity;

import java.util.List;

public class GiftResultList extends Result {

    private List<Gift> results;

    public List<Gift> getResults() {
        return results;
    }

    public void setResults(List<Gift> results) {
        this.results = results;
    }

}
