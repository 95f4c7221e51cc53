/*
 * Envelope whose results is a single Pointrecord, or null when the answer carries none.
 */
package com.solnelix.android.entity;

public class PointrecordResult extends Result {

    private Pointrecord results;

    public Pointrecord getResults() {
        return results;
    }

    public void setResults(Pointrecord results) {
        this.results = results;
    }

}
