/*
 * Holds a single date, outTime, and nothing else; PrisonResult wraps it as its results.
 */
package com.solnelix.android.entity;

import java.util.Date;

public class Prison {

    /** When the lock ends. */
    private Date outTime;

    public Date getOutTime() {
        return outTime;
    }

    public void setOutTime(Date outTime) {
        this.outTime = outTime;
    }

}
