/*
 * Envelope whose results is one Prison, null when the answer carries none.
 */
package com.solnelix.android.entity;

public class PrisonResult extends Result {

    private Prison results;

    public Prison getResults() {
        return results;
    }

    public void setResults(Prison results) {
        this.results = results;
    }

}
