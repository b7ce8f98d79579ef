/*
 * Picks a drawable from the connected device's model name and sets it on the given ImageView.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.content.Context;
import android.widget.ImageView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;

/**
 * 已连接机型的图片
 */
public class ModelImageLoad {

    /** 按 TCPCommService.ProductModel 显示对应机型的图片，未知机型显示 MC1 */
    public static void loadModelImage(Context context, ImageView image) {
        // Lower-cased so the checks below match any case. The checks run in order and the first
        // substring found wins: "MK4-PRO" becomes "mk4-pro" and gets mc4. A name matching none of
        // them keeps mc1.
        String model = TCPCommService.ProductModel.toLowerCase();
        int res = R.drawable.mc1;
        if (model.contains("mc3")) {
            res = R.drawable.mc3;
        } else if (model.contains("mc4") || model.contains("mk4")) {
            res = R.drawable.mc4;
        } else if (model.contains("mc5")) {
            res = R.drawable.mc5;
        } else if (model.contains("mc6")) {
            res = R.drawable.mc6;
        } else if (model.contains("me1")) {
            res = R.drawable.me1;
        } else if (model.contains("md2")) {
            res = R.drawable.md2;
        } else if (model.contains("mk2")) {
            res = R.drawable.mk2;
        }
        image.setImageResource(res);
    }
}
