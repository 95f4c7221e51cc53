/*
 * Records one change in points: its kind, the amount, whether points were added or taken, a
 * description and when it happened.
 */
package com.solnelix.android.entity;

import java.util.Date;

public class Pointrecord {

    private String pointType;
    /**
     * The amount is a primitive int and reads 0 when absent, while type is an Integer that stays
     * null when absent.
     */
    private int point;
    /** 0 adds points, 1 takes them. */
    private Integer type;
    private String content;
    /**
     * Time of the change as a parsed Date, stored without formatting.
     */
    private Date time;

    public String getPointType() {
        return pointType;
    }

    public void setPointType(String pointType) {
        this.pointType = pointType;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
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

}
