/*
 * A serializable message record between two users. It holds each side's User, a content type code,
 * a chat type, the language, the text content, a status, the time and a read flag. The constants
 * are the one-character string codes stored in contentType. Apart from the constructors, the class
 * is plain getters and setters with no checks, so any field can be null.
 */
package com.solnelix.android.entity;

import java.io.Serializable;
import java.util.Date;

public class Chat implements Serializable {

    /**
     * Codes "0" to "5" are the plain content kinds; compare them with equals, since they are
     * strings.
     */
    public static final String contentTypeText = "0";
    public static final String contentTypeImage = "1";
    public static final String contentTypeVoice = "2";
    public static final String contentTypeVideo = "3";
    public static final String contentTypeFile = "4";
    public static final String contentTypeLocation = "5";

    /**
     * Codes "6" to "9" are the Money counterparts of image, capture, voice and video.
     */
    public static final String contentTypeImageMoney = "6";
    public static final String contentTypeCaptureMoney = "7";
    public static final String contentTypeVoiceMoney = "8";
    public static final String contentTypeVideoMoney = "9";
    /**
     * The letter "a" follows "9", so the code stays one character.
     */
    public static final String contentTypeMoneyViewed = "a";

    /**
     * Neither constructor sets this; it stays null until setId or deserialization fills it.
     */
    private String id;
    private User userByUserOneId;
    private User userByUserTwoId;

    private String contentType;
    private String chatType;
    private String language;
    private String content;
    private String status;
    private Date time;
    /**
     * Starts false for every new instance, including those made by the no-argument constructor.
     */
    private boolean receiverIsRead = false;

    public Chat() {
    }

    /**
     * userTwo comes before userOne in the parameters; id, time, language and status stay null.
     */
    public Chat(User userTwo, User userOne, String contentType, String chatType, String content) {
        this.userByUserTwoId = userTwo;
        this.userByUserOneId = userOne;
        this.contentType = contentType;
        this.chatType = chatType;
        this.content = content;
    }

    /**
     * Same argument order as the shorter constructor, plus time and language; id and status stay
     * null.
     */
    public Chat(User userTwo, User userOne, String contentType, String chatType
            , Date time, String language, String content) {
        this.userByUserTwoId = userTwo;
        this.userByUserOneId = userOne;
        this.contentType = contentType;
        this.chatType = chatType;
        this.time = time;
        this.language = language;
        this.content = content;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public User getUserByUserTwoId() {
        return this.userByUserTwoId;
    }

    public void setUserByUserTwoId(User userByUserTwoId) {
        this.userByUserTwoId = userByUserTwoId;
    }

    public User getUserByUserOneId() {
        return this.userByUserOneId;
    }

    public void setUserByUserOneId(User userByUserOneId) {
        this.userByUserOneId = userByUserOneId;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStatus() {
        return status;
    }

    public boolean isReceiverIsRead() {
        return receiverIsRead;
    }

    public void setReceiverIsRead(boolean receiverIsRead) {
        this.receiverIsRead = receiverIsRead;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
