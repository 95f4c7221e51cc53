/*
 * Envelope holding a list of LikeUser. getResults hands out the live list, so adding to it changes
 * this object, and setResults may swap in another list or null.
 */
package com.solnelix.android.entity;

import java.util.ArrayList;
import java.util.List;

public class LikeUserResultList extends Result {

    /**
     * Starts as an empty list, because callers create an instance and add to its results.
     */
    private List<LikeUser> results = new ArrayList<LikeUser>();

    public List<LikeUser> getResults() {
        return results;
    }

    public void setResults(List<LikeUser> results) {
        this.results = results;
    }

}
