/*
 * Asks the server for the signed-in user's points and writes them into the stored user. The
 * request runs through HttpUtil, and its answer is parsed into an IntResult. If parsing yields a
 * result, the user is read from the app config, given the new point value and saved back.
 */
package com.solnelix.android.service.tong;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnelix.android.Config;
import com.solnelix.android.entity.IntResult;
import com.solnelix.android.entity.User;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.Jsoner;

public class PointService {

    public void refreshPoint(final Context context) {
        String userId = Config.getAppConfig(context).getUserId();
        HttpUtil agent = new HttpUtil(context);
        agent.ajax("getPointByUserId?userId=" + userId, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String object, AjaxStatus status) {
                super.callback(url, object, status);
                IntResult result = Jsoner.parseObjectAgency(object, IntResult.class);
                if (result != null) {
                    // The user is read again inside the callback, after the answer arrives, so
                    // only its point value is replaced.
                    User user = Config.getAppConfig(context).getUser();
                    user.setPoint(result.getResults());
                    Config.getAppConfig(context).setUser(user);
                }
            }

        });
    }

}
