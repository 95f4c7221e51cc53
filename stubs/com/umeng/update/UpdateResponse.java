/*
 * Stand-in for the Umeng update SDK's com.umeng.update.UpdateResponse, the update info handed to
 * UmengUpdateListener and back to UmengUpdateAgent.showUpdateDialog. The app reads none of its
 * fields, so it has none.
 */
package com.umeng.update;

public class UpdateResponse {
}
