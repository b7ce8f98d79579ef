/*
 * Adapts a list of SquareData groups into rows. Each row shows a category name, a more button, and
 * a grid of that group's SquareEntity items through GridImageAdapter. Tapping a grid cell opens
 * the same detail or preview screens as activity_vlook_theme_list, under the same network and
 * bConnected check. The more button opens activity_vlook_theme_list for the group's typeName and
 * typeid.
 */
package com.lanbetro.tv.Carcam.ui.share.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.ui.preview.activity_gif_preview;
import com.lanbetro.tv.Carcam.ui.preview.activity_video_preview;
import com.lanbetro.tv.Carcam.ui.share.activity_vlook_detail;
import com.lanbetro.tv.Carcam.ui.share.activity_vlook_theme_list;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;

import java.util.List;

public class SquareAdapter extends BaseAdapter {

    /**
     * May be null, which getCount reports as zero rows; getView reads it by position with no
     * further null check.
     */
    private List<SquareData> squares;

    private Context context;

    public SquareAdapter(Context context, List<SquareData> squares) {
        this.squares = squares;
        this.context = context;
    }

    /**
     * Only swaps the reference; the caller must still call notifyDataSetChanged for the list to
     * redraw.
     */
    public void setSquares(List<SquareData> squares) {
        this.squares = squares;
    }

    @Override
    public int getCount() {
        return squares == null ? 0 : squares.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses a recycled row's ViewHolder when given one, then rebinds every part of the row, since
     * a recycled view may still hold another group's grid and listeners.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.square_item, null);
            holder.titleLy = convertView.findViewById(R.id.titleLy);
            holder.typeName = convertView.findViewById(R.id.typeName);
            holder.morebtn = convertView.findViewById(R.id.morebtn);
            holder.gv_video = convertView.findViewById(R.id.gv_video);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SquareData item = squares.get(position);
        holder.typeName.setText(item.typeName);
        // A fresh GridImageAdapter is built on every bind, so the grid always shows the entities
        // of this position's group.
        final GridImageAdapter adapter = new GridImageAdapter(context, item.squareEntities);

        holder.gv_video.setAdapter(adapter);

        holder.gv_video.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Looked up at click time from squares rather than from the bound item, so it
                // reflects whatever list the field holds when the cell is tapped.
                SquareEntity entity = squares.get(position).squareEntities.get(pos);
                if (NetUtil.hasNet(context)
                        && !Constant.CarRecordContant.bConnected) {
                    if (entity == null) {
                        return;
                    }
                    Data data = new Data();
                    data.setUrl(entity.getUrl());
                    data.setDesc(entity.getDesc());
                    data.setDate(entity.getTime());
                    data.setUser(entity.getUsername());
                    data.setName(entity.getName());
                    data.setIcon(entity.getUsericon());
                    data.setType(entity.getType());

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("item", data);
                    intent.putExtras(bundle);
                    // Image entries go to activity_vlook_detail with the SquareEntity under
                    // "object", started directly on context. Gif and video entries go to their
                    // previews with the Data under "item". Other types do nothing.
                    if (entity.getType().equalsIgnoreCase("image")) {
                        Intent intent2 = new Intent(context, activity_vlook_detail.class);
                        Bundle bundle1 = new Bundle();
                        bundle1.putSerializable("object", entity);
                        intent2.putExtras(bundle1);
                        context.startActivity(intent2);
                    } else if (entity.getType().equalsIgnoreCase("gif")) {
                        intent.setClass(context,
                                activity_gif_preview.class);
                        context.startActivity(intent);
                    } else if (entity.getType().equalsIgnoreCase("video")) {
                        intent.setClass(context,
                                activity_video_preview.class);
                        context.startActivity(intent);
                    }

                } else {
                    String strNet = context.getResources().getString(
                            R.string.you_not_have_internet);
                    Toast.makeText(context.getApplicationContext(), strNet,
                            Toast.LENGTH_SHORT).show();

                }

            }
        });

        // The typeid passed here becomes the "type" extra that activity_vlook_theme_list uses for
        // its requests and cache keys, and typeName becomes its title.
        holder.morebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SquareData item = squares.get(position);
                Intent intent = new Intent(context, activity_vlook_theme_list.class);
                intent.putExtra("name", item.typeName);
                intent.putExtra("type", item.typeid);
                context.startActivity(intent);
            }
        });


        return convertView;
    }


    /**
     * Holds the four views found once per inflated row and stored as that row's tag.
     */
    public class ViewHolder {
        RelativeLayout titleLy;
        TextView typeName;
        TextView morebtn;
        GridView gv_video;
    }
}
