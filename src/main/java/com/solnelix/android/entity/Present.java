/*
 * Holds one withdrawal record: the amount, a description, a status label and the time it was made.
 * These are plain fields with no derived values.
 */
package com.solnelix.android.entity;

import java.util.Date;

/**
 * A withdrawal record.
 */
public class Present {

    /** Tenths of a yuan. */
    private Integer money;
    private String content;
    /**
     * The status is kept as a string name rather than a numeric code.
     */
    private String statusName;
    /**
     * Time as a parsed Date; money is an Integer and stays null when omitted.
     */
    private Date time;

    public Integer getMoney() {
        return money;
    }

    public void setMoney(Integer money) {
        this.money = money;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

}
