/*
 * Keeps, for each sender, an id, a nickname and a count of unread letters. count is a Long, so it
 * stays null until it is first set.
 */
package com.solnelix.android.entity;

/**
 * Count of unread letters from one user, kept in memory.
 */
public class MessageUnread {

    /** Id of the user who sent the letters. */
    private String id;
    private String nickname;
    private Long count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

}
