/*
 * Holds the success flag and message common to all answers. It is Serializable, so an answer
 * object can be stored or passed whole. success is primitive and reads false when it is never set.
 */
package com.solnelix.android.entity;

import java.io.Serializable;

/**
 * Envelope of every server answer: {"success":..,"message":..,"results":..}. Each XResult /
 * XResultList extends it and adds its own results.
 */
public class Result implements Serializable {

    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
