/*
 * The custom part of a push message: an action string saying which kind of message it is, and a
 * map of values for whatever handles it. It is Serializable so it can go into an Intent, and then
 * the map's values must be serializable too.
 */
package com.solnelix.android.entity;

import java.io.Serializable;
import java.util.Map;

/**
 * Custom payload of a push message.
 */
public class CustomIntent implements Serializable {

    /** ACTION_LETTER, ACTION_CHAT, ... */
    private String action;
    private Map<String, Object> bundle;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Map<String, Object> getBundle() {
        return bundle;
    }

    public void setBundle(Map<String, Object> bundle) {
        this.bundle = bundle;
    }

}
