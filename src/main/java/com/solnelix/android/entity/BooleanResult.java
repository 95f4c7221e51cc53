/*
 * A Result whose payload is a single boolean, false until set.
 */
package com.solnelix.android.entity;

public class BooleanResult extends Result {

    private boolean results;

    public boolean isResults() {
        return results;
    }

    public void setResults(boolean results) {
        this.results = results;
    }

}
