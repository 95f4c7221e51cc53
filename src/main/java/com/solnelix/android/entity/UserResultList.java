/*
 * Envelope holding a list of User. getResults returns that list itself, so callers that add to it
 * change this object.
 */
package com.solnelix.android.entity;

import java.util.ArrayList;
import java.util.List;

public class UserResultList extends Result {

    /**
     * Starts as an empty list, because callers create an instance and add to its results.
     */
    private List<User> results = new ArrayList<User>();

    public List<User> getResults() {
        return results;
    }

    public void setResults(List<User> results) {
        this.results = results;
    }

}
