/*
 * Records one balance change: its kind, the amount, whether the change added or took money, a
 * description and when it happened.
 */
package com.solnelix.android.entity;

import java.util.Date;

public class Money {

    /**
     * The kind of change as a label string; Money does not check it against any list.
     */
    private String moneyType;
    /** Tenths of a yuan. */
    private Integer money;
    /** 0 adds money, 1 takes it. */
    private Integer type;
    /**
     * Description text, stored and returned unchanged.
     */
    private String content;
    /**
     * Time of the change as a parsed Date; money and type are Integers, so they stay null when the
     * answer omits them.
     */
    private Date time;

    public String getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(String moneyType) {
        this.moneyType = moneyType;
    }

    public Integer getMoney() {
        return money;
    }

    public void setMoney(Integer money) {
        this.money = money;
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
