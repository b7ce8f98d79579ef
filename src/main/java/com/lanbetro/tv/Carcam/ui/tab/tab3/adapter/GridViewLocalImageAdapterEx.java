/*
 * Binds a list of MachineBitmap entries to grid cells. Each entry is either a date separator,
 * shown with a fixed drawable plus month and day labels, or a local image file that Picasso loads
 * at 200x200 with a check mark when the entry is selected. Cells are recycled through a ViewHolder
 * kept in the view tag, so every branch sets the visibility of the labels and the check mark
 * again.
 */
package com.lanbetro.tv.Carcam.ui.tab.tab3.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridViewLocalImageAdapterEx extends BaseAdapter {

	final private String TAG = "GridViewLocalImageAdapter";
	private Context context;
	/**
	 * getCount calls size() on this list, so whatever the constructor or setImageList stores must
	 * not be null.
	 */
	private List<MachineBitmap> imageList = new ArrayList<MachineBitmap>();

	public GridViewLocalImageAdapterEx(Context context, List<MachineBitmap> imageList) {
		super();
        this.context = context;
        this.imageList = imageList;
    }

    /**
     * Only swaps the reference; nothing here refreshes the grid, so cells change only when the
     * adapter is next redrawn.
     */
    public void setImageList(List<MachineBitmap> imageList) {
        this.imageList = imageList;
    }

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	/**
	 * Caches the four child views of a cell so findViewById runs once per inflated cell rather
	 * than on every bind.
	 */
	public class ViewHolderImage {
		ImageView iv,iv_gouzi;
		TextView tv_data_sepate,tv_rizi;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderImage holder;

		MachineBitmap bitmap = null;

		if (convertView == null) {

			holder = new ViewHolderImage();

			convertView = View.inflate(context, R.layout.fragment_local_image_gv_item, null);

			holder.tv_data_sepate = convertView.findViewById(R.id.tv_data_sepate);

			holder.iv = convertView.findViewById(R.id.iv_local);

			holder.iv_gouzi = convertView.findViewById(R.id.iv_gouzi);

			holder.tv_rizi = convertView.findViewById(R.id.tv_rizi);

			// The holder goes into the tag so that a recycled convertView can get its child views
			// back in the else branch.
			convertView.setTag(holder);

		} else {
			holder = (ViewHolderImage) convertView.getTag();
		}


        try {

            // An out-of-range position is logged and leaves bitmap null, so the image view keeps
            // whatever a recycled cell last showed.
            bitmap = imageList.get(position);
        } catch (Exception e) {
            Log.e(TAG, "imageList adapter is null" + e.toString());

        }

        try {

			if (bitmap!=null) {
				if (bitmap.isIfDataSepater()) {
                    Log.e(TAG, "sepater :" + position);
					holder.iv_gouzi.setVisibility(View.GONE);
					Picasso.with(context).load(R.drawable.date_seperate).into(holder.iv);
				}else {
                    Log.e(TAG, "image :" + position);
					Picasso.with(context).load(new File(bitmap.getFilePath())).resize(200,200).placeholder(R.drawable.ic_play_sel).into(holder.iv);
				}
			}


            // The separator branch builds the month label from the full month name plus its
            // abbreviation. Either label shows "Error" when SomeUtils cannot get a month or day
            // from the separator date.
            if (bitmap!=null&&bitmap.isIfDataSepater()) {
				holder.tv_data_sepate.setVisibility(View.VISIBLE);
				holder.tv_rizi.setVisibility(View.VISIBLE);
                String thisDate = bitmap.getDataSepaterDate();
                String month = SomeUtils.getMonth(thisDate);
                String rizi = SomeUtils.getRizi(thisDate);
                String monthText = month != null ? StringUtil.getMonthNameFromNumber(context, month) + StringUtil.getMonthSuoXieFromNumber(context, month) : "Error";
                holder.tv_data_sepate.setText(monthText);
                holder.tv_rizi.setText(rizi != null ? rizi + context.getResources().getString(R.string.day) : "Error");
				holder.iv_gouzi.setVisibility(View.GONE);
			}else {
				// Everything is hidden first because a recycled cell may have been a separator or
				// a selected image; the check mark is shown again only for a selected entry.
				holder.tv_data_sepate.setVisibility(View.GONE);
				holder.tv_rizi.setVisibility(View.GONE);
				holder.iv_gouzi.setVisibility(View.GONE);

				if (bitmap!=null) {
                        if (bitmap.isSelect()) {
                            holder.iv_gouzi.setVisibility(View.VISIBLE);
                        }else {
                            holder.iv_gouzi.setVisibility(View.GONE);
                        }
                }
			}

		} catch (Exception e) {
			// Any exception while binding is only logged, and the partly bound cell is still
			// returned.
			Log.e(TAG, e.toString());
		}

		return convertView;
	}

}
