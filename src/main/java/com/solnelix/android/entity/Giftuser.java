/*
 * Pairs a Gift with the two User objects on either side of the giving, plus a text and a time. All
 * of it is reached through accessors, with no checks or derived values.
 */
package com.solnelix.android.entity;

import java.util.Date;

/**
 * A gift given by one user to another.
 */
public class Giftuser {

    private Gift gift;
    /** Giver. */
    private User userByAid;
    /** Receiver. */
    private User userByBid;
    /**
     * Free text stored with the record, returned exactly as set.
     */
    private String content;
    /**
     * A Date object as it was parsed; nothing here formats or compares it.
     */
    private Date time;

    public Gift getGift() {
        return gift;
    }

    public void setGift(Gift gift) {
        this.gift = gift;
    }

    public User getUserByAid() {
        return userByAid;
    }

    public void setUserByAid(User userByAid) {
        this.userByAid = userByAid;
    }

    public User getUserByBid() {
        return userByBid;
    }

    public void setUserByBid(User userByBid) {
        this.userByBid = userByBid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

}
