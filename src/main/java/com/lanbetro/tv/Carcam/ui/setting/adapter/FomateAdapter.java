/*
 * Shows one storage-format row per string from setData. Each row shows the string as its title and
 * an empty capacity field.
 */
package com.lanbetro.tv.Carcam.ui.setting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;

//存储设置：格式化
public class FomateAdapter extends BaseAdapter {
    private Context context;
    private String[] data;

    public FomateAdapter(Context context) {
        this.context = context;
    }

    /**
     * Must be called before the adapter is attached, because getCount reads data.length directly.
     */
    public void setData(String[] data) {
        this.data = data;
    }

    @Override
    public int getCount() {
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
        if (combinedView == null) {
            // A row is inflated only when there is no recycled view to reuse.
            combinedView = View.inflate(context, R.layout.item_tf_manager, null);
        }
        ((TextView) combinedView.findViewById(R.id.title)).setText(data[i]);
        ((TextView) combinedView.findViewById(R.id.capactiy)).setText("");
        return combinedView;
    }
}
