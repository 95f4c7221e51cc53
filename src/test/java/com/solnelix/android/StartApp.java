/*
 * Walks the app from its launcher activity through each screen it opens, up to ten, against the
 * stub server. It prints each screen's visible texts and saves a PNG of the last screen. Each hop
 * advances the fake clock and also sleeps, so both timed posts and real network answers can land.
 * It then builds the next activity from the intent the current one started.
 */
package com.solnelix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solnelix.android.ui.StartAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a user would: the server stand-in runs, the app's host setting points at it,
 * the launcher activity starts, and each activity the app opens in turn is started, until it
 * settles. Prints each activity with the texts it shows and writes target/start-screen.png.
 * Run with: mvn -B test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends ServerTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(StartAcitivity.class).setup().get();
        for (int hop = 0; hop < 10; hop++) {
            Intent next = null;
            // Each round moves the fake clock 100 ms and waits 50 ms of real time, so a hop gives
            // up after about 20 s of fake time and 10 s of real time.
            for (int round = 0; round < 200 && next == null; round++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(50);
                next = shadowOf(activity).getNextStartedActivity();
            }
            print(activity);
            // Stops when nothing new opened or when the intent names no component, as with an
            // implicit intent.
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects zero sizes, so an unmeasured decor view still yields a 1 x 1
        // image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen of " + activity.getClass().getSimpleName() + " written to target/start-screen.png");
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getName() + ": " + texts);
    }

    /**
     * Pre-order walk that skips invisible subtrees and empty texts, so the list follows the
     * screen's layout order.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
