/*
 * Pages through a DeviceInfo list. A new ImageView is built for each page the pager asks for and
 * removed when the pager drops that page.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 机型翻页：每页一张机型图标，icon_local 为 "drawable://" 资源或本地文件路径
 */
public class PagerAdapter extends android.support.v4.view.PagerAdapter {
    private final Context context;
    private final List<DeviceInfo> list;

    public PagerAdapter(Context context, List<DeviceInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so a reference comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String icon = list.get(position).get_icon_local();
        ImageLoader.getInstance().displayImage(icon.startsWith("drawable://") ? icon : "file://" + icon, image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
