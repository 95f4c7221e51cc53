/*
 * Holds one game entry as the server lists it: a display name, a description, an icon and a url.
 * It is a plain holder with getters and setters and no logic of its own.
 */
package com.solnelix.android.entity;

public class Game {

    private String name;
    private String desc;
    private String icon;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
