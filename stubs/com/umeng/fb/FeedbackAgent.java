/*
 * Stand-in for the Umeng feedback SDK's com.umeng.fb.FeedbackAgent, written from the app's calls
 * only. There is no feedback server behind it: startFeedbackActivity opens the user's mail app to
 * write the feedback, and sync has no replies to fetch.
 */
package com.umeng.fb;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No mail app: nothing to open.
        }
    }

    /** Fetches the developer's replies in the real SDK; there are none here. */
    public void sync() {
    }
}
