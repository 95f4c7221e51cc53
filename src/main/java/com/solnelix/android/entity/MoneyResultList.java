/*
 * Extends Result with a list of Money in results. Unlike the Config list, this list starts null.
 */
package com.solnelix.android.entity;

import java.util.List;

public class MoneyResultList extends Result {

    private List<Money> results;

    public List<Money> getResults() {
        return results;
    }

    public void setResults(List<Money> results) {
        this.results = results;
    }

}
