/*
 * Describes one post in the feed with its author, text, tag, time and server counters. It also
 * carries client-only flags that let a list row remember like and buy requests in flight, whether
 * its comment panel is open and which comments it has shown. The picture field is a bare image
 * key, and the two getPicture overloads turn it into a sized address through User's imageView2
 * helpers, so a null key stays null. It implements Serializable, and the User it holds is
 * Serializable as well.
 */
package com.solnelix.android.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;

public class Note implements Serializable {

    /**
     * Identifier of the post as a string, with no format checked here.
     */
    private String id;
    /** "00" anonymous, "1" short video, "3" advert. */
    private String type;
    private String content;
    /**
     * Full User object of the post's owner, not just an id.
     */
    private User user;
    /** Image key. */
    private String picture;
    private String tag;
    private Date time;
    /**
     * likeNum, replyNum and clickNum are primitive ints, so a counter the answer omits reads as 0,
     * never null.
     */
    private int likeNum;
    private int replyNum;
    private int clickNum;
    /** Whether the current user likes it. */
    private boolean like;
    /** Client side: a like request is under way. */
    private boolean hasReqeustLike;
    /** Whether the current user has paid to see its picture or video. */
    private boolean buyed;
    /** Client side: a buy request is under way. */
    private boolean hasReqeustBuy;
    /** Client side: the comment panel is open. */
    private boolean commentExpand;
    /** Client side: comments loaded or posted for the list row. */
    private LinkedList<Comment> commentsTemp = new LinkedList<Comment>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    /**
     * Nothing in Note ties like to likeNum: changing one leaves the other untouched.
     */
    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    /**
     * Nothing in Note reads or resets this flag, so callers own setting and clearing it.
     */
    public boolean isHasReqeustLike() {
        return hasReqeustLike;
    }

    public void setHasReqeustLike(boolean hasReqeustLike) {
        this.hasReqeustLike = hasReqeustLike;
    }

    public boolean isBuyed() {
        return buyed;
    }

    public void setBuyed(boolean buyed) {
        this.buyed = buyed;
    }

    /**
     * Like hasReqeustLike, this flag is stored only and never consulted by Note itself.
     */
    public boolean isHasReqeustBuy() {
        return hasReqeustBuy;
    }

    public void setHasReqeustBuy(boolean hasReqeustBuy) {
        this.hasReqeustBuy = hasReqeustBuy;
    }

    public boolean isCommentExpand() {
        return commentExpand;
    }

    public void setCommentExpand(boolean commentExpand) {
        this.commentExpand = commentExpand;
    }

    /**
     * Returns the live list, not a copy, so rows that add to it change the Note itself. It starts
     * empty rather than null.
     */
    public LinkedList<Comment> getCommentsTemp() {
        return commentsTemp;
    }

    /**
     * Can replace the list with null, after which getCommentsTemp returns null.
     */
    public void setCommentsTemp(LinkedList<Comment> commentsTemp) {
        this.commentsTemp = commentsTemp;
    }

    /**
     * Picture at the given quality, for thumbnails. Null when there is no picture.
     */
    public String getPicture(int quality) {
        // Delegates to User.imageView2: key "k" with quality 75 becomes "k?imageView2/1/q/75",
        // with no size given.
        return User.imageView2(picture, quality);
    }

    /**
     * Picture as the image server resizes it; the arguments are those of User.getHeadImg.
     */
    public String getPicture(int mode, int width, int height, int quality, String format, int interlace) {
        // Same parameters in the same order as User.getHeadImg, but applied to picture instead of
        // headImg. A null format leaves out the /format/ segment.
        return User.imageView2(picture, mode, width, height, quality, format, interlace);
    }

}
