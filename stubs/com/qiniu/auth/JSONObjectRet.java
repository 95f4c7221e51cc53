// Stand-in for the Qiniu Android SDK v6 callback com.qiniu.auth.JSONObjectRet: IO.putFile calls one of
// these on the main thread when the upload ends.
package com.qiniu.auth;

import org.json.JSONObject;

import com.qiniu.utils.QiniuException;

public abstract class JSONObjectRet {

    public abstract void onSuccess(JSONObject resp);

    public abstract void onFailure(QiniuException ex);
}
