/*
 * Envelope whose results is a primitive int, so it reads 0 when never set.
 */
package com.solnelix.android.entity;

public class IntResult extends Result {

    private int results;

    public int getResults() {
        return results;
    }

    public void setResults(int results) {
        this.results = results;
    }

}
