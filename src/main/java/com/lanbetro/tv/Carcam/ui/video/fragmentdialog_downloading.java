package com.lanbetro.tv.Carcam.ui.video;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 下载对话框：把每个视频的 mp4_url 依次下载到它的目标文件夹（同名文件），显示进度；
 * 每下完一个调用 OnDownLoadSuccess(文件名, 视频类型)，全部结束或取消后关闭并调用 OnDismiss。
 */
public class fragmentdialog_downloading extends DialogFragment {
    private final String TAG = "fragmentdialog_downloading";
    private final List<OnlineVideoBean> videoList = new ArrayList<OnlineVideoBean>();
    private FragmentCallback fragmentCallback;
    private ProgressDialog progressDialog;
    private Subscription subscription;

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
        if (subscription != null) {
            return;
        }
        // 子线程下载，进度 {序号, 百分比} 回到主线程
        subscription = Observable.create(new Observable.OnSubscribe<int[]>() {
            @Override
            public void call(Subscriber<? super int[]> subscriber) {
                for (int i = 0; i < videoList.size() && !subscriber.isUnsubscribed(); i++) {
                    try {
                        download(i, videoList.get(i), subscriber);
                        subscriber.onNext(new int[]{i, 100});
                    } catch (Exception e) {
                        Log.e(TAG, videoList.get(i).getFilename() + " : " + e);
                    }
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<int[]>() {
            @Override
            public void onNext(int[] progress) {
                OnlineVideoBean bean = videoList.get(progress[0]);
                progressDialog.setMessage((progress[0] + 1) + "/" + videoList.size() + "  " + bean.getFilename());
                progressDialog.setProgress(progress[1]);
                if (progress[1] == 100 && fragmentCallback != null) {
                    fragmentCallback.OnDownLoadSuccess(bean.getFilename(), bean.getVideoType());
                }
            }

            @Override
            public void onCompleted() {
                dismissAllowingStateLoss();
            }

            @Override
            public void onError(Throwable e) {
                dismissAllowingStateLoss();
            }
        });
    }

    /** 下载到目标文件夹；没下完整的文件删掉 */
    private void download(int index, OnlineVideoBean bean, Subscriber<? super int[]> subscriber) throws Exception {
        File dir = new File(bean.getSetTargetFileDirectorPath());
        dir.mkdirs();
        File target = new File(dir, bean.getFilename());
        HttpURLConnection connection = (HttpURLConnection) new URL(bean.getMp4_url()).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            long total = connection.getContentLength();
            long done = 0;
            int lastPercent = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (subscriber.isUnsubscribed()) {
                        throw new Exception("cancelled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    int percent = total > 0 ? (int) (done * 99 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        subscriber.onNext(new int[]{index, percent});
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (total > 0 && done != total) {
                throw new Exception("incomplete " + done + "/" + total);
            }
        } catch (Exception e) {
            target.delete();
            throw e;
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (subscription != null) {
            subscription.unsubscribe();
        }
        if (fragmentCallback != null) {
            fragmentCallback.OnDismiss();
            fragmentCallback = null;
        }
    }

    public interface FragmentCallback {
        void OnDownLoadSuccess(String targetName, String videotype);

        void OnDismiss();
    }
}
