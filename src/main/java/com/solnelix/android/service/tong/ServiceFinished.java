/*
 * Base listener for service calls that can show a progress dialog when built and closes it once a
 * result arrives. Each of onSuccess, onNotSuccess and onFailed first calls onFinished to dismiss
 * the dialog. The latter two then tell the user through a toast when a context is set. Subclasses
 * that override a callback need to call super to keep the dialog closing.
 */
package com.solnelix.android.service.tong;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.solnelix.android.R;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;

public abstract class ServiceFinished<T> implements IServiceFinished<T> {

    private Context context;

    private AlertDialog alert;

    public ServiceFinished() {

    }

    public ServiceFinished(Context context, boolean alertShow) {
        this(context, alertShow, "加载中");
    }

    /**
     * The dialog is shown as indeterminate and cancelable by the user. If showing throws, alert
     * stays null and onFinished has nothing to dismiss.
     */
    public ServiceFinished(Context context, boolean alertShow, String alertMessage) {
        this.context = context;
        if (alertShow) {
            try {
                alert = ProgressDialog.show(context, "", alertMessage, true,
                        true);
                // With a null message, the default progress content is swapped for the app's own
                // loading layout.
                if (alertMessage == null)
                    alert.setContentView(R.layout.view_page_loading_layout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onFinished() {
        if (alert != null) {
            alert.dismiss();
        }
    }

    @Override
    public void onSuccess(T object) {
        onFinished();
    }

    /**
     * 网络请求成功，但服务器未返回期望值
     *
     * @param result
     */
    @Override
    public void onNotSuccess(StringResult result) {
        onFinished();
        // Without a context, as after the no-argument constructor, no toast appears;
        // SubAsyncHttpResponseHandler fills the context in when it is absent.
        if (context != null)
            Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * 网络请求出现异常
     *
     * @param result
     */
    @Override
    public void onFailed(Result result) {
        onFinished();
        if (context != null) {
            if (context != null && result!=null && result.getMessage()!=null) {
                // Only messages containing "refused" or "timed out" produce a toast; any other
                // failure is silent apart from closing the dialog.
                if (result.getMessage().contains("refused"))
                    Toast.makeText(context, context.getResources().getString(R.string.e_failed_fetch_operation), Toast.LENGTH_SHORT).show();
                else if (result.getMessage().contains("timed out"))
                    Toast.makeText(context, context.getResources().getString(R.string.timeout), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * @return Returns the context.
     */
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * @return Returns the alert.
     */
    public AlertDialog getAlert() {
        return alert;
    }

    public void setAlert(AlertDialog alert) {
        this.alert = alert;
    }

}
