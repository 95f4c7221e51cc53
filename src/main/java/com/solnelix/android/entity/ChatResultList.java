/*
 * A Result carrying a list of Chat. The list is null until set, where the comment and event lists
 * start empty.
 */
package com.solnelix.android.entity;

import java.util.List;

public class ChatResultList extends Result {

    private List<Chat> results;

    public List<Chat> getResults() {
        return results;
    }

    public void setResults(List<Chat> results) {
        this.results = results;
    }

}
