/*
 * Holds a user's account, profile, location, wallet and membership fields in the shapes the server
 * sends, with a plain accessor for each. A few methods derive values from those fields. getHeadImg
 * builds a resized head image address, getRealPrice applies the discount tied to the vip code, and
 * setTypeColor paints a TextView after the type label. The two static imageView2 helpers build
 * image addresses for User, Note and UserPhoto: each appends query parameters to a stored key and
 * returns null when the key is null. None of these methods changes the user's fields.
 */
package com.solnelix.android.entity;

import android.content.Context;
import android.widget.TextView;

import com.solnelix.android.entity.usertype.Education;
import com.solnelix.android.entity.usertype.Income;
import com.solnelix.android.entity.usertype.Industry;
import com.solnelix.android.entity.usertype.MaritalStatus;
import com.solnelix.android.entity.usertype.Purpose;

import java.io.Serializable;
import java.util.Date;

/**
 * A user of the app, as the server sends it. Kept in Config and passed between screens.
 */
public class User implements Serializable {

    private String id;
    /** Set for a registered account. */
    private String username;
    private String password;
    /** Set for a guest account, logged in by device id. */
    private String deviceid;
    /** Push registration id. */
    private String openid;
    private String nickname;
    private String email;
    /** "0" or "1". */
    private String gender;
    /** Role label. */
    private String type;
    private String city;
    /** Image key or address. */
    private String headImg;
    /** JSON array of image keys. */
    private String photo;
    /** Signature. */
    private String msg;
    private String tag;
    private String tel;
    private String qq;
    /** Longitude. */
    private String lang;
    /** Latitude. */
    private String lat;
    private String language;
    /**
     * The point balance is a primitive int and reads 0 when the answer omits it, whereas money,
     * likeNum, height and weight are Integers that stay null instead.
     */
    private int point;
    /** Tenths of a yuan. */
    private Integer money;
    /** VIP code: "0", "2", "3" or "4"; null when not a member. */
    private String vip;
    /** "1" when the account is locked. */
    private String status;
    /** JSON array of Profile. */
    private String extra;
    private Date loginTime;
    private Integer likeNum;
    private Integer height;
    private Integer weight;
    private Date birthday;
    /**
     * Profile choices are held as usertype values; User stores them but never reads them in its
     * own methods.
     */
    private Industry industry;
    private Income income;
    private Education education;
    private MaritalStatus maritalStatus;
    private Purpose purpose;
    private Date time;
    /** Set on the client once a like has been sent. */
    private boolean likerequest;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public Integer getMoney() {
        return money;
    }

    public void setMoney(Integer money) {
        this.money = money;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    public Integer getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Industry getIndustry() {
        return industry;
    }

    public void setIndustry(Industry industry) {
        this.industry = industry;
    }

    public Income getIncome() {
        return income;
    }

    public void setIncome(Income income) {
        this.income = income;
    }

    public Education getEducation() {
        return education;
    }

    public void setEducation(Education education) {
        this.education = education;
    }

    public MaritalStatus getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(MaritalStatus maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public Purpose getPurpose() {
        return purpose;
    }

    public void setPurpose(Purpose purpose) {
        this.purpose = purpose;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public boolean isLikerequest() {
        return likerequest;
    }

    public void setLikerequest(boolean likerequest) {
        this.likerequest = likerequest;
    }

    /**
     * Address of the head image as the image server resizes it (Qiniu imageView2): mode, width
     * and height in pixels, quality, output format (null keeps the original one) and interlace.
     * Null when there is no head image.
     */
    public String getHeadImg(int mode, int width, int height, int quality, String format, int interlace) {
        // Only headImg is read; the six arguments go to imageView2 unchanged and in the same
        // order.
        return imageView2(headImg, mode, width, height, quality, format, interlace);
    }

    /**
     * Points this user pays for something priced at price: 7/10 for VIP "0", 5/10 for the super
     * VIPs "2", "3" and "4", the full price without VIP.
     */
    public int getRealPrice(int price) {
        // Integer arithmetic multiplies before dividing and truncates toward zero, so a price of
        // 15 costs 105 / 10 = 10 for VIP "0".
        if ("0".equals(vip)) {
            return price * 7 / 10;
        }
        // The same price of 15 costs 75 / 10 = 7 for these codes. Each comparison calls equals on
        // the constant, so a null vip falls through without throwing.
        if ("2".equals(vip) || "3".equals(vip) || "4".equals(vip)) {
            return price * 5 / 10;
        }
        // Reached for a null vip and for any other code, such as "1", which therefore pays full
        // price.
        return price;
    }

    /**
     * Colours the role label after this user's type: "1" and "T" blue, "0" and "P" red, "0.5" and
     * "H" orange, anything else grey.
     */
    public void setTypeColor(TextView textView, Context context) {
        // Holds a resource id from android.R.color until it is resolved below.
        int color;
        // type is compared by calling equals on the constant, so a null type reaches the grey
        // branch rather than throwing.
        if ("1".equals(type) || "T".equals(type)) {
            color = android.R.color.holo_blue_dark;
        } else if ("0".equals(type) || "P".equals(type)) {
            color = android.R.color.holo_red_light;
        } else if ("0.5".equals(type) || "H".equals(type)) {
            color = android.R.color.holo_orange_dark;
        } else {
            color = android.R.color.darker_gray;
        }
        // setTextColor expects a colour value, so the resource id is first resolved through the
        // context's resources; passed directly, the id would be taken as a colour.
        textView.setTextColor(context.getResources().getColor(color));
    }

    /**
     * Appends the imageView2 parameters to an image key, e.g.
     * "abc?imageView2/1/w/72/h/72/q/60/interlace/1". Null stays null.
     */
    static String imageView2(String key, int mode, int width, int height, int quality, String format, int interlace) {
        // Without this check, the StringBuilder constructor would throw NullPointerException on a
        // null key.
        if (key == null) {
            return null;
        }
        StringBuilder url = new StringBuilder(key);
        // The segment order is fixed: mode, w, h, q, an optional format, then interlace. The
        // numbers are not checked, so 0 or negative values appear as written.
        url.append("?imageView2/").append(mode);
        url.append("/w/").append(width).append("/h/").append(height);
        url.append("/q/").append(quality);
        // A null format drops the whole segment. With mode 2, 200 by 200, quality 80, format
        // "webp" and interlace 0, key "abc" gives
        // "abc?imageView2/2/w/200/h/200/q/80/format/webp/interlace/0".
        if (format != null) {
            url.append("/format/").append(format);
        }
        // interlace is always written, even when it is 0.
        url.append("/interlace/").append(interlace);
        return url.toString();
    }

    /**
     * Appends only a quality to an image key, as "abc?imageView2/1/q/40". Null stays null.
     */
    static String imageView2(String key, int quality) {
        // Same null rule as the longer overload; here, string concatenation would otherwise
        // produce text starting "null?imageView2" instead of throwing.
        if (key == null) {
            return null;
        }
        // Mode is fixed at 1 and no size is given, so only the quality varies; the key is appended
        // as is.
        return key + "?imageView2/1/q/" + quality;
    }

}
