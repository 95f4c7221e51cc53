/*
 * A Result holding a page of comments as a LinkedList, so entries can be added at either end.
 */
package com.solnelix.android.entity;

import java.util.LinkedList;

public class CommentResultList extends Result {

    /**
     * Starts empty, because NoteDetailActivity adds the comments it posts to a new instance. A
     * LinkedList, so that Note.setCommentsTemp can take it and callers can addFirst to it.
     */
    private LinkedList<Comment> results = new LinkedList<Comment>();

    public LinkedList<Comment> getResults() {
        return results;
    }

    /**
     * Replaces the list object; anything added afterwards goes to the new list.
     */
    public void setResults(LinkedList<Comment> results) {
        this.results = results;
    }

}
