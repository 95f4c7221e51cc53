/*
 * Checks that every activity the app's manifest declares can be created and shown while a user is
 * logged in. A user row is stored, turned into the app's User bean and set on the app config. A
 * map from activity class name to Intent then supplies the extras each screen reads. The loop
 * walks the manifest's activity list and opens each activity in the app's own packages, using its
 * mapped Intent or an empty one, then drains the main looper. At the end, the count of opened
 * screens is checked against the manifest's count.
 */
package com.solnelix.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solnelix.android.Config;
import com.solnelix.android.ServerTestBase;
import com.solnelix.android.entity.FilterUser;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.User;
import com.solnelix.android.video.VideoPlayerActivity;
import com.solnelix.android.voice.PlayVoiceActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Every activity of the manifest opens, logged in, with the extras its callers pass. */
public class OpenScreensTest extends ServerTestBase {

    @Test
    public void everyScreenOpens() throws Exception {
        JSONObject stored;
        // Fields are set under the store's lock, which every store access in these tests takes.
        synchronized (server().getStore()) {
            stored = server().getStore().newUser();
            stored.put("username", "dora_01");
            stored.put("nickname", "Dora");
            stored.put("type", "1");
            stored.put("gender", "1");
            stored.put("lat", "48.85");
            stored.put("lang", "2.35");
        }
        // Round-trips the row through JSON text to get a User bean with the same fields.
        User me = JSON.parseObject(stored.toJSONString(), User.class);
        Config.getAppConfig(RuntimeEnvironment.getApplication()).setUser(me);
        Note note = new Note();
        note.setId("1");
        note.setType("0");
        note.setContent("hello");
        note.setUser(me);
        note.setTime(new Date());

        // Keys are fully qualified class names, matching ActivityInfo.name as read in the loop.
        Map<String, Intent> extras = new HashMap<>();
        extras.put(CommentsActivity.class.getName(), new Intent().putExtra("data", "1"));
        extras.put(NoteTagActivity.class.getName(), new Intent().putExtra("data", "tag"));
        extras.put(NoteDetailActivity.class.getName(), new Intent().putExtra("data", note).putExtra("sort", "asc"));
        extras.put(PostCommentsActivity.class.getName(), new Intent().putExtra("data", note));
        extras.put(NoteLikeUserActivity.class.getName(), new Intent().putExtra("targetId", "1").putExtra("title", "likes"));
        for (Class<?> withUser : new Class<?>[] {UserOtherSpace.class, OtherInfoShowActivity.class, PhotosActivity.class,
                UserInfoEditActivity.class, GiftsActivity.class, Letter.class}) {
            extras.put(withUser.getName(), new Intent().putExtra("data", me));
        }
        extras.put(FilterUserActivity.class.getName(), new Intent().putExtra("data", new FilterUser()));
        extras.put(ProfileActivity.class.getName(), new Intent().putExtra("data", "[{\"key\":\"k\",\"value\":\"v\"}]"));
        extras.put(WebClient.class.getName(), new Intent().putExtra("data", server().getBaseUrl()).putExtra("name", "web"));
        extras.put(SimpleWebView.class.getName(), new Intent().putExtra("data", server().getBaseUrl()));
        extras.put(PictureShowActivity.class.getName(), new Intent().putExtra("data", new String[] {"a", "b"}).putExtra("index", 1));
        extras.put(PayOrderActivity.class.getName(), new Intent().putExtra("allprice", 30).putExtra("title", "VIP").putExtra("way", 1));
        extras.put(WordsActivity.class.getName(), new Intent().putExtra("data", "words"));
        extras.put(GiftWordsActivity.class.getName(), new Intent().putExtra("data", "words"));
        extras.put(PlayVoiceActivity.class.getName(), new Intent().putExtra("url", server().getBaseUrl() + "tong/file/v").putExtra("time", 3));
        extras.put(VideoPlayerActivity.class.getName(), new Intent().putExtra("path", server().getBaseUrl() + "tong/file/v"));
        // UserSpaceContainer takes "who" 8 together with a "user"; "who" 4 without a user is
        // opened separately after the loop.
        Bundle other = new Bundle();
        other.putInt("who", 8);
        other.putSerializable("user", me);
        extras.put(UserSpaceContainer.class.getName(), new Intent().putExtras(other));

        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> opened = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // Only names under the two app prefixes are opened; the last assertion expects exactly
            // two manifest entries to be skipped here.
            if (!info.name.startsWith("com.solnelix") && !info.name.startsWith("com.selrelio")) {
                continue;
            }
            // Screens with no entry in the map get a fresh empty Intent.
            Intent intent = extras.getOrDefault(info.name, new Intent());
            intent.setClassName(RuntimeEnvironment.getApplication(), info.name);
            Activity activity;
            try {
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                        Class.forName(info.name).asSubclass(Activity.class), intent).create();
                if (!screen.get().isFinishing()) { // as Android, a screen that finishes in onCreate goes no further
                    screen.start().postCreate(null).resume().visible();
                }
                activity = screen.get();
                // Drains tasks the screen posted while starting, so an exception they throw
                // surfaces inside this try and is reported under this activity's name.
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException e) {
                throw new AssertionError(info.name + " does not open", e);
            }
            opened.add(activity.getClass().getName());
        }
        // A floor on the count, so a short or empty activity list cannot pass.
        assertTrue(opened.size() > 60);
        Bundle mine = new Bundle();
        mine.putInt("who", 4);
        // setup() runs create through visible in one call; this screen is not added to opened.
        Robolectric.buildActivity(UserSpaceContainer.class, new Intent().putExtras(mine)).setup();
        // With, say, 70 declared activities, opened must hold exactly 68.
        assertEquals(activities.length - 2, opened.size());
    }
}
