/*
 * Wraps the app's server API in one shared object. Each public method packs its arguments into
 * RequestParams or a HashMap and sends a POST or GET through the shared SubAsyncHttpClient. The
 * reply goes to a SubAsyncHttpResponseHandler, which is told which result class to build and which
 * IServiceFinished callback to call. Calls return at once and results arrive later through that
 * callback, so no method here returns server data directly. Several methods read the logged-in
 * user id, language or feed filter mode from Config, and note, comment and chat text passes
 * through DES.encryptDES before sending. The last group of methods stores Serializable objects in
 * private app files and reads them back, with getCache falling back to a fresh instance when
 * nothing usable is stored.
 */
package com.solnelix.android.service.tong;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solnelix.android.Config;
import com.solnelix.android.entity.BooleanResult;
import com.solnelix.android.entity.ChatResult;
import com.solnelix.android.entity.ChatResultList;
import com.solnelix.android.entity.CommentResultList;
import com.solnelix.android.entity.ConfigResultList;
import com.solnelix.android.entity.EventResultList;
import com.solnelix.android.entity.FilterUser;
import com.solnelix.android.entity.GameResultList;
import com.solnelix.android.entity.GiftResultList;
import com.solnelix.android.entity.GiftuserResultList;
import com.solnelix.android.entity.GroupResult;
import com.solnelix.android.entity.LikeUserResultList;
import com.solnelix.android.entity.MoneyResultList;
import com.solnelix.android.entity.NoteEventResultList;
import com.solnelix.android.entity.NoteResult;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.PointrecordResult;
import com.solnelix.android.entity.PointrecordResultList;
import com.solnelix.android.entity.PresentResultList;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.TagResultList;
import com.solnelix.android.entity.TalkCountResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.entity.UserResult;
import com.solnelix.android.entity.UserResultList;
import com.solnelix.android.entity.VersionResult;
import com.solnelix.android.entity.VipResult;
import com.solnelix.android.utils.AndroidUtil;
import com.solnelix.android.utils.DES;
import com.solnelix.android.utils.DateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;

/**
 * Reached only through getInstance. The Context given on the first call is kept for the life of
 * the process and is used for config lookups, package info, connectivity checks, the file cache,
 * and every handler built by methods that take no Context of their own.
 */
public class AppService {

    /**
     * Sent as the size parameter, beside the page number p, by nearly every paged list call below.
     * getLastChatMember sends 10 and getReadNotes sends 200 instead, so changing this value
     * changes every other page length at once.
     */
    public final static int PAGE_SIZE = 21;
    /**
     * One HTTP client for every request in this class. Because the instance is shared, setClient
     * swaps the client for all later calls from every screen, not only the caller's.
     */
    private SubAsyncHttpClient client;

    /**
     * Key handed to DES.encryptDES for note tags and for note, comment and chat content. Changing
     * it changes the encrypted form of every such field that is sent from then on.
     */
    public static final String AES_KEY = "cher0630";
    public SubAsyncHttpClient getClient() {
        return client;
    }

    public void setClient(SubAsyncHttpClient client) {
        this.client = client;
    }

    /**
     * Set once by the constructor from the first getInstance call. It backs Config lookups, the
     * PackageManager, the ConnectivityManager and private file access, and it is handed to the
     * handlers of methods that do not take a Context argument.
     */
    private Context context;
    /**
     * Created lazily by getInstance. Because it is public and not final, other code can also read
     * it or replace it directly.
     */
    public static AppService appService;
    private AppService() {

    }
    /**
     * Builds the instance only when none exists yet. Later calls ignore their context argument and
     * return the same object, so whichever context is passed first is the one every later request
     * and file operation uses.
     */
    public static AppService getInstance(Context context){
        if (appService == null){
            appService = new AppService(context);
        }
        return appService;
    }

    /**
     * The client is built from the same context that is stored, so HTTP calls, config reads and
     * the file cache all share one Context.
     */
    private AppService(Context context) {
        this.context = context;
        this.client = new SubAsyncHttpClient(context);
    }

    /**
     * 取消该context发起的请求
     * @param context
     * @param forceClose
     */
    public void stop(Context context, boolean forceClose) {
        // The forceClose flag is passed unchanged to the client's cancelRequests. The stored
        // context is not involved, so only the context given here decides which requests are
        // targeted.
        this.client.cancelRequests(context, forceClose);
    }

    /**
     * Identifies this device to the server. The request carries the device id, the phone model,
     * the OS release, the app's version name under the key code, and the language saved in Config.
     * The reply is parsed as a UserResult and passed to onFinished.
     */
    public void autoRegisterOrLoginFromDeviceId(String deviceId,
                                                IServiceFinished<UserResult> onFinished, Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("deviceid", deviceId);
        String mobileModel = Build.MODEL;
        requestParams.put("mobileModel", mobileModel);
        String osVersion = Build.VERSION.RELEASE;
        requestParams.put("osVersion", osVersion);
        // Returns "0" when the version cannot be read; see getVersionName.
        String versionName = getVersionName(context);
        requestParams.put("code", versionName);
        requestParams.put("language", Config.getAppConfig(context).loadLanguage());
        // The reply is handled against the caller's context, not the stored one.
        this.client.post("autoRegisterOrLoginFromDeviceIdV2?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        UserResult.class, context));
    }

    /**
     * 获取当前版本号
     *
     * @return 当前应用的版本名称
     */
    private String getVersionName(Context packageContext) {
        // Starts at "0" so callers still get a usable string when no context is stored or when the
        // package lookup throws NameNotFoundException.
        String versionName = "0";
        if (this.context != null) {
            // 获取packagemanager的实例
            PackageManager packageManager = this.context.getPackageManager();
            PackageInfo packInfo;
            try {
                // The package name comes from the caller's context, but the lookup goes through
                // the stored context's PackageManager. Flag 0 requests no extra package data,
                // which is enough for versionName.
                packInfo = packageManager.getPackageInfo(packageContext.getPackageName(), 0);
                versionName = packInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    /**
     * Attaches a username, password and email to an existing userId in a single POST. The reply is
     * the resulting UserResult.
     */
    public void bindUser(String username, String password, String email,
                         String userId, IServiceFinished<UserResult> onFinished) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("username", username);
        requestParams.put("password", password);
        requestParams.put("userId", userId);
        requestParams.put("email", email);
        this.client.post("bindUser?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        UserResult.class, context));
    }

    /**
     * Unlike most calls here, login is a GET. Its parameters go into the URL through
     * UrlUtil.buildUrl instead of a form body. Besides the credentials, it sends the same device
     * details as autoRegisterOrLoginFromDeviceId.
     */
    public void login(String username, String password,
                      IServiceFinished onFinished, Context context) {
        HashMap<String, String> parameter = new HashMap<String, String>();

        String mobileModel = Build.MODEL;
        parameter.put("mobileModel", mobileModel);
        String osVersion = Build.VERSION.RELEASE;
        parameter.put("osVersion", osVersion);
        String versionName = getVersionName(context);
        parameter.put("code", versionName);
        // The key is spelled deviceId here, while autoRegisterOrLoginFromDeviceId and register
        // send deviceid. Keep the spelling each endpoint already receives.
        parameter.put("deviceId", AndroidUtil.getDeviceId(context));
        parameter.put("username", username);
        parameter.put("password", password);

        String url = UrlUtil
                .buildUrl("loginV2?", parameter);

        this.client.get(
                url,

                new SubAsyncHttpResponseHandler(onFinished,
                        UserResult.class, context));
    }

    public void checkUserName(String username,
                              IServiceFinished<Result> onFinished) {
        // The username is appended to the path directly, with no RequestParams or UrlUtil.buildUrl
        // step. The reply is a plain Result.
        this.client.get("checkUserName?" + "username=" + username,

                new SubAsyncHttpResponseHandler(onFinished,
                        Result.class, context));
    }

    public void checkEmail(String email,
                           IServiceFinished<Result> onFinished) {
        // Built the same way as checkUserName: the email is joined straight into the query string.
        this.client.get("checkEmail?" + "email=" + email,

                new SubAsyncHttpResponseHandler(onFinished,
                        Result.class, context));
    }

    public void findAcount(String email,
                           IServiceFinished<Result> onFinished) {

        // Only the email is sent. The server's answer is read as a plain Result.
        RequestParams requestParams = new RequestParams();
        requestParams.put("email", email);
        this.client.post("findAcount?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        Result.class, context));
    }

    public void modifyPassword(String userId, String oldPassword, String newPassword,
                               IServiceFinished<Result> onFinished) {

        // The old and new passwords travel together in one form body with the userId. Any check of
        // the old password happens on the server's side of this call.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("oldPassword", oldPassword);
        requestParams.put("newPassword", newPassword);
        this.client.post("modifyPassword?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        Result.class, context));
    }

    /**
     * 注册
     *
     * @param userName
     * @param password
     * @param email
     * @param gender
     * @param type
     * @param city
     * @param photo
     * @param nickname
     * @param onFinished
     * @param context
     */
    public void register(String userName, String password, String email,
                         String gender, String type, String city, String photo, String nickname,
                         IServiceFinished<UserResult> onFinished,
                         Context context) {
        // Language and device id are looked up here, from Config and AndroidUtil, instead of being
        // taken as arguments. The photo, city, nickname, gender and type values pass through
        // exactly as given. The reply is a UserResult.
        RequestParams requestParams = new RequestParams();
        requestParams.put("username", userName);
        requestParams.put("password", password);
        requestParams.put("email", email);
        String lang = Config.getAppConfig(context).loadLanguage();
        requestParams.put("language", lang);
        String deviceId = AndroidUtil.getDeviceId(context);
        requestParams.put("deviceid", deviceId);
        requestParams.put("photo", photo);
        requestParams.put("city", city);
        requestParams.put("nickname", nickname);
        requestParams.put("gender", gender);
        requestParams.put("type", type);
        this.client.post("registerV3?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, UserResult.class, context));
    }

    public void translator(String content, String from, String to,
                           String platform, IServiceFinished<Result> onFinished) {
        String url = "https://datamarket.accesscontrol.windows.net/v2/OAuth2-13/";


        RequestParams requestParams = new RequestParams();
        requestParams.put("grant_type", "client_credentials");
        requestParams.put("scope", "http://api.microsofttranslator.com");
        requestParams.put("client_id", "YOUR_CLIENT_ID");
        requestParams.put("client_secret", "YOUR_CLIENT_SECRET");
        this.client.post(url, requestParams, new AsyncHttpResponseHandler() {
            @Override
            @Deprecated
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    public void modifyInfo(String tel, String qq, String gender, String type,
                           String lang, String lat, String point,
                           String msg, String tag, String city, String extra,
                           IServiceFinished<UserResult> onFinished, Context context) {

        // This overload takes userId from Config, so it can only change the logged-in user's
        // profile. Coordinates are sent under the keys lang and lat, the same keys updateLocation
        // uses.
        RequestParams requestParams = new RequestParams();
        requestParams.put("tag", tag);
        requestParams.put("type", type);
        requestParams.put("tel", tel);
        requestParams.put("qq", qq);
        requestParams.put("gender", gender);
        requestParams.put("lang", lang);
        requestParams.put("lat", lat);
        requestParams.put("point", point);
        requestParams.put("msg", msg);
        requestParams.put("tag", tag);
        requestParams.put("city", city);
        requestParams.put("extra", extra);

        requestParams.put("userId",
                Config.getAppConfig(context).getUserId());

        this.client.post("modifyInfo?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, UserResult.class, context));
    }

    public void modifyInfo(String nickName, String email, String tel,
                           String qq, String gender, String type,
                           String lang, String lat, String point,
                           String msg, String tag,
                           String city, String extra,
                           IServiceFinished<UserResult> onFinished, Context context) {

        // Sends the same fields as the overload above plus nickname and email. userId again comes
        // from Config rather than from an argument.
        RequestParams requestParams = new RequestParams();
        requestParams.put("tag", tag);
        requestParams.put("type", type);
        requestParams.put("tel", tel);
        requestParams.put("qq", qq);
        requestParams.put("gender", gender);
        requestParams.put("lang", lang);
        requestParams.put("lat", lat);
        requestParams.put("point", point);
        requestParams.put("msg", msg);
        requestParams.put("city", city);
        requestParams.put("extra", extra);
        requestParams.put("nickname", nickName);
        requestParams.put("email", email);

        requestParams.put("userId",
                Config.getAppConfig(context).getUserId());

        this.client.post("modifyInfo?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, UserResult.class, context));
    }

    /**
     * Takes the id from the User object itself, so it updates whichever user is passed in.
     * Optional fields are converted to strings only when non-null; a null field is handed to put
     * as null.
     */
    public void modifyInfo(User user,
                           IServiceFinished<UserResult> onFinished) {

        RequestParams requestParams = new RequestParams();
        requestParams.put("tag", user.getTag());
        requestParams.put("type", user.getType());
        requestParams.put("tel", user.getTel());
        requestParams.put("qq", user.getQq());
        requestParams.put("gender", user.getGender());
        requestParams.put("msg", user.getMsg());
        requestParams.put("city", user.getCity());
        requestParams.put("extra", user.getExtra());
        requestParams.put("nickname", user.getNickname());
        requestParams.put("email", user.getEmail());

        requestParams.put("userId", user.getId());
        // Each optional field is sent as its toString form, so the server receives whatever text
        // those types produce.
        requestParams.put("industry", user.getIndustry() != null ? user.getIndustry().toString() : null);
        requestParams.put("income", user.getIncome() != null ? user.getIncome().toString() : null);
        requestParams.put("education", user.getEducation() != null ? user.getEducation().toString() : null);
        requestParams.put("maritalStatus", user.getMaritalStatus() != null ? user.getMaritalStatus().toString() : null);
        requestParams.put("purpose", user.getPurpose() != null ? user.getPurpose().toString() : null);
        // Height and weight are turned into text by concatenation; for example, a height of 170 is
        // sent as "170".
        requestParams.put("height", user.getHeight() != null ? user.getHeight() + "" : null);
        requestParams.put("weight", user.getWeight() != null ? user.getWeight() + "" : null);
        // The birthday is formatted with DateUtil.dateToString, the same formatter postNote and
        // postComment use for their time field.
        requestParams.put("birthday", user.getBirthday() != null ? DateUtil.dateToString(user.getBirthday()) : null);
        this.client.post("modifyInfo?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, UserResult.class, context));
    }

    /**
     * The smallest modifyInfo overload. It sends only openId and userId, and updateOpenId calls it
     * after its null checks.
     */
    public void modifyInfo(String userId, String openId,
                           IServiceFinished<UserResult> onFinished, Context context) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("openId", openId);
        requestParams.put("userId", userId);
        this.client.post("modifyInfo?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, UserResult.class, context));
    }

    public void getEvents(String aid, String bid, Integer type, int p,
                          IServiceFinished<EventResultList> onFinished) {
        // The optional type is Integer so that null can mean no filter. A null type leaves the
        // field out entirely; otherwise it is sent as text, so 3 becomes "3". The page number and
        // PAGE_SIZE are always sent.
        RequestParams requestParams = new RequestParams();
        requestParams.put("aid", aid);
        requestParams.put("bid", bid);
        if (type != null) {
            requestParams.put("type", type + "");
        }
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        // The extra handler argument joins the endpoint name with the string form of the
        // parameters. Each page and each filter combination therefore gives a different string.
        // The other paged queries below that pass such a string follow this same pattern.
        this.client.post("getEvents?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, EventResultList.class, context, "getEvents?" + requestParams.toString()));
    }

    public void deleteEvent(String eventId,
                            IServiceFinished<Result> onFinished) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("eventId", eventId);
        this.client.post("deleteEvent?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, Result.class, context));
    }

    public void setEventIsRead(String userId,
                               IServiceFinished<Result> onFinished) {
        // Marks events as read for the given user in one POST. The reply is a plain Result.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        this.client.post("setEventIsRead?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, Result.class, context));
    }

    public void ogle(String gender, String content, int count, String userId,
                     IServiceFinished<Result> onFinished) {
        // The count is sent as text alongside content, gender and userId. The reply is a plain
        // Result.
        RequestParams requestParams = new RequestParams();
        requestParams.put("content", content);
        requestParams.put("userId", userId);
        requestParams.put("count", count + "");
        requestParams.put("gender", gender);
        this.client.post("ogle?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, Result.class, context));
    }

    public void modifyHeadImg(String userId, String fileName,
                              IServiceFinished<UserResult> onFinished) {
        // Sends only a file name string, not image bytes. The reply is the updated UserResult.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("fileName", fileName);
        this.client.post("modifyHeadImgV2?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, UserResult.class, context));
    }

    public void sendEmail(String content,
                          IServiceFinished<Result> onFinished) {
        // Posts to the sendMail endpoint with the logged-in user id taken from Config.
        RequestParams requestParams = new RequestParams();
        requestParams.put("content", content);
        requestParams.put("userId",
                Config.getAppConfig(context).getUserId());
        this.client.post("sendMail?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, Result.class, context));
    }

    /**
     * buyPoint, downAppForPoint and unlockByPoint all call this with fixed content, type and
     * pointType values. point and type go as text, and userId comes from Config. The reply is
     * parsed as a PointrecordResultList, not a single record.
     */
    public void postPointrecord(String content, int point, int type,
                                String pointType, IServiceFinished onFinished) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("content", content);
        requestParams.put("type", type + "");
        requestParams.put("pointType", pointType);
        requestParams.put("point", point + "");
        requestParams.put("userId",
                Config.getAppConfig(context).getUserId());
        this.client.post("postPointrecord?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        PointrecordResultList.class, context));
    }

    public void signin(IServiceFinished onFinished) {
        // Only the Config user id is sent. The reply is a single PointrecordResult.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId",
                Config.getAppConfig(context).getUserId());
        this.client.post("signIn?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        PointrecordResult.class, context));
    }

    public void buyPoint(int coins, IServiceFinished onFinished) {
        // Records a purchase with type 0 and pointType BUY. For example, buyPoint(100) posts point
        // "100", type "0" and content "Buy Point".
        postPointrecord("Buy Point", coins, 0,
                "BUY", onFinished);
    }

    public void buyMoney(int money, IServiceFinished onFinished) {
        // The amount is sent under the key count, with the Config user id. The reply is a
        // PointrecordResult.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId",
                Config.getAppConfig(context).getUserId());
        requestParams.put("count",
                money + "");
        this.client.post("buyMoney?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        PointrecordResult.class, context));
    }

    public void getMoneys(String userId, int p,
                          IServiceFinished onFinished) {
        // A paged list for any given userId, not only the logged-in one. The reply is a
        // MoneyResultList.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        this.client.post("getMoneys?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        MoneyResultList.class, context));
    }

    public void getPresents(String userId, int p,
                            IServiceFinished onFinished) {
        // Paged like getMoneys. The reply is a PresentResultList.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        this.client.post("getPresents?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        PresentResultList.class, context));
    }

    public void doPresent(String userId, int money,
                          IServiceFinished onFinished) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        // The amount is multiplied by ten before sending, so doPresent(id, 5) posts money "50".
        // Amounts above Integer.MAX_VALUE / 10 overflow during the int multiplication and wrap to
        // another value.
        requestParams.put("money", money * 10 + "");
        this.client.post("doPresent?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        PresentResultList.class, context));
    }

    public void setAcount(String userId, String acount,
                          IServiceFinished onFinished) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("acount", acount);
        // The reply is parsed as a PresentResultList, like the other present calls.
        this.client.post("setAcount?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        PresentResultList.class, context));
    }

    public void canPresent(String userId,
                           IServiceFinished onFinished) {
        // The reply is a BooleanResult, for a yes or no answer about this user.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        this.client.post("canPresent?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        BooleanResult.class, context));
    }

    public void buyVip(String vipType, String outTime, String log,
                       IServiceFinished onFinished) {
        // vipType, outTime and log are forwarded as strings exactly as given. userId comes from
        // Config.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId",
                Config.getAppConfig(context).getUserId());
        requestParams.put("vipType", vipType);
        requestParams.put("outTime", outTime);
        requestParams.put("log", log);
        this.client.post("buyVip?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        Result.class, context));
    }

    public void downAppForPoint(int score, IServiceFinished onFinished) {
        // Uses type 0 and pointType DOWNLOADAPP, with the score sent as the point value.
        postPointrecord("Download App", score, 0,
                "DOWNLOADAPP", onFinished);
    }

    public void unlockByPoint(IServiceFinished onFinished) {
        // The amount is fixed: it always posts 200 points with type 1 and pointType ACOUNTUNLOCK.
        // This is the only caller of postPointrecord here that uses type 1.
        postPointrecord("Unlock Acount", 200, 1,
                "ACOUNTUNLOCK", onFinished);
    }

    public void getLastDaysSign(IServiceFinished onFinished) {
        // Only the Config user id is sent. The reply is read as a PointrecordResult.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId",
                Config.getAppConfig(context).getUserId());
        this.client.post("getLastDaysSign?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        PointrecordResult.class, context));
    }

    public void getPointRecords(String pointType, String type, int p,
                                IServiceFinished onFinished) {
        // type is a String here, while postPointrecord takes an int. Both filters are sent exactly
        // as given, together with the page, PAGE_SIZE and the Config user id.
        RequestParams requestParams = new RequestParams();
        requestParams.put("pointType", pointType);
        requestParams.put("type", type);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        requestParams.put("userId",
                Config.getAppConfig(context).getUserId());
        this.client.post("getPointRecords?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        PointrecordResultList.class, context, "getPointRecords?" + requestParams.toString()));
    }

    public void postReport(String type, String reason, String userId,
                           String targetId, IServiceFinished<Result> onFinished) {
        // The reporter's userId and the reported targetId are both sent, with the type and reason
        // as given.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("type", type);
        requestParams.put("reason", reason);
        requestParams.put("targetId", targetId);
        this.client.post("postReport?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        Result.class, context));
    }

    public void updateLocation(String userId, String lang,
                               String lat, IServiceFinished<UserResult> onFinished) {
        // Reuses the modifyInfo endpoint with only the coordinates and userId, so no other profile
        // field is included in the request.
        RequestParams requestParams = new RequestParams();
        requestParams.put("lang", lang);
        requestParams.put("lat", lat);
        requestParams.put("userId", userId);
        this.client.post("modifyInfo?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, UserResult.class, context));
    }

    public void updateOpenId(String userId, String id,
                             IServiceFinished<UserResult> onFinished) {
        // Returns without sending anything when either id is null. In that case onFinished is
        // never called, so a caller waiting on the callback gets no answer.
        if (userId == null || id == null) {
            return;
        }
        modifyInfo(userId, id, onFinished, context);
    }

    public void updateExtra(String userId, String extra,
                            IServiceFinished onFinished) {
        // Uses the modifyInfo endpoint with only extra and userId. The reply is a UserResult.
        RequestParams requestParams = new RequestParams();
        requestParams.put("extra", extra);
        requestParams.put("userId", userId);
        this.client.post("modifyInfo?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, UserResult.class, context));
    }

    public void getChatMember(String userId, String chatType, int p,
                              IServiceFinished<UserResultList> onFinished) {
        // A GET under the user/ path with a fixed sid of "11". The parameters are placed in the
        // URL through UrlUtil.buildUrl.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("userId", userId);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        requestParams.put("sid", "11");
        requestParams.put("chatType", chatType);
        this.client.get( UrlUtil.buildUrl("user/getChatMembersV3?", requestParams),
                new SubAsyncHttpResponseHandler(onFinished, UserResultList.class,
                        context, "user/getChatMembersV3?" + requestParams.toString()));
    }
    public void getLastChatMember(String userId, String chatType, int p,
                              IServiceFinished<UserResultList> onFinished) {
        // Same endpoint and parameters as getChatMember, but with a page size of 10. Because the
        // size is part of the handler string, the two methods never produce the same string.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("userId", userId);
        requestParams.put("p", p + "");
        requestParams.put("size", 10 + "");
        requestParams.put("sid", "11");
        requestParams.put("chatType", chatType);
        this.client.get( UrlUtil.buildUrl("user/getChatMembersV3?", requestParams),
                new SubAsyncHttpResponseHandler(onFinished, UserResultList.class,
                        context, "user/getChatMembersV3?" + requestParams.toString()));
    }

    public void getChatMembersOfNotRead(String userId, String chatType, int p,
                                  IServiceFinished<UserResultList> onFinished) {
        // Same shape as getChatMember, but sent to the getChatMembersOfNotRead endpoint.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("userId", userId);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        requestParams.put("sid", "11");
        requestParams.put("chatType", chatType);
        this.client.get( UrlUtil.buildUrl("user/getChatMembersOfNotRead?", requestParams),
                new SubAsyncHttpResponseHandler(onFinished, UserResultList.class,
                        context, "user/getChatMembersOfNotRead?" + requestParams.toString()));
    }

    public void getNotes(String userId, String tag, String type,
                         String language, String status, String key, boolean other, int p,
                         Context context,
                         IServiceFinished onFinished) {
        // The context argument only reaches the handler; the filter mode is read through the
        // stored context.
        RequestParams requestParams = new RequestParams();

        requestParams.put("userId", userId);
        requestParams.put("tag", tag);

        // 类型为"0"时不传type
        if (type == null || !"0".equals(type)) {
            requestParams.put("type", type);
        }
        if (other) {
            requestParams.put("other", "other");
        }
        // Gender filtering applies only when a userId is given. FILTER_MODE_BOY sends gender "0",
        // FILTER_MODE_GIRL sends "1", and FILTER_MODE_ALL or any other saved mode sends no gender.
        if (userId != null){
            String filterMode = Config.getAppConfig(this.context).loadFilterMode();
            if (!Config.FILTER_MODE_ALL.equals(filterMode)) {
                if (Config.FILTER_MODE_BOY.equals(filterMode)) {
                    requestParams.put("gender", "0");
                } else if (Config.FILTER_MODE_GIRL.equals(filterMode)) {
                    requestParams.put("gender", "1");
                }
            }
        }
        requestParams.put("language", language);
        requestParams.put("status", status);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        requestParams.put("key", key);
        // Every note listing in this class sends noComment "true".
        requestParams.put("noComment", "true");

        this.client.post("getNotesV2?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        NoteResultList.class, context, "getNotesV2?" + requestParams.toString()));
    }

    public void getNotes(String gender, String userType, String userId, String tag, String type,
                         String language, String status, String key, boolean other, int p,
                         Context context,
                         IServiceFinished onFinished) {
        // Same fields as the first getNotes, plus userType. Unlike that overload, this one applies
        // the saved filter mode whether or not userId is set. The gender in the request comes only
        // from that filter mode.
        RequestParams requestParams = new RequestParams();

        requestParams.put("userId", userId);
        requestParams.put("tag", tag);

        // 类型为"0"时不传type
        if (type == null || !"0".equals(type)) {
            requestParams.put("type", type);
        }
        if (other) {
            requestParams.put("other", "other");
        }
        requestParams.put("language", language);
        requestParams.put("status", status);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        requestParams.put("key", key);
        requestParams.put("noComment", "true");

        String filterMode = Config.getAppConfig(this.context).loadFilterMode();
        if (!Config.FILTER_MODE_ALL.equals(filterMode)) {
            if (Config.FILTER_MODE_BOY.equals(filterMode)) {
                requestParams.put("gender", "0");
            } else if (Config.FILTER_MODE_GIRL.equals(filterMode)) {
                requestParams.put("gender", "1");
            }
        }
        requestParams.put("userType", userType);

        this.client.post("getNotesV2?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        NoteResultList.class, context, "getNotesV2?" + requestParams.toString()));
    }

    public void getNotes(String lang, String lat, int p,
                         Context context,
                         IServiceFinished onFinished) {
        // Lists notes by location using lang and lat, the saved filter mode, and the language
        // stored in Config. status is fixed to "0".
        RequestParams requestParams = new RequestParams();
        requestParams.put("lang", lang);
        requestParams.put("lat", lat);
        String filterMode = Config.getAppConfig(this.context).loadFilterMode();
        if (!Config.FILTER_MODE_ALL.equals(filterMode)) {
            if (Config.FILTER_MODE_BOY.equals(filterMode)) {
                requestParams.put("gender", "0");
            } else if (Config.FILTER_MODE_GIRL.equals(filterMode)) {
                requestParams.put("gender", "1");
            }
        }
        String language = Config.getAppConfig(context).loadLanguage();
        requestParams.put("language", language);
        requestParams.put("status", "0");
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        requestParams.put("noComment", "true");
        this.client.post("getNotesV2?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        NoteResultList.class, context, "getNotesV2?" + requestParams.toString()));
    }
    public void getNotesAttention( int p,
                                   Context context,
                                   IServiceFinished onFinished) {
        // Asks for notes marked attention for the Config user. status is fixed to "0" and paging
        // uses PAGE_SIZE.
        RequestParams requestParams = new RequestParams();
        requestParams.put("attention", "attention");
        requestParams.put("status", "0");
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        requestParams.put("noComment", "true");
        requestParams.put("gender", "test");
        requestParams.put("userId",
                Config.getAppConfig(context).getUserId());

        this.client.post("getNotesV2?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        NoteResultList.class, context, "getNotesV2?" + requestParams.toString()));
    }
    public void getNotesHasPhoto(String userId, String tag, String type,
                                 String language, String status, String key, boolean other,
                                 int p,
                                 Context context, IServiceFinished onFinished) {
        // Unlike getNotes, this sends type even when it is "0", and it applies the filter mode
        // regardless of userId. It posts to the getNoteHasPhoto endpoint.
        RequestParams requestParams = new RequestParams();

        requestParams.put("userId", userId);
        requestParams.put("tag", tag);
        requestParams.put("type", type);
        String filterMode = Config.getAppConfig(this.context).loadFilterMode();
        if (!Config.FILTER_MODE_ALL.equals(filterMode)) {
            if (Config.FILTER_MODE_BOY.equals(filterMode)) {
                requestParams.put("gender", "0");
            } else if (Config.FILTER_MODE_GIRL.equals(filterMode)) {
                requestParams.put("gender", "1");
            }
        }
        if (other) {
            requestParams.put("other", "other");
        }
        requestParams.put("language", language);
        requestParams.put("status", status);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        requestParams.put("key", key);
        requestParams.put("noComment", "true");

        this.client.post("getNoteHasPhoto?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        NoteResultList.class, context, "getNoteHasPhoto?" + requestParams.toString()));
    }

    public void getReadNotes(String language, IServiceFinished onFinished) {
        // A single unpaged fetch: page 1 with size 200, status "0" and type "2". Notes beyond the
        // first 200 are never requested.
        RequestParams requestParams = new RequestParams();
        requestParams.put("language", language);
        requestParams.put("status", "0");
        requestParams.put("type", "2");
        requestParams.put("p", "1");
        requestParams.put("size", "200");
        this.client.post("getNotesV2?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        NoteResultList.class, context, "getNotesV2?" + requestParams.toString()));
    }

    public void getNote(String id,
                        IServiceFinished<NoteResult> onFinished) {
        // Fetches one note by id. The reply is a NoteResult.
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", id);
        this.client.post("getNote?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, NoteResult.class, context));
    }

    public void getHotNotes(String date, String type, String language, String status,
                            boolean other, int p, Context context,
                            IServiceFinished<NoteResultList> onFinished) {
        // The date is forwarded as the string given. The saved filter mode always applies, and the
        // other flag adds other "other".
        RequestParams requestParams = new RequestParams();
        requestParams.put("date", date);
        requestParams.put("type", type);
        requestParams.put("language", language);
        requestParams.put("status", status);
        if (other) {
            requestParams.put("other", "other");
        }
        String filterMode = Config.getAppConfig(this.context).loadFilterMode();
        if (!Config.FILTER_MODE_ALL.equals(filterMode)) {
            if (Config.FILTER_MODE_BOY.equals(filterMode)) {
                requestParams.put("gender", "0");
            } else if (Config.FILTER_MODE_GIRL.equals(filterMode)) {
                requestParams.put("gender", "1");
            }
        }
        requestParams.put("noComment", "true");
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        this.client.post("getHotNotes?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, NoteResultList.class, context,"getHotNotes?" + requestParams.toString()));
    }

    public void recTags(String language, String type,
                        IServiceFinished<TagResultList> onFinished) {
        // The gender comes from the user cached in Config, so this call needs a stored user,
        // because getGender is called on it directly. Parameters go into a GET URL through
        // UrlUtil.buildUrl.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("language", language);
        requestParams.put("type", type);
        requestParams.put("gender", Config.getAppConfig(context)
                .getUser().getGender());
        this.client.get(  UrlUtil.buildUrl("recTagsV2?", requestParams),
                new SubAsyncHttpResponseHandler(onFinished,
                        TagResultList.class, context));
    }

    public void postNote(String status, String userId, String content,
                         String tag, String type, String language, String fileName,
                         IServiceFinished onFinished) {
        RequestParams requestParams = new RequestParams();

        requestParams.put("userId", userId);
        // If encryption throws, the tag field is left out and the note is still posted without it.
        try {
            requestParams.put("tag", DES.encryptDES(tag, AES_KEY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestParams.put("type", type);
        requestParams.put("language", language);
        // The content follows the same rule: when encryption fails, the content field is simply
        // not sent.
        try {
            requestParams.put("content", DES.encryptDES(content, AES_KEY));
        } catch (Exception e) {
            e.printStackTrace();
        }

        requestParams.put("status", status);
        // time is the device's current clock, formatted with DateUtil.dateToString. The reply is a
        // PointrecordResult.
        requestParams.put("time", DateUtil.dateToString(new Date()));
        requestParams.put("fileName", fileName);
        this.client.post("postNoteV2?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        PointrecordResult.class, context));
    }

    public void passNote(String id,
                         IServiceFinished onFinished) {
        // A GET with the id joined straight into the query string. The reply is a plain Result.
        this.client.get("passNote?" + "id=" + id,

                new SubAsyncHttpResponseHandler(onFinished,
                        Result.class, context));
    }

    public void getLikes(String targetId, int p,
                         IServiceFinished onFinished) {
        // Likes for the target, read as a UserResultList. getLikesUsers calls getLikesUser and
        // reads the reply as a LikeUserResultList instead.
        RequestParams requestParams = new RequestParams();
        requestParams.put("targetId", targetId);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        this.client.post("getLikes?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, UserResultList.class, context,
                        "getLikes?" + requestParams.toString()));
    }

    public void getLikesUsers(String targetId, int p,
                              IServiceFinished onFinished) {
        // Same parameters as getLikes, but the reply is parsed as a LikeUserResultList.
        RequestParams requestParams = new RequestParams();
        requestParams.put("targetId", targetId);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        this.client.post("getLikesUser?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        LikeUserResultList.class, context,
                        "getLikesUser?" + requestParams.toString()));
    }

    public void getUserLikedUsers(String targetId, int p,
                              IServiceFinished onFinished) {
        // The targetId argument is sent under the key userId.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", targetId);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        this.client.post("getUserLikedUsers?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        UserResultList.class, context,
                        "getUserLikedUsers?" + requestParams.toString()));
    }

    public void getUserLikedNotes(String targetId, int p,
                                  IServiceFinished onFinished) {
        // Like getUserLikedUsers, targetId is sent as userId, and the reply is read as a
        // NoteResultList.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", targetId);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        this.client.post("getUserLikedNotes?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        NoteResultList.class, context,
                        "getUserLikedNotes?" + requestParams.toString()));
    }

    public void setLikeUserUnlock(String id,
                                  IServiceFinished onFinished) {
        // The reply is parsed as a LikeUserResultList.
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", id);
        this.client.post("setLikeUserUnlock?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, LikeUserResultList.class, context));
    }

    public void getShieldings(String aid, String bid, int p,
                              IServiceFinished onFinished) {
        // A paged list of shieldings between aid and bid. The reply is a UserResultList.
        RequestParams requestParams = new RequestParams();
        requestParams.put("aid", aid);
        requestParams.put("bid", bid);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        this.client.post("getShieldings?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        UserResultList.class, context,
                        "getShieldings?" + requestParams.toString()));
    }

    public void postShielding(String aid, String bid,
                              IServiceFinished onFinished) {
        // postShielding, deleteShielding and isShielding all send only aid and bid. They differ
        // only in the endpoint and, for isShielding, in the BooleanResult reply.
        RequestParams requestParams = new RequestParams();
        requestParams.put("aid", aid);
        requestParams.put("bid", bid);
        this.client.post("postShielding?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, Result.class, context));
    }

    public void addLike(String userId, String targetId, String type,
                        IServiceFinished onFinished) {
        // addLike and deleteLike send the same three fields, so a like removed with deleteLike
        // must match the userId, targetId and type used when it was added.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("targetId", targetId);
        requestParams.put("type", type);
        this.client.post("addLike?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, Result.class, context));
    }

    public void deleteLike(String userId, String targetId, String type,
                           IServiceFinished onFinished) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("targetId", targetId);
        requestParams.put("type", type);
        this.client.post("deleteLike?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, Result.class, context));
    }

    public void deleteShielding(String aid, String bid,
                                IServiceFinished onFinished) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("aid", aid);
        requestParams.put("bid", bid);
        this.client.post("deleteShielding?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, Result.class, context));
    }

    public void isShielding(String aid, String bid,
                            IServiceFinished onFinished) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("aid", aid);
        requestParams.put("bid", bid);
        this.client.post("isShielding?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, BooleanResult.class, context));
    }

    public void deleteNote(String id, IServiceFinished onFinished) {
        // A GET with the id joined into the query string. The reply is a plain Result.
        this.client.get("deleteNote?" + "id=" + id,
                new SubAsyncHttpResponseHandler(onFinished,
                        Result.class, context));
    }

    public void deleteComment(String id, IServiceFinished onFinished) {
        // Built the same way as deleteNote, but against the deleteComment endpoint.
        this.client.get("deleteComment?" + "id=" + id,

                new SubAsyncHttpResponseHandler(onFinished,
                        Result.class, context));
    }

    public void deleteNoteEvent(String noteId, String userId,
                                IServiceFinished onFinished) {
        // Both ids are joined into the query by hand with &, not through UrlUtil.buildUrl.
        this.client.get("deleteNoteEvent?" + "noteId=" + noteId + "&"
                        + "userId=" + userId,
                new SubAsyncHttpResponseHandler(onFinished,

                        Result.class, context));

    }

    public void setIsReaded(String noteId, String userId,
                            IServiceFinished onFinished) {
        // Built the same way as deleteNoteEvent: two ids joined with & in the query.
        this.client.get("setIsReaded?" + "noteId=" + noteId + "&" + "userId="
                        + userId,
                new SubAsyncHttpResponseHandler(onFinished,
                        Result.class, context));
    }

    public void getEventNotes(String userId, int p,
                              IServiceFinished onFinished) {
        // Paged like the other lists, but with no handler string passed. The reply is a
        // NoteEventResultList.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        this.client.post("getEventNotes?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        NoteEventResultList.class, context));
    }

    public void getComments(String userId, String noteId, String language,
                            String sort, int p,
                            IServiceFinished<CommentResultList> onFinished) {
        // A GET with its parameters placed in the URL through UrlUtil.buildUrl. sort is forwarded
        // as given.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("userId", userId);
        requestParams.put("noteId", noteId);
        requestParams.put("language", language);
        requestParams.put("sort", sort);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        this.client.get(UrlUtil.buildUrl("getComments?", requestParams),
                new SubAsyncHttpResponseHandler(onFinished,
                        CommentResultList.class, context));
    }

    public void postComment(String userId, String noteId, String content,
                            String replyId, IServiceFinished<PointrecordResult> onFinished) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("noteId", noteId);
        // replyId is forwarded exactly as given.
        requestParams.put("replyId", replyId);
        try {
            // If encryption throws, the content field is omitted and the comment is still posted.
            requestParams.put("content", DES.encryptDES(content, AES_KEY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The reply is a PointrecordResult, the same type postNote receives.
        requestParams.put("time", DateUtil.dateToString(new Date()));
        this.client.post("postCommentV2?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        PointrecordResult.class, context));
    }

    public void uploadPhoto(String userId, String photo,
                            IServiceFinished onFinished) {
        // Like modifyHeadImg, this sends only a file name, not the image data. The reply is the
        // updated UserResult.
        RequestParams params = new RequestParams();
        params.put("fileName", photo);
        params.put("userId", userId);
        this.client.post("uploadPhotoV2?", params,
                new SubAsyncHttpResponseHandler(onFinished,
                        UserResult.class, context));
    }

    public void deletePhoto(String userId, String url,
                            IServiceFinished<UserResult> onFinished) {
        // The photo is identified by its url. The reply is the updated UserResult.
        RequestParams params = new RequestParams();
        params.put("userId", userId);
        params.put("url", url);
        this.client.post("deletePhotoV2?", params,
                new SubAsyncHttpResponseHandler(onFinished,
                        UserResult.class, context));
    }

    public void getFans(String userId, int p,
                        IServiceFinished<UserResultList> onFinished) {
        // getFans and getAttentions are identical except for the endpoint. Both are GETs built
        // through UrlUtil.buildUrl, with a handler string taken from the map's toString.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("userId", userId);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        this.client.get( UrlUtil.buildUrl("getFans?", requestParams),
                new SubAsyncHttpResponseHandler(onFinished, UserResultList.class,
                        context, "getFans?" + requestParams.toString()));
    }

    public void getAttentions(String userId, int p,
                              IServiceFinished<UserResultList> onFinished) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("userId", userId);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        this.client.get( UrlUtil.buildUrl("getAttentions?", requestParams),
                new SubAsyncHttpResponseHandler(onFinished, UserResultList.class,
                        context, "getAttentions?" + requestParams.toString()));
    }

    public void isAttention(String aid, String bid,
                            IServiceFinished<BooleanResult> onFinished) {
        // Checks whether aid is attentive to bid. The reply is a BooleanResult.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("aid", aid);
        requestParams.put("bid", bid);
        this.client.get( UrlUtil.buildUrl("isAttentionV2?", requestParams),
                new SubAsyncHttpResponseHandler(onFinished,
                        BooleanResult.class, context));
    }

    public void postAttention(String aid, String bid,
                              IServiceFinished<Result> onFinished) {
        // postAttention and deleteAttention change server state through GET requests. The reply to
        // each is a plain Result.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("aid", aid);
        requestParams.put("bid", bid);
        this.client.get( UrlUtil.buildUrl("postAttention?", requestParams),
                new SubAsyncHttpResponseHandler(onFinished,
                        Result.class, context));
    }

    public void deleteAttention(String aid, String bid,
                                IServiceFinished<Result> onFinished) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("aid", aid);
        requestParams.put("bid", bid);
        this.client.get( UrlUtil.buildUrl("deleteAttention?", requestParams),
                new SubAsyncHttpResponseHandler(onFinished,
                        Result.class, context));
    }

    public void getUsers(String gender, String type, String language,
                         String tag, String city, String status, String lang, String lat,
                         String key, int p,
                         IServiceFinished onFinished) {
        // status is always sent as "0". Everything else, including the key search text and the
        // coordinates, is forwarded as given.
        RequestParams requestParams = new RequestParams();
        requestParams.put("gender", gender);
        requestParams.put("type", type);
        requestParams.put("language", language);
        requestParams.put("tag", tag);
        requestParams.put("city", city);
        requestParams.put("status", "0");
        requestParams.put("lang", lang);
        requestParams.put("lat", lat);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        requestParams.put("key", key);
        this.client.post("getUsers?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, UserResultList.class, context, "getUsers?" + requestParams.toString()));
    }

    public void getUsersV2(String orderBy, String gender, String type, String language,
                           String tag, String city, String status, String lang,
                           String lat, String key, int p,
                           IServiceFinished onFinished) {
        // Same as getUsers, plus orderBy, and sent to the getUsersV2 endpoint.
        RequestParams requestParams = new RequestParams();
        requestParams.put("gender", gender);
        requestParams.put("orderBy", orderBy);
        requestParams.put("type", type);
        requestParams.put("language", language);
        requestParams.put("tag", tag);
        requestParams.put("city", city);
        requestParams.put("status", "0");
        requestParams.put("lang", lang);
        requestParams.put("lat", lat);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        requestParams.put("key", key);
        this.client.post("getUsersV2?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, UserResultList.class, context, "getUsersV2?" + requestParams.toString()));
    }
    public void getFilterUsers(FilterUser filterUser, int p,
                           IServiceFinished onFinished) {
        // Uses the same endpoint as getUsersV2, with extra range bounds, and filterUser must not
        // be null. Each numeric bound is turned into text only when non-null; for example,
        // ageStart 18 with ageEnd null sends "18" and null.
        RequestParams requestParams = new RequestParams();
        requestParams.put("gender", filterUser.getGender());
        requestParams.put("orderBy", filterUser.getOrderBy());
        requestParams.put("type", filterUser.getType());
        requestParams.put("language", filterUser.getLanguage());
        requestParams.put("tag", filterUser.getTag());
        requestParams.put("city", filterUser.getCity());
        requestParams.put("status", "0");
        requestParams.put("lang", filterUser.getLang());
        requestParams.put("lat", filterUser.getLat());
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        requestParams.put("key", filterUser.getKey());
        requestParams.put("heightStart", filterUser.getHeightStart() != null ? filterUser.getHeightStart() + "" : null);
        requestParams.put("heightEnd", filterUser.getHeightEnd() != null ? filterUser.getHeightEnd() + "" : null);
        requestParams.put("weightStart", filterUser.getWeightStart() != null ? filterUser.getWeightStart() + "" : null);
        requestParams.put("weightEnd", filterUser.getWeightEnd() != null ? filterUser.getWeightEnd() + "" : null);
        requestParams.put("ageStart", filterUser.getAgeStart() != null ? filterUser.getAgeStart() + "" : null);
        requestParams.put("ageEnd", filterUser.getAgeEnd() != null ? filterUser.getAgeEnd() + "" : null);
        requestParams.put("purpose", filterUser.getPurpose() != null ? filterUser.getPurpose().toString() : null);
        requestParams.put("income", filterUser.getIncome() != null ? filterUser.getIncome().toString() : null);
        requestParams.put("industry", filterUser.getIndustry() != null ? filterUser.getIndustry().toString() : null);
        requestParams.put("education", filterUser.getEducation() != null ? filterUser.getEducation().toString() : null);
        requestParams.put("maritalStatus", filterUser.getMaritalStatus() != null ? filterUser.getMaritalStatus().toString() : null);
        this.client.post("getUsersV2?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, UserResultList.class, context, "getUsersV2?" + requestParams.toString()));
    }

    public void getUsersHasPhoto(Context context, boolean other, String orderBy,
                                 String gender, String type, String language,
                                 String tag, String city, String status, String lang,
                                 String lat, String key, int p,
                                 IServiceFinished onFinished) {
        RequestParams requestParams = new RequestParams();
        // The gender sent here comes only from the saved filter mode, using the same "0" and "1"
        // mapping as getNotes.
        String filterMode = Config.getAppConfig(this.context).loadFilterMode();
        if (!Config.FILTER_MODE_ALL.equals(filterMode)) {
            if (Config.FILTER_MODE_BOY.equals(filterMode)) {
                requestParams.put("gender", "0");
            } else if (Config.FILTER_MODE_GIRL.equals(filterMode)) {
                requestParams.put("gender", "1");
            }
        }
        requestParams.put("orderBy", orderBy);
        requestParams.put("type", type);
        requestParams.put("language", language);
        requestParams.put("tag", tag);
        requestParams.put("city", city);

        if (other) {
            requestParams.put("other", "other");
        }
        requestParams.put("status", "0");
        requestParams.put("lang", lang);
        requestParams.put("lat", lat);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        requestParams.put("key", key);
        this.client.post("getUsersHasPhoto?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, UserResultList.class, context, "getUsersHasPhoto?" + requestParams.toString()));
    }

    public void encounter(String userId, int p,
                          IServiceFinished onFinished) {
        // A paged list for the given userId. The reply is a UserResultList.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", userId);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        this.client.post("encounter?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, UserResultList.class, context, "encounter?" + requestParams.toString()));
    }

    public void getUser(String userId,
                        IServiceFinished onFinished) {
        // A GET with the userId joined directly into the query string. The reply is a UserResult.
        this.client.get("getUser?" + "userId="
                        + userId,

                new SubAsyncHttpResponseHandler(onFinished,
                        UserResult.class, context));
    }

    public void joinTalk(String id, IServiceFinished onFinished) {
        // joinTalk, checkOnTalk and closeTalk each send the id under the key uid in a GET URL.
        // Join and check read a GroupResult, while close reads a plain Result.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("uid", id);
        this.client.get( UrlUtil.buildUrl("joinTalk?", requestParams),
                new SubAsyncHttpResponseHandler(onFinished, GroupResult.class, context));
    }

    public void checkOnTalk(String id,
                            IServiceFinished<GroupResult> onFinished) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("uid", id);
        this.client.get( UrlUtil.buildUrl("checkOnTalk?", requestParams),
                new SubAsyncHttpResponseHandler(onFinished, GroupResult.class, context));
    }

    public void getTalkCount(IServiceFinished<TalkCountResult> onFinished) {
        // No parameters are sent. The reply is a TalkCountResult.
        this.client.get("getTalkCount?",
                new SubAsyncHttpResponseHandler(onFinished, TalkCountResult.class, context));
    }

    public void closeTalk(String id, IServiceFinished onFinished) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("uid", id);
        this.client.get(UrlUtil.buildUrl("closeTalk?", requestParams),
                new SubAsyncHttpResponseHandler(onFinished, Result.class, context));
    }

    public void postChat(String content, String type, String language,
                         String aid, String bid, IServiceFinished onFinished) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", type);
        requestParams.put("language", language);
        // If encryption throws, the chat is still posted without content. The reply is a plain
        // Result.
        try {
            requestParams.put("content", DES.encryptDES(content, AES_KEY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestParams.put("aid", aid);
        requestParams.put("bid", bid);
        this.client.post("postChatV2?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, Result.class, context));
    }

    public void postChatV3(String content, String contentType, String type, String language, String aid, String bid, IServiceFinished onFinished) {
        // Same as postChat, plus contentType. The reply is parsed as a ChatResult instead of a
        // plain Result.
        RequestParams requestParams = new RequestParams();
        requestParams.put("type", type);
        requestParams.put("language", language);
        try {
            requestParams.put("content", DES.encryptDES(content, AES_KEY));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestParams.put("contentType", contentType);
        requestParams.put("aid", aid);
        requestParams.put("bid", bid);
        this.client.post("postChatV3?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, ChatResult.class, context));
    }

    public void deleteChat(String chatId, String userId,
                              IServiceFinished onFinished) {
        // Posts under the user/ path with a fixed sid string. viewMoneyChat and deleteChatsOfUser
        // send the same sid value.
        RequestParams requestParams = new RequestParams();
        requestParams.put("chatId", chatId);
        requestParams.put("userId", userId);
        requestParams.put("sid", "season520");
        this.client.post("user/deleteChat?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, Result.class, context));
    }

    public void viewMoneyChat(String chatId, String userId,
                              IServiceFinished<ChatResult> onFinished) {
        // Same parameters as deleteChat. The reply is a ChatResult.
        RequestParams requestParams = new RequestParams();
        requestParams.put("chatId", chatId);
        requestParams.put("userId", userId);
        requestParams.put("sid", "season520");
        this.client.post("user/viewMoneyChat?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, ChatResult.class, context));
    }

    public void getChat(String chatId,
                        IServiceFinished<ChatResult> onFinished) {
        // The chat id is sent under the key id. The reply is a ChatResult.
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", chatId);
        this.client.post("getChat?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, ChatResult.class, context));
    }

    public void getChatByMoneyId(String chatId,
                        IServiceFinished<ChatResult> onFinished) {
        // Also sends the id under the key id. The endpoint name here has no trailing "?".
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", chatId);
        this.client.post("getChatByMoneyId", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, ChatResult.class, context));
    }

    public void deleteChatsOfUser(String aid, String bid,
                                  IServiceFinished onFinished) {
        // Removes chats between aid and bid under the user/ path, with the fixed sid.
        RequestParams requestParams = new RequestParams();
        requestParams.put("aid", aid);
        requestParams.put("bid", bid);
        requestParams.put("sid", "season520");
        this.client.post("user/deleteChatsOfUser?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished, Result.class, context));
    }

    public void getLatestChat(String aid, String bid,
                              long time, String type,
                              IServiceFinished onFinished) {
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("type", type);
        requestParams.put("aid", aid);
        requestParams.put("bid", bid);
        // A time of 0 leaves the field out, so no time bound is sent. Any other value is sent as
        // its decimal text.
        if (time != 0) {
            requestParams.put("time", time + "");
        }
        this.client.get( UrlUtil.buildUrl("getLatestChat?", requestParams),
                new SubAsyncHttpResponseHandler(onFinished, ChatResultList.class, context));
    }

    public void getChats(String aid, String bid, String type,
                         String language, int p,
                         IServiceFinished<ChatResultList> onFinished) {
        // A GET built through UrlUtil.buildUrl. Its handler string comes from the map's toString.
        HashMap<String, String> requestParams = new HashMap<String, String>();
        requestParams.put("aid", aid);
        requestParams.put("bid", bid);
        requestParams.put("type", type);
        requestParams.put("language", language);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        this.client.get(UrlUtil.buildUrl("getChatsV2?", requestParams),
                new SubAsyncHttpResponseHandler(onFinished, ChatResultList.class, context, "getChatsV2?" + requestParams.toString()));
    }

    public void getLatestVersionInfo(
            IServiceFinished<VersionResult> onFinished) {
        // No parameters are sent. The reply is a VersionResult.
        this.client.get("getLatestVersionInfo?",
                new SubAsyncHttpResponseHandler(onFinished, VersionResult.class, context));
    }

    /**
     * 获得游戏列表
     * @param onFinished
     */
    public void getGames(
            IServiceFinished<GameResultList> onFinished){
        this.client.get("getGames",
                new SubAsyncHttpResponseHandler(onFinished, GameResultList.class, context));
    }

    /**
     * 获得配置文件
     * @param onFinished
     */
    public void getConfigAll(
            IServiceFinished<ConfigResultList> onFinished){
        this.client.get("getConfigAll?",
                new SubAsyncHttpResponseHandler(onFinished, ConfigResultList.class, context));
    }

    /**
     * 送礼 礼物
     * @param aid
     * @param bid
     * @param giftId
     * @param content
     * @param onFinished
     */
    public void giveGift(String aid, String bid, String giftId, String content, IServiceFinished<Result> onFinished){
        // The gift content is sent as plain text, unlike note, comment and chat content, which are
        // passed through DES.encryptDES.
        RequestParams requestParams = new RequestParams();
        requestParams.put("aid", aid);
        requestParams.put("bid", bid);
        requestParams.put("giftId", giftId);
        requestParams.put("content", content);
        this.client.post("giveGift?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        Result.class, context));
    }

    /**
     * 获取用户的礼物记录
     * @param aid
     * @param bid
     * @param p
     * @param onFinished
     */
    public void getGiftsOfUser(String aid, String bid, int p,
                        IServiceFinished<GiftuserResultList> onFinished) {
        // A paged gift list for the pair aid and bid. The reply is a GiftuserResultList.
        RequestParams requestParams = new RequestParams();
        requestParams.put("aid", aid);
        requestParams.put("bid", bid);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        this.client.post("getGiftsOfUser?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        GiftuserResultList.class, context));
    }

    /**
     * 获取礼物记录
     * @param language
     * @param gender
     * @param order
     * @param p
     * @param onFinished
     */
    public void getGiftRecords(String language, String gender, String order, int p,
                               IServiceFinished<GiftuserResultList> onFinished) {
        // order and gender are forwarded as given, with paging by PAGE_SIZE.
        RequestParams requestParams = new RequestParams();
        requestParams.put("language", language);
        requestParams.put("order", order);
        requestParams.put("gender", gender);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        this.client.post("getGiftRecords?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        GiftuserResultList.class, context));
    }

    /**
     * 获取礼物列表
     * @param language
     * @param p
     * @param onFinished
     */
    public void getGifts(String language,int p,
                        IServiceFinished<GiftResultList> onFinished) {
        // Paged like the others. This is the only gift query here that passes a handler string.
        RequestParams requestParams = new RequestParams();
        requestParams.put("language", language);
        requestParams.put("p", p + "");
        requestParams.put("size", PAGE_SIZE + "");
        this.client.post("getGifts?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        GiftResultList.class, context, "getGifts?" + requestParams.toString()));
    }

    /**
     * 获取VIP信息
     * @param applicationUserId
     * @param onFinished
     */
    public void getVip(String applicationUserId,
                        IServiceFinished<VipResult> onFinished) {
        // The applicationUserId argument is sent under the key userId. The reply is a VipResult.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", applicationUserId);
        this.client.post("getVip?", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        VipResult.class, context));
    }

    /**
     * 购买图片
     * @param applicationUserId
     * @param noteId
     * @param onFinished
     */
    public void buyPic(String applicationUserId, String noteId,
                       IServiceFinished<Result> onFinished) {
        // The endpoint is buypic, with no "?". The reply is a plain Result.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", applicationUserId);
        requestParams.put("noteId", noteId);
        this.client.post("buypic", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        Result.class, context));
    }

    /**
     * 检查图片是否已经购买
     * @param applicationUserId
     * @param noteId
     * @param onFinished
     */
    public void isBuyed(String applicationUserId, String noteId,
                        IServiceFinished<BooleanResult> onFinished) {
        // The reply is a BooleanResult for this user and note pair.
        RequestParams requestParams = new RequestParams();
        requestParams.put("userId", applicationUserId);
        requestParams.put("noteId", noteId);
        this.client.post("isBuyed", requestParams,
                new SubAsyncHttpResponseHandler(onFinished,
                        BooleanResult.class, context));
    }

    /**
     * Reads the object stored under key through readObject. When readObject returns null, because
     * the file is missing, unreadable or just deleted, it builds an empty instance of clazz
     * instead.
     */
    public <T> T getCache(String key, Class<T> clazz){
        Object object = readObject(key);
        if (object == null){
            try {
                // This needs a public no-argument constructor. If newInstance throws, the
                // exception is printed and null is returned.
                object = clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        // This is an unchecked cast. A file that holds a different type gets past this line and
        // fails with ClassCastException where the caller assigns the result.
        return (T)object;
    }

    public boolean isNetworkConnected() {
        // Uses the stored context. Returns true while the active network is connected or still
        // connecting, and false when there is no active network.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    private boolean isReadDataCache(String cachefile) {
        return readObject(cachefile) != null;
    }

    /**
     * 保存对象
     *
     * @param ser
     * @param file
     * @return 是否保存成功
     */
    public boolean saveObject(Serializable ser, String file) {
        // result turns true only after writeObject and flush both succeed. Any exception, such as
        // a field that cannot be serialized, leaves it false.
        boolean result = false;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE writes into the app's private files directory and replaces any existing
            // file of the same name.
            fos = context.openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The two streams are closed separately and close errors are swallowed. When opening
            // failed, calling close on the still-null stream throws and is caught the same way.
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 读取对象
     *
     * @param file
     * @return 读取到的对象，失败时为null
     */
    public Serializable readObject(String file) {
        // A missing file returns null at once, which getCache turns into a fresh instance.
        if (!isExistDataCache(file))
            return null;
        Serializable result = null;
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(file);
            ois = new ObjectInputStream(fis);
            // The stored object is cast to Serializable; callers such as getCache cast it further
            // to the type they expect.
            result = (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // 反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
                File data = context.getFileStreamPath(file);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return result;
    }

    private boolean isExistDataCache(String cachefile) {
        boolean exist = false;
        // Checks the same private files directory that openFileOutput writes to and openFileInput
        // reads from.
        File data = context.getFileStreamPath(cachefile);
        if (data.exists())
            exist = true;
        return exist;
    }
}
