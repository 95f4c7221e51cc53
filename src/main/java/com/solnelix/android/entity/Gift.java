/*
 * Describes a gift that can be given, with its id, name, picture address, colour and price. The
 * fields are plain, reached only through accessors, and no logic is applied to them.
 */
package com.solnelix.android.entity;

public class Gift {

    /** Sent as giftId by AppService.giveGift. */
    private String id;
    private String name;
    /**
     * picurl is returned as stored: unlike Note and User pictures, it goes through no imageView2
     * helper.
     */
    private String picurl;
    /** Colour resource id. */
    private int color;
    private int price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

}
