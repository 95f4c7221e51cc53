/*
 * Keeps every setting in a static map from key to Config, filled either from the server or from
 * local data. checkConfig asks AppService for all settings, writes the whole result as JSON to
 * private shared preferences, refills the map and then calls the optional callback. getConfigByKey
 * reads the map directly once it has entries. While the map is empty, it first loads the saved
 * JSON, or the built-in default string when nothing is saved, and then answers. Entries are only
 * added to the map, never cleared.
 */
package com.solnelix.android.entity;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.Jsoner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigData {

    /**
     * Static, so it outlives any Context and is shared by every caller in the process.
     */
    public static final Map<String,Config> configMap = new HashMap<String,Config>();

    /**
     * Fallback for when no saved copy exists. It has the same message, results and success shape
     * as a saved response, so it parses as a ConfigResultList.
     */
    public final static String intiConfig = "{\"message\":\"查询成功\",\"results\":[{\"detail\":\"不良词汇\",\"value\":\"鸡巴,做爱\",\"key\":\"BULIANGCIHUI\"},{\"detail\":\"有更新时是否直接下载\",\"value\":\"true\",\"key\":\"IS_DOWNLOAD_APK\"},{\"detail\":\"樱花价格，图片，拍照，语音，视频\",\"value\":\"20#10,30#20,30#20,60#40\",\"key\":\"MONEY_PRICE\"},{\"detail\":\"收费聊天功能的开关true开false关\",\"value\":\"true\",\"key\":\"MONEY_SWITH\"},{\"detail\":\"RDS使用的IP\",\"value\":\"4543.4654.464.465\",\"key\":\"RDS_IP\"},{\"detail\":\"新版本使用的RDS_IP\",\"value\":\"46564.4654.4654.464\",\"key\":\"RDS_IP_NEW\"},{\"detail\":\"服务器链接地址\",\"value\":\"http://192.168.2.20:8080/\",\"key\":\"SERVER_IP\"},{\"detail\":\"新版本发布使用的IP\",\"value\":\"http://192.168.2.20:8080/\",\"key\":\"SERVER_IP_NEW\"},{\"detail\":\"更新地址\",\"value\":\"http://shouji.360tpcdn.com/160226/d89d62362295136ff0f0e4ba73fb9767/com.lovetongren.android_20160226.apk\",\"key\":\"UPDATE_URL\"},{\"detail\":\"最新的版本号\",\"value\":\"20160101\",\"key\":\"VERSION_CODE\"},{\"detail\":\"待上线版本\",\"value\":\"3.6\",\"key\":\"VERSION_DEBUG\"},{\"detail\":\"版本介绍\",\"value\":\"增加新版本，我的，你好啊\",\"key\":\"VERSION_DETAIL\"},{\"detail\":\"版本名字\",\"value\":\"3.5\",\"key\":\"VERSION_NAME\"},{\"detail\":\"上线版本\",\"value\":\"3.5\",\"key\":\"VERSION_RELASE\"},{\"detail\":\"版本发布时间\",\"value\":\"2017-05-31\",\"key\":\"VERSION_TIME\"},{\"detail\":\"樱桃会员基础价格\",\"value\":\"6\",\"key\":\"VIP_BASE_PRICE\"},{\"detail\":\"黄金会员价格\",\"value\":\"98#88#68\",\"key\":\"VIP_G_PRICE\"},{\"detail\":\"樱桃普通会员价格3个月6个月12个月的单价\",\"value\":\"10#8#6\",\"key\":\"VIP_PRICE\"},{\"detail\":\"樱桃超级会员价格3个月6个月12个月\",\"value\":\"15#12#10\",\"key\":\"VIP_S_PRICE\"}],\"success\":true}";

    /**
     * 设置可取得所有Config
     * @param configList
     */
    public static void setConfigs(List<Config> configList) {
        // A later entry overwrites an earlier one with the same key, and keys missing from the
        // list keep their old Config. An empty list changes nothing.
        for (Config config : configList) {
            configMap.put(config.getKey(), config);
        }
    }

    // check更新所有的Config
    public static void checkConfig(final Context context, final CheckFinished checkFinished) {
        AppService.getInstance(context).getConfigAll(new ServiceFinished<ConfigResultList>() {
            @Override
            public void onSuccess(ConfigResultList configs) {
                super.onSuccess(configs);
                // 将Config全量缓存,save到本地
                SharedPreferences.Editor editor = context.getSharedPreferences("cherries", Context.MODE_PRIVATE).edit();
                // commit writes synchronously, so the saved copy exists before the map is refilled
                // and before the callback runs.
                editor.putString("config_all", JSON.toJSONString(configs)).commit();
                ConfigData.setConfigs(configs.getResults());
                // The callback is optional, and in the code shown it is called only from
                // onSuccess.
                if (checkFinished != null) {
                    checkFinished.onFinished();
                }
            }
        });
    }
    public interface CheckFinished {
        void onFinished();
    }

    // 根据key寻找value
    public static Config getConfigByKey(String key, Context context) {
        // A non-empty map means a load has already happened; a key that is not in it gives null
        // without reloading.
        if (configMap.size() > 0) {
            return configMap.get(key);
        } else {
            // set initConfig
            String savedConfig = context.getSharedPreferences("cherries", Context.MODE_PRIVATE).
                    getString("config_all", intiConfig);
            ConfigResultList configResultList = Jsoner.parseObjectAgency(savedConfig, ConfigResultList.class);
            setConfigs(configResultList.getResults());
            return configMap.get(key);
        }
    }

}
