/*
 * Extends User with a single flag, so a row built from it carries the whole profile plus its seen
 * state.
 */
package com.solnelix.android.entity;

/**
 * A user who liked the current user.
 */
public class LikeUser extends User {

    /** Whether this like has been seen; null counts as unseen. */
    private Boolean readed;

    public Boolean getReaded() {
        return readed;
    }

    public void setReaded(Boolean readed) {
        this.readed = readed;
    }

}
