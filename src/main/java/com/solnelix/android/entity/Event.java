/*
 * One entry of a user's activity feed: two users, a target given by type, id, content and picture,
 * the event's own text and its time. Which role userByAid plays depends on the event type. Fields
 * are set one by one, with no checks, and unlike Comment the class is not Serializable.
 */
package com.solnelix.android.entity;

import java.util.Date;

public class Event {

    private String id;
    /**
     * The other user of the event: the one acted on in the user's own actions (EventAdapter's
     * types 1, 10, 20, 30...), the actor in the others (4, 11, 21, 31...).
     */
    private User userByAid;
    /** The user whose event it is. */
    private User userByBid;
    /**
     * A plain int, 0 until set.
     */
    private int targetType;
    private String targetId;
    private String targetContent;
    private String targetPicUrl;
    private String evenContent;
    /**
     * The getter returns this same mutable Date, so a caller that changes it changes the event.
     */
    private Date time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType(int targetType) {
        this.targetType = targetType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTargetContent() {
        return targetContent;
    }

    public void setTargetContent(String targetContent) {
        this.targetContent = targetContent;
    }

    public String getTargetPicUrl() {
        return targetPicUrl;
    }

    public void setTargetPicUrl(String targetPicUrl) {
        this.targetPicUrl = targetPicUrl;
    }

    public String getEvenContent() {
        return evenContent;
    }

    public void setEvenContent(String evenContent) {
        this.evenContent = evenContent;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

}
