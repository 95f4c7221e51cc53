/*
 * Extends Result with a single Config held in results.
 */
package com.solnelix.android.entity;

public class ConfigResult extends Result {

    private Config results;

    public Config getResults() {
        return results;
    }

    public void setResults(Config results) {
        this.results = results;
    }

}
