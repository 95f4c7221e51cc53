/*
 * Extends Result with a list of Config in results. The list starts empty, so getResults is
 * non-null unless setResults is given null.
 */
package com.solnelix.android.entity;

import java.util.ArrayList;
import java.util.List;

public class ConfigResultList extends Result {

    private List<Config> results = new ArrayList<Config>();

    public List<Config> getResults() {
        return results;
    }

    public void setResults(List<Config> results) {
        this.results = results;
    }

}
