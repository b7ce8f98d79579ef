package com.lanbetro.tv.Carcam.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.ui.tab.adapter.PersonAdapter;
import com.lanbetro.tv.Carcam.ui.tab.tab3.adapter.GridViewLocalImageAdapterEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PersonAndPhotoGridTest {

    private static void show(Activity activity, AbsListView list) {
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int iconOf(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void personMenuShowsSixRowsWithIcons() {
        Activity context = Robolectric.setupActivity(Activity.class);
        ListView list = new ListView(context);
        list.setAdapter(new PersonAdapter(context));
        show(context, list);
        String[] titles = context.getResources().getStringArray(R.array.personal_index);
        assertEquals(6, list.getChildCount());
        for (int i = 0; i < 6; i++) {
            View row = list.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.tv_person_index)).getText().toString());
            assertEquals(i == 0 || i == 2 ? R.drawable.about_question : R.drawable.about_mehome, iconOf(row, R.id.icon_person_index));
            assertEquals(View.GONE, row.findViewById(R.id.fengge_top).getVisibility());
        }
    }

    @Test
    public void photoGridShowsDateSeparatorsAndPhotos() {
        Activity context = Robolectric.setupActivity(Activity.class);
        GridView grid = new GridView(context);
        MachineBitmap selected = new MachineBitmap("/sdcard/b.jpg", false, null);
        selected.setSelect(true);
        grid.setAdapter(new GridViewLocalImageAdapterEx(context, Arrays.asList(
                new MachineBitmap(null, true, "2017-03-05"), new MachineBitmap("/sdcard/a.jpg", false, null), selected,
                new MachineBitmap(null, true, "bad date"))));
        show(context, grid);

        View separator = grid.getChildAt(0);
        assertEquals("MarchMar", ((TextView) separator.findViewById(R.id.tv_data_sepate)).getText().toString());
        assertEquals("5 day", ((TextView) separator.findViewById(R.id.tv_rizi)).getText().toString());
        View photo = grid.getChildAt(1);
        assertEquals(View.GONE, photo.findViewById(R.id.tv_data_sepate).getVisibility());
        assertEquals(View.GONE, photo.findViewById(R.id.iv_gouzi).getVisibility());
        assertEquals(R.drawable.ic_play_sel, iconOf(photo, R.id.iv_local));
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.iv_gouzi).getVisibility());
        assertEquals("Error", ((TextView) grid.getChildAt(3).findViewById(R.id.tv_rizi)).getText().toString());
    }

    @Test
    public void monthAndDayComeFromEitherDateForm() {
        assertEquals("12", SomeUtils.getMonth("20171231235959"));
        assertEquals("31", SomeUtils.getRizi("2017-12-31"));
        assertNull(SomeUtils.getMonth("2017-13-01"));
        assertNull(SomeUtils.getRizi(null));
    }
}
