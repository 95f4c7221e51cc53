/*
 * Carries a Note together with counts of new likes and new replies on it. The counts are separate
 * ints beside the note, not changes to its likeNum and replyNum.
 */
package com.solnelix.android.entity;

public class NoteEvent {

    private Note note;
    /**
     * Both counts are primitive and read 0 until set.
     */
    private int newLikeCount;
    private int newReplyCount;

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public int getNewLikeCount() {
        return newLikeCount;
    }

    public void setNewLikeCount(int newLikeCount) {
        this.newLikeCount = newLikeCount;
    }

    public int getNewReplyCount() {
        return newReplyCount;
    }

    public void setNewReplyCount(int newReplyCount) {
        this.newReplyCount = newReplyCount;
    }

}
