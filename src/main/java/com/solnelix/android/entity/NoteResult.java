/*
 * Envelope whose results is a single Note, null when the answer carries none.
 */
package com.solnelix.android.entity;

public class NoteResult extends Result {

    private Note results;

    public Note getResults() {
        return results;
    }

    public void setResults(Note results) {
        this.results = results;
    }

}
