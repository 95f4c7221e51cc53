// Stand-in for the Qiniu Android SDK v6 class com.qiniu.utils.QiniuException (upload failure).
package com.qiniu.utils;

public class QiniuException extends Exception {

    /** HTTP status of the failed upload, or -1 when no answer came (I/O or JSON error). */
    public final int code;

    public QiniuException(int code, String reason) {
        super(reason);
        this.code = code;
    }
}
