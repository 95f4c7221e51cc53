/*
 * Result subtype that carries a list of Present items; results starts as null until setResults
 * assigns a list.
 */
package com.solnelix.android.entity;

import java.util.List;

public class PresentResultList extends Result {
    private List<Present> results;

    public List<Present> getResults() {
        return results;
    }

    public void setResults(List<Present> results) {
        this.results = results;
    }
}
