/*
 * Builds one grid from phone photos and downloaded videos. loadMedia gathers matching files from
 * the image folder and five video folders, sorts them newest first by the date text in their
 * names, and refills mediaList with a header row before each new day. mediaList is shared with the
 * grid adapter and only cleared and refilled in place, so notifyDataSetChanged is enough to show a
 * reload. An RxBus subscription on "TabMedia" reloads after a video download, and onDestroy drops
 * it.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.RxBus;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.base.KJFragment;
import com.lanbetro.tv.Carcam.framework.presenter.model.MachineBitmap;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.ui.share.ShareActivity;
import com.lanbetro.tv.Carcam.ui.tab.tab3.adapter.GridViewLocalImageAdapterEx;
import com.lanbetro.tv.Carcam.ui.video.VideoBrowseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

/**
 * 媒体页：手机上的照片与从行车记录仪下载的视频，按文件名中的时间从新到旧，每天前面一个日期格；
 * 点照片去分享，按钮打开记录仪里的视频。收到 RxBus "TabMedia" 的 "VideoDownloadComplete" 时重新列出
 */
public class TabMedia extends KJFragment {
    @BindView(id = R.id.gv_media)
    private GridView gridView;
    @BindView(id = R.id.btn_machine_video)
    private Button btn_machine_video;

    /**
     * Final and shared with the adapter. It is only cleared and refilled, never replaced, so the
     * adapter always reads the current rows.
     */
    private final List<MachineBitmap> mediaList = new ArrayList<MachineBitmap>();
    private GridViewLocalImageAdapterEx adapter;
    private Observable<Object> downloadObservable;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_media, container, false);
    }

    @Override
    protected void initData() {
        adapter = new GridViewLocalImageAdapterEx(getActivity(), mediaList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MachineBitmap item = mediaList.get(position);
                // Header rows and videos are skipped, so only a real .jpg row opens the share
                // screen.
                if (!item.isIfDataSepater() && item.getFilePath().toLowerCase().endsWith(".jpg")) {
                    startActivity(new Intent(getActivity(), ShareActivity.class).putExtra("path", item.getFilePath()));
                }
            }
        });
        // The fragment itself listens, and its onClick does not check which view was tapped.
        btn_machine_video.setOnClickListener(this);
        downloadObservable = RxBus.get().register("TabMedia");
        downloadObservable.subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Any other message on this channel is ignored.
                if ("VideoDownloadComplete".equals(o)) {
                    loadMedia();
                }
            }
        });
        // The first fill runs after the subscription, so a download finishing later still triggers
        // a reload.
        loadMedia();
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(getActivity(), VideoBrowseActivity.class));
    }

    @Override
    public void onDestroy() {
        RxBus.get().unregister("TabMedia", downloadObservable);
        super.onDestroy();
    }

    private void loadMedia() {
        List<File> files = new ArrayList<File>();
        addFiles(files, AlbumMatchingDataHelper.getImageFolder(), ".jpg");
        // All five recording folders are scanned. A folder that does not exist adds nothing.
        String[] videoFolders = {Constant.z_constant.Mp4_New_Loop_path, Constant.z_constant.Mp4_New_Gesture_path,
                Constant.z_constant.Mp4_New_Exception_path, Constant.z_constant.Mp4_New_Monitor_path,
                Constant.z_constant.Mp4_New_SecondaryCarmera_path};
        for (String folder : videoFolders) {
            addFiles(files, new File(folder), ".mp4");
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b to a gives descending order, newest first, as long as all date
                // strings share one fixed-width format.
                return StringUtil.getDateFromImagePath(b.getName()).compareTo(StringUtil.getDateFromImagePath(a.getName()));
            }
        });
        mediaList.clear();
        String day = null;
        for (File file : files) {
            String date = StringUtil.getDateFromImagePath(file.getName());
            // The first eight characters are the day part, which addFiles has checked are digits.
            // Because day starts as null, the first file always gets a header. Because the files
            // are sorted, each day gets a single header.
            if (!date.substring(0, 8).equals(day)) {
                day = date.substring(0, 8);
                // The header carries the full date text of that day's newest file.
                mediaList.add(new MachineBitmap(null, true, date));
            }
            mediaList.add(new MachineBitmap(file.getPath(), false, null));
        }
        adapter.notifyDataSetChanged();
    }

    /** 目录下以 suffix 结尾（不分大小写）、名字以时间 yyyyMMdd 开头的文件 */
    private static void addFiles(List<File> files, File folder, String suffix) {
        // listFiles returns null for a folder that is missing or cannot be read, and that case is
        // treated as empty.
        File[] list = folder.listFiles();
        if (list == null) {
            return;
        }
        for (File file : list) {
            String name = file.getName();
            // The date text must begin with eight digits, so loadMedia can take substring(0, 8)
            // without failing.
            if (name.toLowerCase().endsWith(suffix) && StringUtil.getDateFromImagePath(name).matches("\\d{8}.*")) {
                files.add(file);
            }
        }
    }
}
