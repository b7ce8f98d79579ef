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
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareAdapter;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareData;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SquareListsTest {

    @Test
    public void squareRowShowsThemeGridAndOpensMoreAndItems() {
        SquareEntity photo = new SquareEntity();
        photo.setType("image");
        photo.setDesc("Bridge");
        SquareData theme = new SquareData();
        theme.typeName = "Ring road";
        theme.typeid = 7;
        theme.squareEntities = Arrays.asList(photo, photo);
        Activity host = Robolectric.setupActivity(Activity.class);
        ListView list = new ListView(host);
        list.setAdapter(new SquareAdapter(host, Arrays.asList(theme)));
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();

        View row = list.getChildAt(0);
        assertEquals("Ring road", ((TextView) row.findViewById(R.id.typeName)).getText().toString());
        GridView grid = row.findViewById(R.id.gv_video);
        assertEquals(2, grid.getAdapter().getCount());
        row.findViewById(R.id.morebtn).performClick();
        Intent more = shadowOf(host).getNextStartedActivity();
        assertEquals(activity_vlook_theme_list.class.getName(), more.getComponent().getClassName());
        assertEquals("Ring road", more.getStringExtra("name"));
        assertEquals(7, more.getIntExtra("type", -1));
        grid.performItemClick(null, 1, 1);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(activity_vlook_detail.class.getName(), detail.getComponent().getClassName());
        assertEquals("Bridge", ((SquareEntity) detail.getSerializableExtra("object")).getDesc());
    }

    @Test
    public void swipingRowLeftOpensItAndTapClosesIt() {
        Activity host = Robolectric.setupActivity(Activity.class);
        SwipeListView list = new SwipeListView(host);
        list.setRightViewWidth(100);
        list.setAdapter(new ArrayAdapter<>(host, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        host.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;

        touch(list, MotionEvent.ACTION_DOWN, 300, y);
        touch(list, MotionEvent.ACTION_MOVE, 200, y + 6);
        touch(list, MotionEvent.ACTION_UP, 150, y + 6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(100, row.getScrollX());

        touch(list, MotionEvent.ACTION_DOWN, 10, y);
        touch(list, MotionEvent.ACTION_UP, 10, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(0, row.getScrollX());
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(ev);
        ev.recycle();
    }
}
