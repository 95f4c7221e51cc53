/*
 * Envelope holding a list of Note. getResults returns that list itself, so callers that add to it
 * change this object.
 */
package com.solnelix.android.entity;

import java.util.ArrayList;
import java.util.List;

public class NoteResultList extends Result {

    /**
     * Starts as an empty list, because callers create an instance and add to its results.
     */
    private List<Note> results = new ArrayList<Note>();

    public List<Note> getResults() {
        return results;
    }

    public void setResults(List<Note> results) {
        this.results = results;
    }

}
