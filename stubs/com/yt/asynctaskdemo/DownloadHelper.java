// Stand-in for com.yt.asynctaskdemo.DownloadHelper (a small AsyncTask download helper): downloads the new
// APK in the background, shows the progress when started from an Activity, then asks the system to
// install it.
package com.yt.asynctaskdemo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadHelper {

    public void download(final String versionName, final String url, final Context context) {
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        final File apk = new File(dir, context.getPackageName() + "-" + versionName + ".apk");
        final ProgressDialog dialog;
        if (context instanceof Activity) {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setTitle(versionName);
            dialog.setMax(100);
            dialog.show();
        } else {
            dialog = null;
        }
        new AsyncTask<Void, Integer, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    if (conn.getResponseCode() / 100 != 2) {
                        return false;
                    }
                    int total = conn.getContentLength();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(apk);
                    byte[] buf = new byte[8192];
                    int n;
                    long done = 0;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            publishProgress((int) (done * 100 / total));
                        }
                    }
                    out.close();
                    in.close();
                    conn.disconnect();
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (dialog != null) {
                    dialog.setProgress(values[0]);
                }
            }

            @Override
            protected void onPostExecute(Boolean ok) {
                // The activity may be gone by now (the start screen finishes itself while this runs).
                if (dialog != null && !((Activity) context).isDestroyed()) {
                    dialog.dismiss();
                }
                if (ok) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            }
        }.execute();
    }
}
