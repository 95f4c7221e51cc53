/*
 * Envelope whose results is a list of Game, left null when the answer carries no list.
 */
package com.solnelix.android.entity;

import java.util.List;

public class GameResultList extends Result {

    private List<Game> results;

    public List<Game> getResults() {
        return results;
    }

    public void setResults(List<Game> results) {
        this.results = results;
    }

}
