/*
 * Downloads a list of videos one after another over HTTP while a horizontal progress dialog shows
 * the running file and its percent. setVideoList and setFragmentCallback have to be called before
 * the dialog starts. onStart begins the first download, and the success or failure callback of
 * each download starts the next one, so only one request runs at a time. A shared index and a
 * dismissed flag tie the chain to the dialog's life: once it is dismissed, no new download is
 * started and no further success is reported.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 下载对话框：把每个视频的 mp4_url 依次下载到它的目标文件夹（同名文件），显示进度；
 * 每下完一个调用 OnDownLoadSuccess(文件名, 视频类型)，全部结束或取消后关闭并调用 OnDismiss。
 */
public class fragmentdialog_downloading extends DialogFragment {
    private final String TAG = "fragmentdialog_downloading";
    private final List<OnlineVideoBean> videoList = new ArrayList<OnlineVideoBean>();
    private FragmentCallback fragmentCallback;
    private ProgressDialog progressDialog;
    private final HttpUtils httpUtils = new HttpUtils();
    /** 正在下载的序号，-1 表示还没开始 */
    private int current = -1;
    private boolean dismissed;

    /**
     * Replaces any earlier list, and the order follows the set's iteration order; downloadNext
     * reads the list by index.
     */
    public void setVideoList(Set<OnlineVideoBean> videos) {
        videoList.clear();
        videoList.addAll(videos);
    }

    public void setFragmentCallback(FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.downloading);
        progressDialog.setMessage("");
        progressDialog.setMax(100);
        return progressDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the dialog becomes visible, and this check lets only the first
        // call start the chain.
        if (current < 0) {
            downloadNext();
        }
    }

    /** 下载下一个视频，全部完成后关闭对话框 */
    private void downloadNext() {
        // Ends the chain once the dialog is dismissed or detached, so a late callback does not
        // touch a closed dialog.
        if (dismissed || !isAdded()) {
            return;
        }
        current++;
        if (current >= videoList.size()) {
            // Allows dismissal even after the activity's state is saved, since the last callback
            // may arrive then.
            dismissAllowingStateLoss();
            return;
        }
        final OnlineVideoBean bean = videoList.get(current);
        progressDialog.setMessage((current + 1) + "/" + videoList.size() + "  " + bean.getFilename());
        progressDialog.setProgress(0);
        String target = new File(bean.getTargetDirectoryPath(), bean.getFilename()).getPath();
        httpUtils.download(bean.getMp4_url(), target, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                if (total > 0) {
                    // Uses long arithmetic, so 500,000 of 2,000,000 bytes gives 25; it is skipped
                    // when the total is unknown (0 or less).
                    progressDialog.setProgress((int) (current * 100 / total));
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                if (!dismissed && fragmentCallback != null) {
                    fragmentCallback.OnDownLoadSuccess(bean.getFilename(), bean.getVideoType());
                }
                downloadNext();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed file is logged and skipped with no success callback, and the rest still
                // download.
                Log.e(TAG, bean.getFilename() + " : " + msg);
                downloadNext();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dismissed = true;
        if (fragmentCallback != null) {
            fragmentCallback.OnDismiss();
            // Cleared so that OnDismiss fires only once.
            fragmentCallback = null;
        }
    }

    public interface FragmentCallback {
        void OnDownLoadSuccess(String targetName, String videotype);

        void OnDismiss();
    }
}
