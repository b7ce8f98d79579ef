/*
 * Shows a two-row storage summary: the labels come from setData, and the values come from sum and
 * free, which show the R.string.Gettin_info text until the caller sets them. Rows are recycled
 * through a ViewHolder kept in each view's tag, and getCount needs setData to have run first.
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
public class SumAdapter extends BaseAdapter {
    private Context context;
    private String[] data;
    private String gettin_info;
    /**
     * These initializers run while gettin_info is still null, so sum and free stay null until the
     * constructor assigns the loaded text.
     */
    private String sum = gettin_info;
    private String free = gettin_info;

    public SumAdapter(Context context) {
        this.context = context;
        gettin_info = context.getResources().getString(R.string.Gettin_info);
        sum = free = gettin_info;
    }

    public String getSum() {
        return sum;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public String[] getData() {
        return data;
    }

    public void setData(String[] data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // The row count is the label array's length, so this throws a NullPointerException before
        // setData is called.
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
        // Only a new row is inflated and wired to a holder; a recycled row gets its holder back
        // from the tag.
        if (combinedView == null) {
            viewHolder = new ViewHolder();
            combinedView = View.inflate(context, R.layout.item_tf_manager, null);
            viewHolder.title = combinedView
                    .findViewById(android.support.v4.R.id.title);
            viewHolder.content = combinedView
                    .findViewById(R.id.capactiy);
            viewHolder.arraw = combinedView.findViewById(R.id.right_arrow);
            // INVISIBLE hides the arrow but keeps its space, so the value text keeps the same
            // place in the layout.
            viewHolder.arraw.setVisibility(View.INVISIBLE);
            combinedView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) combinedView.getTag();
        }
        viewHolder.title.setText(data[i]);
        // Row 0 shows sum and row 1 shows free. A null value shows the literal text "Null", and
        // later rows get no value text set here.
        switch (i) {
            case 0:
                viewHolder.content.setText(sum == null ? "Null" : sum);
                break;
            case 1:
                viewHolder.content.setText(free == null ? "Null" : free);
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
