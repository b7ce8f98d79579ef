/*
 * Lists share topics by name, wrapped in '#' marks. An entry whose id is -1 shows a "select a
 * type" prompt instead of a name. A null list shows no rows.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;

import java.util.List;

/**
 * 分享类型列表；id 为 -1 的一项是提示行
 */
public class TypeAdapter extends BaseAdapter {
    private final Context context;
    private List<SquareType> squareTypes;

    public TypeAdapter(Context context, List<SquareType> squareTypes) {
        this.context = context;
        this.squareTypes = squareTypes;
    }

    /**
     * Only swaps the list. The caller must call notifyDataSetChanged for the change to appear.
     */
    public void setSquareTypes(List<SquareType> squareTypes) {
        this.squareTypes = squareTypes;
    }

    @Override
    public int getCount() {
        return squareTypes == null ? 0 : squareTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return squareTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_share_type, null);
        }
        TextView name = convertView.findViewById(R.id.typeName);
        SquareType type = squareTypes.get(position);
        // The -1 id marks the prompt entry, so its name field is never shown.
        if (type.id == -1) {
            name.setText(R.string.select_share_type);
        } else {
            // For example, a topic named "Travel" shows as "#Travel#".
            name.setText("#" + type.name + "#");
        }
        return convertView;
    }
}
