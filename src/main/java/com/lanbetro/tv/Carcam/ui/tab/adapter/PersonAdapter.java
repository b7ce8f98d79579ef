/*
 * Shows a fixed menu for the personal page whose labels come from the personal_index string array,
 * one row per entry. Each row is freshly inflated, given its label, an icon chosen by its position
 * and a visible arrow, and has both dividers hidden.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanbetro.common.Carcam.R;

public class PersonAdapter extends BaseAdapter {
    private Context context;


    private String[] person_items;

    public PersonAdapter(Context context) {
        this.context = context;

        // Labels are read once, so the row count is the array length, and adding a menu entry
        // needs both an array item and a matching case below.
        person_items = context.getResources().getStringArray(R.array.personal_index);
    }

    @Override
    public int getCount() {

        return person_items.length;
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
        // convertView is not reused, so no icon or visibility from an earlier row can carry over.
        View view = View.inflate(context, R.layout.item_new_person_index_, null);

        //item布局的控件图标项
        ImageView icon_person_index = view.findViewById(R.id.icon_person_index);
        ImageView new_right_arrow = view.findViewById(R.id.new_right_arrow);

        LinearLayout bottomDivider = view.findViewById(R.id.fengge_bottom);
        LinearLayout topDivider = view.findViewById(R.id.fengge_top);

        //item布局的控件文本项
        TextView tv_person_index = view.findViewById(R.id.tv_person_index);
        tv_person_index.setText(person_items[position]);

        //给不同位置的item布局添加图标
        switch (position) {
            case 0:
                bottomDivider.setVisibility(View.GONE);
                topDivider.setVisibility(View.GONE);
                icon_person_index.setImageDrawable(context.getResources().getDrawable(R.drawable.about_question));
                new_right_arrow.setVisibility(View.VISIBLE);
                break;
            case 1:
                bottomDivider.setVisibility(View.GONE);
                topDivider.setVisibility(View.GONE);
                icon_person_index.setImageDrawable(context.getResources().getDrawable(R.drawable.about_mehome));
                new_right_arrow.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.GONE);

                break;
            case 2:
                bottomDivider.setVisibility(View.GONE);
                topDivider.setVisibility(View.GONE);
                icon_person_index.setImageDrawable(context.getResources().getDrawable(R.drawable.about_question));
                new_right_arrow.setVisibility(View.VISIBLE);
                break;
            case 3:
                bottomDivider.setVisibility(View.GONE);
                topDivider.setVisibility(View.GONE);
                icon_person_index.setImageDrawable(context.getResources().getDrawable(R.drawable.about_mehome));
                new_right_arrow.setVisibility(View.VISIBLE);
                break;
            case 4:
                bottomDivider.setVisibility(View.GONE);
                topDivider.setVisibility(View.GONE);
                icon_person_index.setImageDrawable(context.getResources().getDrawable(R.drawable.about_mehome));
                new_right_arrow.setVisibility(View.VISIBLE);
                break;
            case 5:
                bottomDivider.setVisibility(View.GONE);
                topDivider.setVisibility(View.GONE);
                icon_person_index.setImageDrawable(context.getResources().getDrawable(R.drawable.about_mehome));
                new_right_arrow.setVisibility(View.VISIBLE);

                break;

        }

        return view;
    }
}
