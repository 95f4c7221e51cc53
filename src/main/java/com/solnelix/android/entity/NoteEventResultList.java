/*
 * Result subtype that carries a list of NoteEvent items; the list starts empty, so getResults
 * returns a non-null list until setResults replaces it.
 */
package com.solnelix.android.entity;

import java.util.ArrayList;
import java.util.List;

public class NoteEventResultList extends Result {

    private List<NoteEvent> results = new ArrayList<>(0);
    public List<NoteEvent> getResults() {
        return results;
    }

    /**
     * Stores the given reference as is, so a null or shared list passed here is what getResults
     * later returns.
     */
    public void setResults(List<NoteEvent> results) {
        this.results = results;
    }



}
