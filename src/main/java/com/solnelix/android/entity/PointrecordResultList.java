/*
 * Envelope whose results is a list of Pointrecord, left null when the answer carries no list.
 */
package com.solnelix.android.entity;

import java.util.List;

public class PointrecordResultList extends Result {

    private List<Pointrecord> results;

    public List<Pointrecord> getResults() {
        return results;
    }

    public void setResults(List<Pointrecord> results) {
        this.results = results;
    }

}
