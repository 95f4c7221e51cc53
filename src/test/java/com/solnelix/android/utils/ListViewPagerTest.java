package com.solnelix.android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Paging: page 1 loads by itself, the next page when the end shows, and an empty page stops it. */
@RunWith(RobolectricTestRunner.class)
public class ListViewPagerTest {

    @Test
    public void loadsPageOneByItselfAndStopsOnAnEmptyPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        List<Integer> asked = new ArrayList<>();
        new ListViewPager(activity, list, (page, finished) -> {
            asked.add(page);
            if (page == 1) {
                adapter.add("row 1");
                adapter.add("row 2");
            }
            finished.onFinished();
        });
        list.setAdapter(adapter);
        for (int i = 0; i < 5; i++) {
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(List.of(1, 2), asked);
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(2, list.getCount());
    }
}
