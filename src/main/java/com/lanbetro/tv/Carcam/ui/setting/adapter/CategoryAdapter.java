/*
 * Feeds a list of label and value rows, where the labels come from setData and the values for the
 * first three rows come from three strings that the caller updates through setters. Until a setter
 * runs, each value shows the R.string.Gettin_info text loaded in the constructor. getView reuses
 * row views through a ViewHolder kept in each view's tag, and getCount needs setData to have been
 * called first.
 */
package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;

//存储设置
public class CategoryAdapter extends BaseAdapter {
    private Context context;
    private String[] data;
    private String gettin_info;
    /**
     * These initializers run before the constructor body, while gettin_info is still null, so the
     * three values hold null until the constructor assigns them.
     */
    private String image = gettin_info;
    private String common = gettin_info;
    private String alarm = gettin_info;

    public CategoryAdapter(Context context) {
        this.context = context;
        gettin_info = context.getResources().getString(R.string.Gettin_info);
        // Copies the loaded text into all three values, replacing the null left by their field
        // initializers.
        image = common = alarm = gettin_info;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCommon() {
        return common;
    }

    public void setCommon(String common) {
        this.common = common;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public String[] getData() {
        return data;
    }

    public void setData(String[] data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // The row count is the length of the label array, so this throws a NullPointerException if
        // setData has not run yet.
        return data.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View combinedView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Only a new row is inflated and has its child views looked up; a recycled row gets the
        // same holder back from its tag.
        if (combinedView == null) {
            viewHolder = new ViewHolder();
            combinedView = View.inflate(context, R.layout.item_tf_manager, null);
            viewHolder.title = combinedView
                    .findViewById(android.support.v4.R.id.title);
            viewHolder.content = combinedView
                    .findViewById(R.id.capactiy);
            viewHolder.arraw = combinedView.findViewById(R.id.right_arrow);
            // The arrow image is swapped for the offmap_del drawable once, when the row is
            // created, so every row shows it.
            viewHolder.arraw.setImageResource(R.drawable.offmap_del);
            combinedView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) combinedView.getTag();
        }
        viewHolder.title.setText(data[i]);
        // The position picks the value: 0 shows common, 1 alarm and 2 image. A null value shows
        // the literal text "Null", and positions past 2 get no value text set here.
        switch (i) {
            case 0:
                viewHolder.content.setText(common == null ? "Null" : common);
                break;
            case 1:
                viewHolder.content.setText(alarm == null ? "Null" : alarm);
                break;
            case 2:
                viewHolder.content.setText(image == null ? "Null" : image);
                break;
        }
        return combinedView;
    }

    public class ViewHolder {
        TextView title;
        TextView content;
        ImageView arraw;
    }
}
