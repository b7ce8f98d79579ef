/*
 * Checks the square tab of MainTabActivity against its own StandIns.web data, with one row per
 * share type and a grid of that type's shares. It checks that rows open the theme list or a detail
 * screen and that the grid reloads when the tab is shown again. A second test drives SwipeListView
 * with synthetic touches to check how far a row slides open and that a tap closes it.
 */
package com.lanbetro.tv.Carcam.ui.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.StandIns;
import com.lanbetro.tv.Carcam.ui.tab.MainTabActivity;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SquareListsTest {

    /** The launcher's square tab against the web stand-in: a row a share type with its first page of shares. */
    @Test
    public void squareTabShowsEachTypeWithItsSharesAndOpensMoreAndItems() throws Exception {
        // A fresh data folder with types 2 and 7; type 2 starts with no shares.
        File data = Files.createTempDirectory("web").toFile();
        Files.write(new File(data, "share_types").toPath(), "2,Street view\n7,Ring road\n".getBytes("UTF-8"));
        StandIns.web(data);
        // Tunnel is added after Bridge, so with newest first the grid holds Tunnel at 0 and Bridge
        // at 1.
        ShareScreensTest.addShare("u1", "7", "http://cdn.share.example/bridge.jpg", "Bridge");
        ShareScreensTest.addShare("u1", "7", "http://cdn.share.example/tunnel.jpg", "Tunnel");
        // The TCP service is bound before MainTabActivity is built.
        StandIns.bindTcpService(RuntimeEnvironment.getApplication());
        Activity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.tab_square).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ListView list = main.findViewById(R.id.lv_tab);
        // Waits for both rows and for the Ring road grid to hold both shares.
        StandIns.waitFor(() -> list.getChildCount() == 2 && grid(list, 1).getAdapter().getCount() == 2);
        assertEquals("Street view", ((TextView) list.getChildAt(0).findViewById(R.id.typeName)).getText().toString());
        assertEquals(0, grid(list, 0).getAdapter().getCount());

        View row = list.getChildAt(1);
        assertEquals("Ring road", ((TextView) row.findViewById(R.id.typeName)).getText().toString());
        row.findViewById(R.id.morebtn).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_vlook_theme_list.class.getName(), more.getComponent().getClassName());
        assertEquals("Ring road", more.getStringExtra("name"));
        assertEquals(7, more.getIntExtra("type", -1));
        // Grid position 1 is Bridge, the older of the two.
        grid(list, 1).performItemClick(null, 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(activity_vlook_detail.class.getName(), detail.getComponent().getClassName());
        assertEquals("Bridge", ((SquareEntity) detail.getSerializableExtra("object")).getDesc());

        // The new Street share only shows once the tab is left and clicked again, which must
        // reload type 2's grid to one item.
        ShareScreensTest.addShare("u1", "2", "http://cdn.share.example/street.jpg", "Street");
        main.findViewById(R.id.tab_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tab_square).performClick();
        StandIns.waitFor(() -> grid(list, 0).getAdapter().getCount() == 1);
    }

    private static GridView grid(ListView list, int row) {
        // Only rows currently laid out as children can be reached by index.
        return list.getChildAt(row).findViewById(R.id.gv_video);
    }

    @Test
    public void swipingRowLeftOpensItAndTapClosesIt() {
        Activity host = Robolectric.setupActivity(Activity.class);
        SwipeListView list = new SwipeListView(host);
        // Sets how far a row slides when opened, 100 px, which the scrollX checks below expect.
        list.setRightViewWidth(100);
        list.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(1);
        // The vertical middle of row 1 keeps every touch on that row.
        float y = row.getTop() + row.getHeight() / 2f;

        for (int i = 0; i < 2; i++) {// opens it, then drags the open row on past half and keeps it open
            // Down at x 300, a 100 px move left with 6 px of vertical drift, then up at 150; each
            // pass must leave scrollX at 100, the right view's width.
            touch(list, MotionEvent.ACTION_DOWN, 300, y);
            touch(list, MotionEvent.ACTION_MOVE, 200, y + 6);
            touch(list, MotionEvent.ACTION_UP, 150, y + 6);
            // Half a second of looper time lets the slide finish before scrollX is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(100, row.getScrollX());
        }

        // A tap with no move on the open row must slide it back to 0.
        touch(list, MotionEvent.ACTION_DOWN, 10, y);
        touch(list, MotionEvent.ACTION_UP, 10, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, row.getScrollX());
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, with metaState 0; the event is recycled
        // after dispatch since it came from the pool.
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }
}
