/*
 * A key, value and detail record for one setting. It is serializable and is filled from JSON when
 * ConfigData parses a ConfigResultList. The constants are the key names that callers pass to
 * ConfigData.getConfigByKey.
 */
package com.solnelix.android.entity;

import java.io.Serializable;

public class Config implements Serializable {

    /**
     * Each constant's value equals its own name, so it matches the key string in the config JSON
     * and serves as the map key in ConfigData.
     */
    public static final String SERVER_IP = "SERVER_IP"; // 服务器链接地址
    public static final String UPDATE_URL = "UPDATE_URL"; // 更新地址
    public static final String VERSION_DEBUG = "VERSION_DEBUG"; // 待上线版本
    public static final String VERSION_CODE = "VERSION_CODE"; // 最新的版本号
    public static final String VERSION_NAME = "VERSION_NAME"; // 版本名字
    public static final String VERSION_DETAIL = "VERSION_DETAIL"; // 版本介绍
    public static final String VERSION_TIME = "VERSION_TIME"; // 版本发布时间TIME
    public static final String IS_DOWNLOAD_APK = "IS_DOWNLOAD_APK"; //有更新时是否直接下载

    public static final String SERVER_IP_NEW = "SERVER_IP_NEW"; // 新版本发布使用的IP
    public static final String RDS_IP = "RDS_IP"; // RDS使用的IP
    public static final String RDS_IP_NEW = "RDS_IP_NEW"; // 新版本使用的RDS_IP

    /**
     * MONEY_VIP_MONTH and MONEY_VIP_YEAR have no entry in ConfigData's built-in default JSON.
     * Neither do WANSHAN_SWITH, MONEY_HELP, NOPASS_CHANNEL or the POINT_ and VIDEO_TIME_ keys.
     * Lookups for any of these give null when that default is the only source.
     */
    public static final String MONEY_VIP_MONTH = "MONEY_VIP_MONTH";
    public static final String MONEY_VIP_YEAR = "MONEY_VIP_YEAR";

    public static final String WANSHAN_SWITH = "WANSHAN_SWITH"; // 完善个人信息的开关

    public static final String BULIANGCIHUI = "BULIANGCIHUI"; // 不良词汇
    public static final String MONEY_HELP = "MONEY_HELP";
    public static final String MONEY_PRICE = "MONEY_PRICE"; // 樱花价格，图片，拍照，语音，视频
    public static final String MONEY_SWITH = "MONEY_SWITH"; // 收费聊天功能的开关
    public static final String NOPASS_CHANNEL = "NOPASS_CHANNEL";
    public static final String POINT_OFF = "POINT_OFF";
    public static final String POINT_PRICE = "POINT_PRICE";
    public static final String POINT_STEP = "POINT_STEP";
    public static final String VIDEO_TIME_CHAT = "VIDEO_TIME_CHAT";
    public static final String VIDEO_TIME_CHAT_MONEY = "VIDEO_TIME_CHAT_MONEY";
    public static final String VIDEO_TIME_NOTE = "VIDEO_TIME_NOTE";
    public static final String VIP_BASE_PRICE = "VIP_BASE_PRICE"; // 樱桃会员基础价格
    public static final String VIP_G_PRICE = "VIP_G_PRICE"; // 黄金会员价格
    public static final String VIP_PRICE = "VIP_PRICE"; // 樱桃普通会员价格
    public static final String VIP_S_PRICE = "VIP_S_PRICE"; // 樱桃超级会员价格
    /**
     * The lookup name. setConfigs uses it as the map key, so if two Configs share a key, only the
     * later one is kept.
     */
    private String key;
    private String value;
    private String detail;

    public Config() {
    }

    /**
     * Leaves key null; a Config made this way and passed to ConfigData.setConfigs would be stored
     * under the null key.
     */
    public Config(String value, String detail) {
        this.value = value;
        this.detail = detail;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

}
