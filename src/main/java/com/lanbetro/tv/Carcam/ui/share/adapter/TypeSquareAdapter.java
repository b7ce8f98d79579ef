/*
 * Shows shared entries as rows with an image, description, time and user name. The image loads
 * through the Universal Image Loader singleton, and the time text comes from DateUtil applied to
 * the entry's time value. The list can be swapped with setSquareEntities, and listType is fixed at
 * construction. A listType of 1 hides the user name, and any other value shows it.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 分享列表的行：图片、描述、时间；listType 为 1（我的分享）时不显示用户名
 */
public class TypeSquareAdapter extends BaseAdapter {
    private final Context context;
    private List<SquareEntity> squareEntities;
    private final int listType;

    public TypeSquareAdapter(Context context, List<SquareEntity> squareEntities, int listType) {
        this.context = context;
        this.squareEntities = squareEntities;
        this.listType = listType;
    }

    /**
     * Only swaps the list, which may be null (the list then shows no rows). The caller must call
     * notifyDataSetChanged to redraw.
     */
    public void setSquareEntities(List<SquareEntity> squareEntities) {
        this.squareEntities = squareEntities;
    }

    @Override
    public int getCount() {
        return squareEntities == null ? 0 : squareEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return squareEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row layout is inflated only when there is no recycled view to reuse.
            convertView = View.inflate(context, R.layout.item_type_square, null);
        }
        SquareEntity entity = squareEntities.get(position);
        ((TextView) convertView.findViewById(R.id.desc)).setText(entity.getDesc());
        ((TextView) convertView.findViewById(R.id.time)).setText(DateUtil.getTimeByLong(entity.getTime()));
        TextView user = convertView.findViewById(R.id.user_name);
        // The name is set even when it will be hidden, so every field of a recycled row is
        // overwritten.
        user.setText(entity.getUsername());
        // Visibility is set both ways on each call. A recycled row could otherwise keep a state
        // from another list type.
        user.setVisibility(listType == 1 ? View.GONE : View.VISIBLE);
        // The image request is made for every row, so a reused row loads its new entry's URL.
        ImageLoader.getInstance().displayImage(entity.getUrl(), (ImageView) convertView.findViewById(R.id.img));
        return convertView;
    }
}
