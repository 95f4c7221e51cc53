/*
 * Plain holder of eight int prices, paired as a price to view and a price to send or leave for
 * images, the cap value, voice and video. Every field defaults to zero until its setter assigns
 * it, and no method combines or checks them.
 */
package com.solnelix.android.entity;

/**
 * Each Get-suffixed field is the sending or leaving counterpart of the field declared just before
 * it, as the field notes show.
 */
public class Price {
    /** 查看图片价格*/
    private int image;

    /** 发图片价格*/
    private int imageGet;

    /** 查看微信价格*/
    private int cap;

    /** 留下微信价格*/
    private int capGet;

    /** 偷窥声音价格*/
    private int voice;

    /** 发语音价格*/
    private int voiceGet;

    /** 偷窥视频价格*/
    private int video;

    /** 发视频的价格*/
    private int videoGet;


    /**
     * Getters and setters copy values straight through with no range check, so zero or negative
     * prices are kept unchanged.
     */
    public int getImage() {
        return image;
    }

    public void setImage(int image) {
        this.image = image;
    }

    public int getImageGet() {
        return imageGet;
    }

    public void setImageGet(int imageGet) {
        this.imageGet = imageGet;
    }

    public int getCap() {
        return cap;
    }

    public void setCap(int cap) {
        this.cap = cap;
    }

    public int getCapGet() {
        return capGet;
    }

    public void setCapGet(int capGet) {
        this.capGet = capGet;
    }

    public int getVoice() {
        return voice;
    }

    public void setVoice(int voice) {
        this.voice = voice;
    }

    public int getVoiceGet() {
        return voiceGet;
    }

    public void setVoiceGet(int voiceGet) {
        this.voiceGet = voiceGet;
    }

    public int getVideo() {
        return video;
    }

    public void setVideo(int video) {
        this.video = video;
    }

    public int getVideoGet() {
        return videoGet;
    }

    public void setVideoGet(int videoGet) {
        this.videoGet = videoGet;
    }
}
