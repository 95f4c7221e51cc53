/*
 * Pairs one album image key with the User who owns it. getUrl turns the key into a quality-limited
 * address through User.imageView2, and no getter returns the bare key.
 */
package com.solnelix.android.entity;

/**
 * One photo of a user's album, built on the client.
 */
public class UserPhoto {

    /** Image key. */
    private String url;
    /** Owner of the photo. */
    private User user;

    public void setUrl(String url) {
        this.url = url;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Photo at the given quality. Null when there is no url.
     */
    public String getUrl(int quality) {
        // A quality of 50 on key "p" gives "p?imageView2/1/q/50".
        return User.imageView2(url, quality);
    }

}
