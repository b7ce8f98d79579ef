/*
 * Binds a list of OnlineVideoBean items to grid cells. Each cell shows a 200×200 cover loaded with
 * Picasso, a resolution label and a time label, both taken from the filename, and a selection
 * mark. The mark appears only in multi-select mode. Whether it shows as selected depends on
 * whether the bean is in one of the shared VLCApplication selection sets, and the type value picks
 * which set. The setters only store values, and nothing in this class redraws the grid when they
 * change.
 */
package com.lanbetro.tv.Carcam.ui.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.videolan.libvlc.VLCApplication;

public class GridViewLoopVideoAdapter extends BaseAdapter {
    private List<OnlineVideoBean> list;
    private Context ctx;
    private boolean MultiSelectMode = false;
    /**
     * Picks the VLCApplication set that decides the mark: 0 to 4 map to the loop, related,
     * exception, monitor and secondary sets, and any other value leaves every mark unselected.
     */
    private int type;

    public GridViewLoopVideoAdapter(Context ctx) {
        this.ctx = ctx;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setMultiSelectMode(boolean multiSelectMode) {
        MultiSelectMode = multiSelectMode;
    }

    public void setList(List<OnlineVideoBean> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the grid asks for no views before setList is called.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflated views carry their ViewHolder as a tag, so recycled cells skip the findViewById
        // lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(ctx, R.layout.item_online_loop_video, null);

            holder.cover = convertView.findViewById(R.id.cover);
            holder.tv_resolution = convertView.findViewById(R.id.tv_resolution);
            holder.gouzi = convertView.findViewById(R.id.gouzi);
            holder.tv_time = convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        OnlineVideoBean bean = list.get(position);
        // Matching ignores case and checks 720p before 1440p, and a filename with neither tag is
        // labelled 1080p.
        if (bean.getFilename().toLowerCase().contains("720p")) {
            holder.tv_resolution.setText("720p");
        } else if (bean.getFilename().toLowerCase().contains("1440p")) {
            holder.tv_resolution.setText("1440p");
        } else {
            holder.tv_resolution.setText("1080p");
        }

        Picasso.with(ctx).load(bean.getCover_url()).resize(200,200).into(holder.cover);

        if (SomeUtils.isZh(ctx)) {
            // The first 14 characters of the filename are parsed as the timestamp, so a shorter
            // filename throws here; the language check changes only the output pattern.
            holder.tv_time.setText(DateUtil.toNewDateEx(bean.getFilename().substring(0, 14), "MM-dd HH:mm"));
        } else {
            holder.tv_time.setText(DateUtil.toNewDateEx(bean.getFilename().substring(0, 14), "MM/dd HH:mm"));
        }

        if(MultiSelectMode){
            holder.gouzi.setVisibility(View.VISIBLE);
            boolean isChecked = false;
            switch (type){
                case 0: //循环录像
                    isChecked = VLCApplication.OnlineLoopSelectedSet.contains(bean);
                    break;
                case 1: //相关视频
                    isChecked = VLCApplication.OnlineRelateSelectedSet.contains(bean);
                    break;
                case 2: //异常
                    isChecked = VLCApplication.OnlineExceptionSelectedSet.contains(bean);
                    break;
                case 3:
                    isChecked = VLCApplication.OnlineMonitorSelectedSet.contains(bean);
                    break;
                case 4: //副屏
                    isChecked = VLCApplication.OnlineSecondarySelectedSet.contains(bean);
                    break;
            }

            if (isChecked) Picasso.with(ctx).load(R.drawable.multi_selected_gouzi).into(holder.gouzi);
            else Picasso.with(ctx).load(R.drawable.multi_unselected_gouzi).into(holder.gouzi);
        }else {
            // INVISIBLE rather than GONE keeps the mark's space, so the cell layout is the same in
            // both modes.
            holder.gouzi.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView cover;
        TextView tv_resolution;
        ImageView gouzi;
        TextView tv_time;
    }
}
