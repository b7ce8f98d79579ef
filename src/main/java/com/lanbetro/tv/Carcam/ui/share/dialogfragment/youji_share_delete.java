/*
 * Offers a two-item list dialog for one trip. The first item asks the map set through setAmap for
 * a screenshot, writes it as a PNG named after dataRaw into the app's external cache directory,
 * and opens a share chooser for it. The other item hands the stored position to the delete
 * callback. The setters must be called before the dialog is shown: sharing needs amap and dataRaw,
 * and deleting needs the callback.
 */
package com.lanbetro.tv.Carcam.ui.share.dialogfragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.amap.api.maps2d.AMap;
import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.ui.tab.adapter.LvGspAdapter;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 游记的分享/删除对话框：分享发出轨迹地图的截图，删除交给DeleteYoujiCallBack
 */
public class youji_share_delete extends DialogFragment {
    /**
     * Row index, handed back unchanged to the delete callback.
     */
    private int position;
    private LvGspAdapter.DeleteYoujiCallBack deleteYoujiCallBack;
    private AMap amap;
    private String dataRaw;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDeleteYoujiCallBack(LvGspAdapter.DeleteYoujiCallBack deleteYoujiCallBack) {
        this.deleteYoujiCallBack = deleteYoujiCallBack;
    }

    public void setAmap(AMap amap) {
        this.amap = amap;
    }

    /** 游记的原始数据键（开始时间戳），截图以它命名 */
    public void setDataRaw(String dataRaw) {
        this.dataRaw = dataRaw;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] items = {getString(R.string.youji_share), getString(R.string.youji_delete)};
        return new AlertDialog.Builder(getActivity()).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the share entry in items, and index 1, the only other entry, means
                // delete.
                if (which == 0) {
                    share();
                } else {
                    deleteYoujiCallBack.deleteCallBack(position);
                }
            }
        }).create();
    }

    private void share() {
        // Read before the asynchronous screenshot request, so the listener uses the activity that
        // started it.
        final Activity activity = getActivity();
        amap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
                try {
                    // The same dataRaw always gives the same file name, so sharing a trip again
                    // overwrites its earlier screenshot.
                    File file = new File(activity.getExternalCacheDir(), dataRaw + ".png");
                    FileOutputStream out = new FileOutputStream(file);
                    // The quality value is ignored for PNG, which is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/png");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.youji_share)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
