/*
 * One comment on a note: id, text, post time, author and the note it belongs to. It is
 * Serializable so it can travel in an Intent, and then the referenced User and Note must be
 * serializable too.
 */
package com.solnelix.android.entity;

import java.io.Serializable;
import java.util.Date;

public class Comment implements Serializable {

    private String id;
    private String content;
    private Date time;
    /**
     * CommentAdapter compares this user's id with the note author's id to hide the author on
     * anonymous notes.
     */
    private User user;
    private Note note;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

}
