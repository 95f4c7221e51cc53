/*
 * Envelope whose results is a single User rather than a list, while success and message come from
 * Result as in every other answer.
 */
package com.solnelix.android.entity;

/**
 * Answer of joinTalk and checkOnTalk (random chat): results is the paired partner, or null while
 * the user is still waiting or after the partner has left.
 */
public class GroupResult extends Result {

    private User results;

    public User getResults() {
        return results;
    }

    public void setResults(User results) {
        this.results = results;
    }

}
