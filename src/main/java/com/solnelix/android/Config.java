/*
 * Stores app settings and the logged-in user in two private SharedPreferences files. "base64"
 * holds the serialized user and every string passed through get and set. "cherries" holds the note
 * index, the agreement flag and the set of shown pictures. Instances come only from getAppConfig,
 * which also fills the static word list on its first call, and each instance just wraps a context.
 * The login user, language and filter mode are cached in static fields, so every instance sees the
 * same values, and a filled cache takes priority over storage.
 */
package com.solnelix.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solnelix.android.entity.Price;
import com.solnelix.android.entity.User;
import com.solnelix.android.utils.Loger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.codec.binary.Base64;

public class Config {

    public static final String ACTION_TIME = "action_time";
    public static final String MESSAGE_TIME = "message_time";
    public static final String FILTER_MODE_ALL = "ALL";
    public static final String FILTER_MODE_BOY = "BOY";
    public static final String FILTER_MODE_GIRL = "GIRL";
    public static final String CONF_ACCESSTOKEN = "accessToken";
    public static final String CONF_ACCESSSECRET = "accessSecret";
    public static final String CONF_EXPIRESIN = "expiresIn";
    public static final String CONF_APP_UNIQUEID = "APP_UNIQUEID";
    public static final String CONF_HTTPS_LOGIN = "perf_httpslogin";
    public static final String CONF_CHECKUP = "perf_checkup";
    public static final String CONF_LOAD_IMAGE = "perf_loadimage";
    public static final String CONF_SCROLL = "perf_scroll";
    public static final String CONF_VOICE = "perf_voice";
    public static final String CONF_COOKIE = "cookie";
    public static final String USER_ID = "user_id";
    public static final String USER_PWD = "user_pwd";
    public static final String USER_USERNAME = "user_loginname";
    public static final String USER_NICKNAME = "user_nickname";
    public static final String USER_lat = "user_lat";
    public static final String USER_lng = "user_lng";
    
    
    private static final String LANGUAGE = "language";
	
	/**
	 * Cache for getUser. It is set by setUser and by the first successful read from storage.
	 */
	public static User loginUser = null;
	public static String appLanguage;
	public static String appMode;
	public static String filterWords;
	public static Price price;
	/**
	 * Filled once by the first getAppConfig call and kept for the life of the process.
	 */
	public static List<String> fileterWords = null;
	
	public static Config getAppConfig(Context context) {
		
		if(fileterWords == null){
			fileterWords = new ArrayList<String>();
			fileterWords.add("情色");
			fileterWords.add("做爱");
			fileterWords.add("肉棒");
			fileterWords.add("鸡鸡");
			fileterWords.add("法轮功");
			fileterWords.add("鸡巴");
			fileterWords.add("dick");
			fileterWords.add("pussy");
			fileterWords.add("打飞机");
			fileterWords.add("下面痒");
			fileterWords.add("性聊天");
			fileterWords.add("约炮");
			fileterWords.add("骚");
			fileterWords.add("一夜情");
			fileterWords.add("发情");
			fileterWords.add("發情");
			fileterWords.add("炮友");
			fileterWords.add("约泡");
			fileterWords.add("泡友");
			fileterWords.add("爱爱");
		}
		
		// Each call builds a fresh instance. Shared state lives only in static fields or in
		// preferences.
		return new Config(context);
	}

	private Context mContext;
    
    /**
     * 初始化配置文件
     */
    private Config(Context context){
        this.mContext = context;
    }
    
    
    /**
     * 获取用户id
     * @return
     */
    public String getUserId(){
    	String userId = null;
    	// getUser never returns null, so a null result here means only that the id is missing.
    	if(getUser() != null && getUser().getId() != null){
    	     userId = getUser().getId();
    	}
    	return userId;
    }
    
    /**
     * 保存用户信息
     * @param user
     */
    public void setUser(User user){
    	// The cache is updated before the write, so it holds the user even if serializing fails.
    	// user must not be null, because its id is logged on the next line.
    	loginUser = user;
    	Loger.i("保存用户:" + user.getId());
    	SharedPreferences sp = mContext.getSharedPreferences("base64",Context.MODE_PRIVATE);
    	ByteArrayOutputStream baops = new ByteArrayOutputStream();
        String userBase64 = null;
        try {
                // The user is written with Java serialization and then Base64 encoded to fit in a
                // string preference. If User is not Serializable, writeObject throws
                // NotSerializableException, an IOException that the catch below handles.
                ObjectOutputStream out = new ObjectOutputStream(baops);
                out.writeObject(user);
                userBase64 = new String(Base64.encodeBase64(baops.toByteArray()));
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("user", userBase64);
                editor.commit();
                Log.i("User", "保存用户成功");
        } catch (IOException e) {
                Log.i("User","保存用户失败");
        }
    }
    
    /**
     * 获得用户信息
     * @return
     */
    public User getUser(){
    	if(loginUser != null){
    		return loginUser;
    	}
    	
    	User user = null;
    	
    	SharedPreferences sp = mContext.getSharedPreferences("base64",Context.MODE_PRIVATE);
    	String userBase64 = sp.getString("user", null);
    	// With no stored user, an empty User is returned and not cached, so the next call reads
    	// storage again.
    	if(userBase64 == null){
    		return new User();
    	}
    	byte[] userBytes = Base64.decodeBase64(userBase64.getBytes());
    	
    	//构建字节输入流 
    	ByteArrayInputStream bais = new ByteArrayInputStream(userBytes);   
    	ObjectInputStream bis;
		try {
			bis = new ObjectInputStream(bais);
			// A ClassNotFoundException leaves user null, which also ends in an empty User below.
			try {
	        	user = (User) bis.readObject();
	        } catch (ClassNotFoundException e) {
	                e.printStackTrace();
	        }
		} catch (Exception e) {
			e.printStackTrace();
			return new User();
		}
        
        if(user != null){
        	loginUser = user;
        	return user;
        }
		return new User();
    }
    
    public void saveNoteIndex(int position){
    	SharedPreferences sp = mContext.getSharedPreferences("cherries",Context.MODE_PRIVATE);
    	sp.edit().putInt("note_index", position).commit();
    }
    
    public int loadNoteIndex(){
    	SharedPreferences sp = mContext.getSharedPreferences("cherries",Context.MODE_PRIVATE);
    	return sp.getInt("note_index", 0);
    }
    
    public void saveAgree(boolean isAgree){
    	SharedPreferences sp = mContext.getSharedPreferences("cherries",Context.MODE_PRIVATE);
    	sp.edit().putBoolean("agree", isAgree).commit();
    }
    
    public Boolean loadAgree(){
    	SharedPreferences sp = mContext.getSharedPreferences("cherries",Context.MODE_PRIVATE);
    	return sp.getBoolean("agree", false);
    }
    
    public Set<String> getPicShowed(){
    	SharedPreferences sp = mContext.getSharedPreferences("cherries",Context.MODE_PRIVATE);
    	// The returned set is the one SharedPreferences holds, so callers must not modify it.
    	return sp.getStringSet("picshowed", new HashSet<String>());
    }
    
    public void addPicShowed(String url){
    	SharedPreferences sp = mContext.getSharedPreferences("cherries",Context.MODE_PRIVATE);
    	// Copied first because Android forbids modifying the set returned by getStringSet. Adding
    	// the same url twice still leaves one entry.
    	Set<String> picsetshowed = new HashSet<String>(sp.getStringSet("picshowed", new HashSet<String>()));
    	picsetshowed.add(url);
    	sp.edit().putStringSet("picshowed", picsetshowed).commit();
    }
    
    public boolean isPicShowd(String url){
    	SharedPreferences sp = mContext.getSharedPreferences("cherries",Context.MODE_PRIVATE);
    	Set<String> picsetshowed = sp.getStringSet("picshowed", new HashSet<String>());
    	 if(picsetshowed.contains(url)){
    		 return true;
    	 }
    	 return false;
    }
    
    public String loadLanguage(){
        // Resolution order is the static cache, then the stored value, then the device locale's
        // language code such as en. That code is then stored so later runs keep it.
        if(appLanguage == null){
            if(get(LANGUAGE) != null){
                appLanguage = get(LANGUAGE);
            } else {
            	String lan = Locale.getDefault().getLanguage();
            	set(LANGUAGE, lan);
            	
            	appLanguage = lan;
            }
        }
        return appLanguage;
    }
    
    public void setLanguage(String lang){
    	appLanguage = lang;
        set(LANGUAGE, lang);
    }
    
    public int loadVersionCode(){
    	String data = get("version_code");
    	if(data == null){
    		return 0;
    	}
        // Values written by setVersionCode are decimal and always parse; any other text under this
        // key would throw NumberFormatException.
        return Integer.parseInt(data);
    }
    
    public void setVersionCode(int code){
        set("version_code", ""+code);
    }
    
    /**
     * Concatenation turns a null date into the text "null", which loadOgleDate then returns as a
     * non-null value.
     */
    public void setOgleDate(String date){
        set("ogle_date", ""+date);
    }
    
    public String loadOgleDate(){
        return get("ogle_date");
    }
    
    public void setOgleCount(int ogleCount){
        set("ogle_count", ""+ogleCount);
    }
    
    public int loadOgleCount(){
    	String data = get("ogle_count");
    	if(data == null){
    		return 0;
    	}
        return Integer.parseInt(data);
    }
    
    public void setShareDate(String date){
        set("share_date", ""+date);
    }
    
    public String loadShareDate(){
        return get("share_date");
    }
    
    public void setShareCount(int shareCount){
        set("share_count", ""+shareCount);
    }
    
    public int loadShareCount(){
    	String data = get("share_count");
    	if(data == null){
    		return 0;
    	}
        return Integer.parseInt(data);
    }
    
    public void setAdsDate(String date){
        set("ads_date", ""+date);
    }
    
    public String loadAdsDate(){
        return get("ads_date");
    }
    
    public void setAdsCount(int adsCount){
        set("ads_count", ""+adsCount);
    }
    
    public int loadAdsCount(){
    	String data = get("ads_count");
    	if(data == null){
    		return 0;
    	}
        return Integer.parseInt(data);
    }
    
    /**
     * Only presence matters: loadPostTips returns null until this has been called. saveRate and
     * saveLogined work the same way.
     */
    public void savePostTips(){
    	set("post_tips", "isCloseed");
    }
    
    public String loadPostTips(){
    	return get("post_tips");
    }
    
    public void saveRate(){
    	set("cherry_rate", "cherry_rate");
    }
    
    public String loadRate(){
    	return get("cherry_rate");
    }
    
    public void saveLogined(){
    	set("logined", "logined");
    }
    
    public String loadLogined(){
    	return get("logined");
    }
    
    /**
     * A null password removes the key, because putString with null counts as a remove.
     */
    public void setLockPassword(String password){
    	set("lock_password", password);
    }
    
    public String getLockPassword(){
    	return get("lock_password");
    }
    
    /**
     * Joins both parts with ####, so data abc and id 7 are stored as abc####7. getChatRoom returns
     * the joined form.
     */
    public void setChatRoom(String data,String id){
    	set("chat_room", data+"####"+id);
    }
    
    public String getChatRoom(){
    	return get("chat_room");
    }
    
    public void savePassword(String password){
    	set("user_pass",password);
    }
    
    /**
     * The password on the stored user takes priority. The separately saved user_pass is used only
     * when that password is null.
     */
    public String loadPassword(){
    	String password = null;
    	password = getUser().getPassword();
    	if(password == null){
    		password = get("user_pass");
    	}
    	return password;
    }
    
    public void setFilterMode(String mode){
    	appMode = mode;
    	set("filter_mode", mode);
    }
    
    public String loadFilterMode(){
    	// Checks the cache first, then storage, then falls back to FILTER_MODE_ALL when nothing
    	// has been saved.
    	if(appMode == null){
    		appMode = get("filter_mode");
    		if(appMode == null){
    			appMode = FILTER_MODE_ALL;
    		}
    	}
    	return appMode;
    }
    
    
    
    public String getActionTime(){
		// With nothing stored, the first call records the current time. Later calls keep returning
		// that same moment until setActionTime changes it; getMessageTime works the same way for
		// its own key.
		String actionTime = get(ACTION_TIME);
		if(actionTime == null){
			// Formatted with the default time zone and locale.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			actionTime = format.format(new Date());
			setActionTime(actionTime);
		}
		return actionTime;
	}

	public void setActionTime(String actionTime) {
		set(ACTION_TIME, actionTime);
	}
	
	public String getMessageTime(){
		String messageTime = get(MESSAGE_TIME);
		if(messageTime == null){
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			messageTime = format.format(new Date());
			setMessageTime(messageTime);
		}
		
		return messageTime;
	}

	public void setMessageTime(String messageTime) {
		set(MESSAGE_TIME, messageTime);
	}
    
    /**
     * A missing key gives null, which the loaders above treat as unset.
     */
    public String get(String key){
    	SharedPreferences sp = mContext.getSharedPreferences("base64",Context.MODE_PRIVATE);
    	return sp.getString(key,null);
    }
    
    public void set(String key, String value){
    	SharedPreferences sp = mContext.getSharedPreferences("base64",Context.MODE_PRIVATE);
    	// commit writes synchronously before returning.
    	sp.edit().putString(key,value).commit();
    }


	/**
	 * Stores the text as given under filter_words. The static word lists are not changed here.
	 */
	public void saveFilterWords(String results) {
		set("filter_words", results);
	}
    
}
