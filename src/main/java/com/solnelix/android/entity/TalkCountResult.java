/*
 * Envelope whose results is a primitive int, so an answer without it yields 0.
 */
package com.solnelix.android.entity;

/**
 * Answer of getTalkCount: results is the number of users in random chat.
 */
public class TalkCountResult extends Result {

    private int results;

    public int getResults() {
        return results;
    }

    public void setResults(int results) {
        this.results = results;
    }

}
