package com.solnelix.android.service.tong;

import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;

/**
 * Outcome of a server request: the parsed answer, an answer with success false, or a failed
 * request.
 */
public interface IServiceFinished<T> {

    /**
     * 请求成功，返回解析后的对象
     */
    void onSuccess(T object);

    /**
     * 网络请求成功，但服务器未返回期望值
     */
    void onNotSuccess(StringResult result);

    /**
     * 网络请求出现异常
     */
    void onFailed(Result result);
}
