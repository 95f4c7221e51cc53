// Stand-in for the Qiniu Android SDK v6 class com.qiniu.io.PutExtra (optional upload parameters). The app
// only passes a new, empty one, so it carries nothing.
package com.qiniu.io;

public class PutExtra {
}
