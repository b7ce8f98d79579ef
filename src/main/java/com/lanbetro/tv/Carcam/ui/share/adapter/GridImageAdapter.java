/*
 * Shows a grid where each cell loads a shared entry's image from its URL through the Universal
 * Image Loader singleton. The entry list is fixed when the adapter is constructed.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 主题下的分享图片网格
 */
public class GridImageAdapter extends BaseAdapter {
    private final Context context;
    private final List<SquareEntity> squareEntities;

    public GridImageAdapter(Context context, List<SquareEntity> squareEntities) {
        this.context = context;
        this.squareEntities = squareEntities;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells, so the grid can be built before data arrives.
        return squareEntities == null ? 0 : squareEntities.size();
    }

    @Override
    public Object getItem(int position) {
        // Reads the list directly, so callers pass only positions below getCount.
        return squareEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A cell layout is inflated only when there is no recycled view to reuse.
            convertView = View.inflate(context, R.layout.item_grid_image, null);
        }
        ImageView img = convertView.findViewById(R.id.img);
        // The image is requested for every cell, reused cells included, so a recycled cell gets
        // the image for its new position.
        ImageLoader.getInstance().displayImage(squareEntities.get(position).getUrl(), img);
        return convertView;
    }
}
