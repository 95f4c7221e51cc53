/*
 * Base AQuery callback that keeps a Context so subclasses can report request failures as short
 * toasts. callback passes straight through to AjaxCallback, and onFailed picks which message to
 * show by matching phrases in the Result's message text.
 */
package com.solnelix.android.utils;

import android.content.Context;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnelix.android.R;
import com.solnelix.android.entity.Result;

public abstract class SubAjaxCallback<T> extends AjaxCallback<T> {

    /**
     * Held for the callback's lifetime so onFailed can build toasts and read string resources; may
     * be null, in which case onFailed shows nothing.
     */
    private Context context;

    public SubAjaxCallback(Context context) {
        this.context = context;
    }

    @Override
    public void callback(String url, T object, AjaxStatus status) {
        super.callback(url, object, status);
    }

    /**
     * Shows nothing when context, result or its message is null, or when the message has neither
     * phrase; a message containing both "refused" and "timed out" gets the fetch-failure toast
     * because that test runs first.
     */
    public void onFailed(Result result) {
        if (context != null) {
            if (context != null) {
                if (result != null && result.getMessage() != null) {
                    if (result.getMessage().contains("refused")) {
                        Toast.makeText(
                                context,
                                context.getResources().getString(
                                        R.string.e_failed_fetch_operation),
                                Toast.LENGTH_SHORT).show();
                    } else if (result.getMessage().contains("timed out")) {
                        Toast.makeText(context, context.getResources()
                                .getString(R.string.timeout),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

}
