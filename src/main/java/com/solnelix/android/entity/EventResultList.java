/*
 * A Result carrying a list of feed events.
 */
package com.solnelix.android.entity;

import java.util.ArrayList;
import java.util.List;

public class EventResultList extends Result {

    /**
     * Starts as an empty list, because callers create an instance and add to its results.
     */
    private List<Event> results = new ArrayList<Event>();

    public List<Event> getResults() {
        return results;
    }

    /**
     * Replaces the list object; references taken earlier from getResults still point to the old
     * list.
     */
    public void setResults(List<Event> results) {
        this.results = results;
    }

}
