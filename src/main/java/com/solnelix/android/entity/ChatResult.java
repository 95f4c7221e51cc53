/*
 * A Result whose payload is one Chat, null until set.
 */
package com.solnelix.android.entity;

public class ChatResult extends Result {

    private Chat results;

    public Chat getResults() {
        return results;
    }

    public void setResults(Chat results) {
        this.results = results;
    }

}
