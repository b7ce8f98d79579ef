/*
 * Lists the videos stored on a connected recorder, fetched over HTTP from VLCApplication's ip, on
 * pager pages: loop (0), relate (1), exception (2), monitoring (3) and, after a "have_back_video"
 * BusEvent, a secondary camera page (4). Parsers fill the *Temp lists from the device's JSON and
 * post handler messages, and the handler copies each Temp list into the list its adapter shows and
 * toggles the empty tip. A tap either opens the player or, in multi-select mode, toggles the bean
 * in VLCApplication's shared selected sets, which DownloadVideo merges into one download. An
 * OnlineVideoBean received on EventBus is kept until the next onResume and then downloaded alone.
 * After each downloaded file DeleteCarcamMediaFile is called on the bound service, selection is
 * reset and every list is reloaded, with GPS files fetched and parsed alongside.
 */
package com.lanbetro.tv.Carcam.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.RxBus;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.ToastUtil;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.tab.adapter.ViewPagerAdapter;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.lanbetro.tv.Carcam.ui.video.adapter.GridViewLoopVideoAdapter;
import com.lanbetro.tv.Carcam.ui.video.adapter.OnlineVideoBean;
import com.lanbetro.tv.Carcam.ui.view.dialog.ProgressDialg;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.videolan.libvlc.VLCApplication;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Every switch on vp_video.getCurrentItem() relies on the page order built in initViews, and index
 * 4 is only valid after MESSAGE_SHOW_SECONDCAMERA has added the fifth page.
 */
public class VideoBrowseActivity extends Activity implements View.OnClickListener {

    private final String TAG = "VideoBrowseActivity";

    private ViewPager  		vp_video;
    /**
     * Maps a pager index to its tab label. ReFreshTvTitle colours whichever key equals the current
     * page, and key 4 is only added when the secondary camera page is built.
     */
    private HashMap<Integer,TextView> tv_titles = new HashMap<Integer,TextView>();
    /**
     * One LayoutParams object shared by the cursor: setCursorMargin changes only its left margin
     * and reapplies it, so the width and height set in initViews are kept.
     */
    private LinearLayout.LayoutParams lp;
    private ImageView backArrow;
    private TextView tv_second_camera;        //后视镜标题
    private TextView tv_change_mode;

    private ProgressDialg progressDialg;

    /**
     * Pull-to-refresh wrappers, one per page. A pull runs MXrefreshViewListener.onRefresh, and the
     * matching MESSAGE_*_STOPREFRESH ends the spinner. XrefreshSecondaryCamera stays null until
     * the fifth page is built.
     */
    private XRefreshView XrefreshLoop;
    private XRefreshView XrefreshRelate;
    private XRefreshView XrefreshException;
    private XRefreshView XrefreshMonitor;
    private XRefreshView XrefreshSecondaryCamera;

    /**
     * Empty-state tips, shown when a page's visible list has no items and hidden otherwise.
     */
    private RelativeLayout noXrefreshLoop;
    private RelativeLayout noXrefreshRelate;
    private RelativeLayout noXrefreshException;
    private RelativeLayout noXrefreshMonitor;
    private RelativeLayout noXrefreshSecondary;
    private ArrayList<View> mViewsViewPager;
    /**
     * True while the user is picking videos: taps toggle selection instead of playing, the back
     * arrow starts the download, and pull-to-refresh is blocked on the first four pages.
     */
    private boolean MultiSelectMode = false;

    /**
     * Created in onCreate with types 0 to 4 matching the page indices. Each is given its page's
     * visible list, never the Temp one.
     */
    private GridViewLoopVideoAdapter gridViewLoopAdapter;
    private GridViewLoopVideoAdapter gridViewRelateAdapter;
    private GridViewLoopVideoAdapter gridViewExceptionAdapter;
    private GridViewLoopVideoAdapter gridViewMonitorAdapter;
    private GridViewLoopVideoAdapter gridViewSecondaryCameraAdapter;

    private MGridViewOnItemClickListener mGridViewOnItemClickListener;
    private MXrefreshViewListener mXrefreshViewListener;

    GridView gv_loop;
    GridView gv_relate;
    GridView gv_exception;
    GridView gv_monitoring;


    /**
     * Each page has two lists: the parser clears and fills the Temp one, and the handler later
     * copies it into the plain one, which the adapter and the click listener index by position.
     * Loop and monitoring items both come from one commonvideolist reply, split by file name.
     */
    private List<OnlineVideoBean> OnlineLoopList = new ArrayList<OnlineVideoBean>();
    private List<OnlineVideoBean> OnlineLoopListTemp = new ArrayList<OnlineVideoBean>();
    private List<OnlineVideoBean> OnlineMonitorList = new ArrayList<OnlineVideoBean>();
    private List<OnlineVideoBean> OnlineMonitorListTemp = new ArrayList<OnlineVideoBean>();


    /**
     * Relate and exception items both come from one alarmvideolist reply, split by each item's
     * trigger field.
     */
    private List<OnlineVideoBean> OnlineRelateList = new ArrayList<OnlineVideoBean>();
    private List<OnlineVideoBean> OnlineRelateListTemp = new ArrayList<OnlineVideoBean>();


    private List<OnlineVideoBean> OnlineExceptionList = new ArrayList<OnlineVideoBean>();
    private List<OnlineVideoBean> OnlineExceptionListTemp = new ArrayList<OnlineVideoBean>();

    /**
     * Fed by backcommonvideolist. The visible list is only bound to an adapter once the fifth page
     * exists.
     */
    private List<OnlineVideoBean> OnlineSecondaryList = new ArrayList<OnlineVideoBean>();
    private List<OnlineVideoBean> OnlineSecondaryListTemp = new ArrayList<OnlineVideoBean>();


    private RelativeLayout container_navi_secondCamera ;
    /**
     * Left margins, in pixels, of the cursor under each of the first four tabs, computed once in
     * initViews.
     */
    int relate_left, exception_left, monitor_left, loop_left;
    private View cursor;

    /**
     * Message codes for handler. They only need to be distinct; a code the switch does not list
     * falls through to default and does nothing.
     */
    private final int MESSAGE_REFRESH_LOOP_VIDEO = 1;
    private final int MESSAGE_REFRESH_RELATE_VIDEO = 2;
    private final int MESSAGE_REFRESH_EXCEPTION_VIDEO = 3;
    private final int MESSAGE_REFRESH_MONITORING_VIDEO = 4;
    private final int MESSAGE_REFRESH_RESET_MULTISELECT = 5;
    private final int MESSAGE_LOOP_STOPREFRESH = 6;
    private final int MESSAGE_RELATE_STOPREFRESH = 7;
    private final int MESSAGE_SHOW_SECONDCAMERA = 8;                          //显示后视镜
    private final int MESSAGE_SHOW_SECONDCAMERA_REFRESH = 12;   //刷新后视镜数据
    private final int MESSAGE_SECONDCAMERA_STOPREFRESH = 13;

    private final int MESSAGE_INTERNET_ERROR = 10;
    private final int MESSAGE_RETURN_DOWNLOAD_VIDEO = 11;

    private PreferencesUtil preferencesUtil;
    private NotesDataHelper notesDB;
    protected TCPService tcpService;

    /**
     * Bean received through onEventMainThread(OnlineVideoBean). onResume turns it into one
     * MESSAGE_RETURN_DOWNLOAD_VIDEO and sets the field back to null, so later resumes do not
     * repeat the download.
     */
    OnlineVideoBean bean = null;

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so its messages run on the main looper and the visible lists, adapters and views are updated
     * there.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Copies the freshly parsed Temp list into the adapter's list and redraws. The tip
                // follows the count: 0 items gives VISIBLE and 3 items gives GONE. The same
                // pattern repeats for the other pages below.
                case MESSAGE_REFRESH_LOOP_VIDEO:
                    OnlineLoopList.clear();
                    OnlineLoopList.addAll(OnlineLoopListTemp);
                    gridViewLoopAdapter.setList(OnlineLoopList);
                    gridViewLoopAdapter.notifyDataSetChanged();

                    if (OnlineLoopList!=null && OnlineLoopList.size()>0)
                    {
                        noXrefreshLoop.setVisibility(View.GONE);
                    }else
                    {
                        noXrefreshLoop.setVisibility(View.VISIBLE);
                    }

                    break;
                case MESSAGE_REFRESH_RELATE_VIDEO:
                    OnlineRelateList.clear();
                    OnlineRelateList.addAll(OnlineRelateListTemp);
                    gridViewRelateAdapter.setList(OnlineRelateList);
                    gridViewRelateAdapter.notifyDataSetChanged();

                    if (OnlineRelateList!=null && OnlineRelateList.size()>0)
                    {
                        noXrefreshRelate.setVisibility(View.GONE);
                    }else
                    {
                        noXrefreshRelate.setVisibility(View.VISIBLE);
                    }
                    break;
                // After a successful full reload this message closes the loading dialog. A pull on
                // page 1 or 2 also reaches it, and the isShowing check makes that harmless.
                case MESSAGE_REFRESH_EXCEPTION_VIDEO:
                    OnlineExceptionList.clear();
                    OnlineExceptionList.addAll(OnlineExceptionListTemp);
                    gridViewExceptionAdapter.setList(OnlineExceptionList);
                    gridViewExceptionAdapter.notifyDataSetChanged();
                    if (progressDialg!=null && progressDialg.isShowing())
                    {
                        progressDialg.dismiss();
                    }

                    if (OnlineExceptionList!=null && OnlineExceptionList.size()>0)
                    {
                        noXrefreshException.setVisibility(View.GONE);
                    }else
                    {
                        noXrefreshException.setVisibility(View.VISIBLE);
                    }
                    break;
                case MESSAGE_REFRESH_MONITORING_VIDEO:
                    OnlineMonitorList.clear();
                    OnlineMonitorList.addAll(OnlineMonitorListTemp);
                    gridViewMonitorAdapter.setList(OnlineMonitorList);
                    gridViewMonitorAdapter.notifyDataSetChanged();

                    if (OnlineMonitorList!=null && OnlineMonitorList.size()>0)
                    {
                        noXrefreshMonitor.setVisibility(View.GONE);
                    }else
                    {
                        noXrefreshMonitor.setVisibility(View.VISIBLE);
                    }
                    break;
                // Sent from a download dialog's OnDismiss. It leaves multi-select, empties the
                // selections and then reloads every list from the device, which shows the loading
                // dialog again.
                case MESSAGE_REFRESH_RESET_MULTISELECT:            //重设多选状态
                    ResetMultiSelect();
                    GetMachineVideoList();
                    break;
                // One commonvideolist request feeds both the loop and monitoring pages, so both
                // spinners stop together.
                case MESSAGE_LOOP_STOPREFRESH:
                    XrefreshLoop.stopRefresh();
                    XrefreshMonitor.stopRefresh();
                    break;
                // One alarmvideolist request feeds both the relate and exception pages, so both
                // spinners stop together.
                case MESSAGE_RELATE_STOPREFRESH:
                    XrefreshRelate.stopRefresh();
                    XrefreshException.stopRefresh();
                    break;
                // Builds the fifth page. It registers the tab label under key 4, inflates the
                // layout and wires the shared refresh and click listeners. It then fills
                // OnlineSecondaryList from whatever the parser already left in the Temp list.
                // Finally it sets a new ViewPagerAdapter so the pager picks up the longer
                // mViewsViewPager.
                case MESSAGE_SHOW_SECONDCAMERA:                     //4444-后视镜的
                    container_navi_secondCamera.setVisibility(View.VISIBLE);
                    tv_titles.put(4,tv_second_camera);
                    View mOnlineSecondCameraView = View.inflate(VideoBrowseActivity.this, R.layout.item_online_secondaraycamera,null);
                    noXrefreshSecondary = mOnlineSecondCameraView.findViewById(R.id.gv_secondary_no_tip);
                    XrefreshSecondaryCamera = mOnlineSecondCameraView.findViewById(R.id.XrefreshSecondaryCamera);
                    XrefreshSecondaryCamera.setXRefreshViewListener(mXrefreshViewListener);
                    mViewsViewPager.add(mOnlineSecondCameraView);                                     //把后视镜的添加进来
                    GridView gv_SecondCamera = mOnlineSecondCameraView.findViewById(R.id.gv_secondary_camera);
                    gv_SecondCamera.setOnItemClickListener(mGridViewOnItemClickListener);
                    if (OnlineSecondaryList==null)
                    {
                        OnlineSecondaryList = new ArrayList<OnlineVideoBean>();
                    }
                    OnlineSecondaryList.clear();
                    OnlineSecondaryList.addAll(OnlineSecondaryListTemp);
                    if (OnlineSecondaryList!=null && OnlineSecondaryList.size()>0)
                    {
                        noXrefreshSecondary.setVisibility(View.GONE);
                    }else
                    {
                        noXrefreshSecondary.setVisibility(View.VISIBLE);
                    }
                    // The adapter holds OnlineSecondaryList itself, so
                    // MESSAGE_SHOW_SECONDCAMERA_REFRESH only needs to refill that list and notify.
                    gridViewSecondaryCameraAdapter.setList(OnlineSecondaryList);
                    gv_SecondCamera.setAdapter(gridViewSecondaryCameraAdapter);
                    vp_video.setAdapter(new ViewPagerAdapter(mViewsViewPager));

                    break;
                case MESSAGE_SHOW_SECONDCAMERA_REFRESH:                     //4444-后视镜的
                    // Refreshes the page that MESSAGE_SHOW_SECONDCAMERA put in the pager. Before
                    // that page exists the list waits in OnlineSecondaryListTemp for it.
                    if (noXrefreshSecondary==null)
                    {
                        break;
                    }
                    OnlineSecondaryList.clear();
                    OnlineSecondaryList.addAll(OnlineSecondaryListTemp);
                    if (OnlineSecondaryList!=null && OnlineSecondaryList.size()>0)
                    {
                        noXrefreshSecondary.setVisibility(View.GONE);
                    }else
                    {
                        noXrefreshSecondary.setVisibility(View.VISIBLE);
                    }
                    gridViewSecondaryCameraAdapter.notifyDataSetChanged();

                    break;
                case MESSAGE_SECONDCAMERA_STOPREFRESH:
                    XrefreshSecondaryCamera.stopRefresh();
                    break;
                // Posted when a step of the chained reload in GetMachineVideoList fails. It does
                // nothing once the activity is finishing or destroyed, and otherwise closes the
                // loading dialog. Lists not yet refreshed keep their earlier items.
                case MESSAGE_INTERNET_ERROR:
                    if (isFinishing())
                    {
                        return;
                    }
                    try {
                        // isDestroyed exists only from API 17, which explains both the version
                        // check and the caught NoSuchMethodError.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (isDestroyed())
                                return;
                        }
                    } catch (NoSuchMethodError e) {
                        // do nothing
                    }


                    if (progressDialg!=null)
                    {
                        progressDialg.dismiss();
                    }

                    break;
                // Carries the bean stashed by onResume. Its tag, set in PlayOnlineVideo from the
                // page it was opened on, picks the category for a single download. The local bean
                // shadows the field, which onResume has already nulled.
                case MESSAGE_RETURN_DOWNLOAD_VIDEO:
                    Bundle data = msg.getData();
                    OnlineVideoBean bean = (OnlineVideoBean) data.getSerializable("bean");
                    int tag = bean.getTag();
                    DownloadVideoOnActiviyResult(tag,bean);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("zwh","oncreate");
        setContentView(R.layout.activity_video_browse);
        notesDB = new NotesDataHelper(this);
        // Registered before the BusEvent posted at the end of onCreate and unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
        preferencesUtil = new PreferencesUtil(this);
        BindService();
        mGridViewOnItemClickListener = new MGridViewOnItemClickListener();
        mXrefreshViewListener = new MXrefreshViewListener();

        // The adapters must exist before initViews, which attaches them to the grids.
        gridViewLoopAdapter = new GridViewLoopVideoAdapter(this);
        gridViewRelateAdapter = new GridViewLoopVideoAdapter(this);
        gridViewExceptionAdapter = new GridViewLoopVideoAdapter(this);
        gridViewMonitorAdapter = new GridViewLoopVideoAdapter(this);
        gridViewSecondaryCameraAdapter = new GridViewLoopVideoAdapter(this);


        gridViewLoopAdapter.setType(0);
        gridViewRelateAdapter.setType(1);
        gridViewExceptionAdapter.setType(2);
        gridViewMonitorAdapter.setType(3);
        gridViewSecondaryCameraAdapter.setType(4);



        //把公共变量的视频选中列表清空，以免第一次进入是上次的残留数据
        VLCApplication.OnlineLoopSelectedSet.clear();
        VLCApplication.OnlineRelateSelectedSet.clear();
        VLCApplication.OnlineExceptionSelectedSet.clear();
        VLCApplication.OnlineMonitorSelectedSet.clear();
        VLCApplication.OnlineSecondarySelectedSet.clear();
        // initViews must run before GetMachineVideoList, because that method calls show on
        // progressDialg, and its messages use the views found here.
        initViews();
        GetMachineVideoList();       //先获取视频数据成功再去获取后视镜头的数据

        // The fifth page is added only when a BusEvent with text "have_back_video" is received, in
        // onEventMainThread(BusEvent).
        EventBus.getDefault().post(new BusEvent("BackVideoSend"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("zwh","onresume");
        // A non-null bean means one arrived through EventBus since the last resume. It is handed
        // to the handler rather than processed here, and the field is cleared at once so it is
        // used only once.
        if (bean!=null)
        {
            //直接返回
            Message msg = new Message();
            msg.what = MESSAGE_RETURN_DOWNLOAD_VIDEO;
            Bundle data = new Bundle();
            data.putSerializable("bean",bean);
            msg.setData(data);
            handler.sendMessage(msg);
            bean = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("zwh","onstop");
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("zwh","ondestroy");
        EventBus.getDefault().unregister(this);
        // Drops queued messages so none of them touches views or dialogs after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        // The check only guards the unbind; bindService was called with this same object in
        // onCreate.
        if (tcpService != null)
            unbindService(tcpService);
    }

    /**
     * Moves the cursor under the tabs while swiping and recolours the titles when a page is
     * selected.
     */
    class MPageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
            // Interpolates the cursor between the tab at position and the next one. With loop_left
            // 83 and relate_left 353, page 0 at offset 0.5 gives 83 + 270 * 0.5 = 218. Only
            // positions 0 to 2 move it, since monitor_left is the last stored margin.
            switch (position) {
                case 0:
                    setCursorMargin((int) (loop_left+(relate_left-loop_left)*positionOffset));
                    break;
                case 1:
                    setCursorMargin((int) (relate_left+(exception_left-relate_left)*positionOffset));
                    break;
                case 2:
                    setCursorMargin((int) (exception_left+(monitor_left-exception_left)*positionOffset));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            ReFreshTvTitle();
        }
    }


    /**
     * Colours the current page's label smooth_yel and every other registered label black. A page
     * with no entry in tv_titles, such as 4 before it is built, is simply not in the loop.
     */
    private void ReFreshTvTitle()
    {
        for (int page : tv_titles.keySet()) {
            if (page == vp_video.getCurrentItem())
            {
                tv_titles.get(page).setTextColor(getResources().getColor(R.color.smooth_yel));
            }else
            {
                tv_titles.get(page).setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    /**
     * In multi-select mode the arrow shows the download icon, and pressing it downloads the
     * selections from all pages. Otherwise it closes the activity.
     */
    public void back(View view)
    {
        if (MultiSelectMode)
        {
            DownloadVideo(vp_video.getCurrentItem());
        }else
        {
            finish();
        }
    }

    /**
     * Downloads one video chosen outside multi-select. currentItem is the bean's tag (0 to 4), and
     * it picks which shared set is emptied and reused and which target folder is stamped on the
     * bean. For example, tag 2 puts the bean alone in OnlineExceptionSelectedSet with
     * Mp4_New_Exception_path. The dialog receives the shared set itself.
     */
    private void DownloadVideoOnActiviyResult(final int currentItem,OnlineVideoBean bean)
    {
        final fragmentdialog_downloading dialog = new fragmentdialog_downloading();
        switch (currentItem)
        {
            case 0:
                VLCApplication.OnlineLoopSelectedSet.clear();
                bean.setTargetDirectoryPath(Constant.z_constant.Mp4_New_Loop_path);
                VLCApplication.OnlineLoopSelectedSet.add(bean);
                dialog.setVideoList(VLCApplication.OnlineLoopSelectedSet);
                break;
            case 1:
                VLCApplication.OnlineRelateSelectedSet.clear();
                bean.setTargetDirectoryPath(Constant.z_constant.Mp4_New_Gesture_path);
                VLCApplication.OnlineRelateSelectedSet.add(bean);
                dialog.setVideoList(VLCApplication.OnlineRelateSelectedSet);
                break;
            case 2:
                VLCApplication.OnlineExceptionSelectedSet.clear();
                bean.setTargetDirectoryPath(Constant.z_constant.Mp4_New_Exception_path);
                VLCApplication.OnlineExceptionSelectedSet.add(bean);
                dialog.setVideoList(VLCApplication.OnlineExceptionSelectedSet);
                break;
            case 3:
                VLCApplication.OnlineMonitorSelectedSet.clear();
                bean.setTargetDirectoryPath(Constant.z_constant.Mp4_New_Monitor_path);
                VLCApplication.OnlineMonitorSelectedSet.add(bean);
                dialog.setVideoList(VLCApplication.OnlineMonitorSelectedSet);
                break;
            case 4:
                VLCApplication.OnlineSecondarySelectedSet.clear();
                bean.setTargetDirectoryPath(Constant.z_constant.Mp4_New_SecondaryCarmera_path);
                VLCApplication.OnlineSecondarySelectedSet.add(bean);
                dialog.setVideoList(VLCApplication.OnlineSecondarySelectedSet);
                break;
        }
        // After each successful file, DeleteCarcamMediaFile is called with 2 for commonvideo and 1
        // for alarmvideo beans. A backvideo bean matches neither branch, so no delete call is made
        // for it.
        dialog.setFragmentCallback(new fragmentdialog_downloading.FragmentCallback() {
            @Override
            public void OnDownLoadSuccess(String targetName,String videotype) {

                Log.d("zwh","視頻下載成功的" + currentItem);

                //删除
                if (videotype.equals("commonvideo"))
                {
                    tcpService.getmTCPCommService().DeleteCarcamMediaFile(targetName, 2, null);
                }else if (videotype.equals("alarmvideo"))
                {
                    tcpService.getmTCPCommService().DeleteCarcamMediaFile(targetName, 1, null);
                }

            }

            // The handler message resets selection and reloads the device lists; the RxBus post
            // goes out under the "TabMedia" key.
            @Override
            public void OnDismiss() {
                handler.sendEmptyMessage(MESSAGE_REFRESH_RESET_MULTISELECT);
                RxBus.get().post("TabMedia","VideoDownloadComplete");         //立马去更新本地视频列表

            }
        });
        dialog.show(this.getFragmentManager(), "dialog");
    }

    /**
     * Gathers the selections of all five shared sets into one new HashSet, so picks made on
     * different pages download together. Each bean first gets its category's target folder: a loop
     * pick gets Mp4_New_Loop_path and a monitor pick gets Mp4_New_Monitor_path. currentItem
     * appears only in the log line, and an empty union still opens the dialog.
     */
    private void DownloadVideo(final int currentItem)
    {
        Log.d("zwh","下载视频");
    	final fragmentdialog_downloading dialog = new fragmentdialog_downloading();
    	HashSet<OnlineVideoBean> SelectedSet = new HashSet<OnlineVideoBean>();
    	
    	if (VLCApplication.OnlineLoopSelectedSet!=null && VLCApplication.OnlineLoopSelectedSet.size()>0)
    	{
            Iterator iter = VLCApplication.OnlineLoopSelectedSet.iterator();
            while (iter.hasNext())
            {
                OnlineVideoBean bean = (OnlineVideoBean) iter.next();
                bean.setTargetDirectoryPath(Constant.z_constant.Mp4_New_Loop_path);
            }
    		SelectedSet.addAll(VLCApplication.OnlineLoopSelectedSet);
    	}
        if (VLCApplication.OnlineRelateSelectedSet!=null && VLCApplication.OnlineRelateSelectedSet.size()>0)
        {
            Iterator iter = VLCApplication.OnlineRelateSelectedSet.iterator();
            while (iter.hasNext())
            {
                OnlineVideoBean bean = (OnlineVideoBean) iter.next();
                bean.setTargetDirectoryPath(Constant.z_constant.Mp4_New_Gesture_path);
            }
            SelectedSet.addAll(VLCApplication.OnlineRelateSelectedSet);
        }
        if (VLCApplication.OnlineExceptionSelectedSet!=null && VLCApplication.OnlineExceptionSelectedSet.size()>0)
        {
            Iterator iter = VLCApplication.OnlineExceptionSelectedSet.iterator();
            while (iter.hasNext())
            {
                OnlineVideoBean bean = (OnlineVideoBean) iter.next();
                bean.setTargetDirectoryPath(Constant.z_constant.Mp4_New_Exception_path);
            }
            SelectedSet.addAll(VLCApplication.OnlineExceptionSelectedSet);
        }
        if (VLCApplication.OnlineMonitorSelectedSet!=null && VLCApplication.OnlineMonitorSelectedSet.size()>0)
        {
            Iterator iter = VLCApplication.OnlineMonitorSelectedSet.iterator();
            while (iter.hasNext())
            {
                OnlineVideoBean bean = (OnlineVideoBean) iter.next();
                bean.setTargetDirectoryPath(Constant.z_constant.Mp4_New_Monitor_path);
            }
            SelectedSet.addAll(VLCApplication.OnlineMonitorSelectedSet);
        }
        if (VLCApplication.OnlineSecondarySelectedSet!=null && VLCApplication.OnlineSecondarySelectedSet.size()>0)
        {
            Iterator iter = VLCApplication.OnlineSecondarySelectedSet.iterator();
            while (iter.hasNext())
            {
                OnlineVideoBean bean = (OnlineVideoBean) iter.next();
                bean.setTargetDirectoryPath(Constant.z_constant.Mp4_New_SecondaryCarmera_path);
            }
            SelectedSet.addAll(VLCApplication.OnlineSecondarySelectedSet);
        }
    	dialog.setVideoList(SelectedSet);
        // Uses the same delete rules as DownloadVideoOnActiviyResult: 2 for commonvideo, 1 for
        // alarmvideo, and no call for other types.
        dialog.setFragmentCallback(new fragmentdialog_downloading.FragmentCallback() {
            @Override
            public void OnDownLoadSuccess(String targetName,String videotype) {
                Log.d("zwh","視頻下載成功的" + currentItem);

                //删除
                if (videotype.equals("commonvideo"))
                {
                    Log.d("zwh","删除正常视频");
                    tcpService.getmTCPCommService().DeleteCarcamMediaFile(targetName, 2, null);

                }else if (videotype.equals("alarmvideo"))
                {
                    Log.d("zwh","删除异常视频");

                    tcpService.getmTCPCommService().DeleteCarcamMediaFile(targetName, 1, null);
                }

            }

            @Override
            public void OnDismiss() {
                handler.sendEmptyMessage(MESSAGE_REFRESH_RESET_MULTISELECT);
                RxBus.get().post("TabMedia","VideoDownloadComplete");         //立马去更新本地视频列表

            }


        });
        dialog.show(this.getFragmentManager(), "dialog");

    }

    /**
     * 重设多选模式的所有变量状态
     */
    private void ResetMultiSelect()
    {
        // Leaving early means a single download started from the player only empties the sets,
        // one of which held its bean, before the reload in MESSAGE_REFRESH_RESET_MULTISELECT.
        if (!MultiSelectMode)
        {
            VLCApplication.OnlineLoopSelectedSet.clear();
            VLCApplication.OnlineRelateSelectedSet.clear();
            VLCApplication.OnlineExceptionSelectedSet.clear();
            VLCApplication.OnlineMonitorSelectedSet.clear();
            VLCApplication.OnlineSecondarySelectedSet.clear();
            return;
        }

        // Turning the mode off re-enables pull-to-refresh and puts every adapter back into normal
        // mode. XrefreshSecondaryCamera may still be null before the fifth page exists, hence its
        // check.
        MultiSelectMode = false;
        XrefreshException.setZForbidenRefresh(MultiSelectMode);
        XrefreshLoop.setZForbidenRefresh(MultiSelectMode);
        XrefreshRelate.setZForbidenRefresh(MultiSelectMode);
        XrefreshMonitor.setZForbidenRefresh(MultiSelectMode);
        if (XrefreshSecondaryCamera!=null)
            XrefreshSecondaryCamera.setZForbidenRefresh(MultiSelectMode);
        gridViewLoopAdapter.setMultiSelectMode(MultiSelectMode);
        gridViewRelateAdapter.setMultiSelectMode(MultiSelectMode);
        gridViewExceptionAdapter.setMultiSelectMode(MultiSelectMode);
        gridViewMonitorAdapter.setMultiSelectMode(MultiSelectMode);
        gridViewSecondaryCameraAdapter.setMultiSelectMode(MultiSelectMode);
        gridViewLoopAdapter.notifyDataSetChanged();
        gridViewRelateAdapter.notifyDataSetChanged();
        gridViewExceptionAdapter.notifyDataSetChanged();
        gridViewMonitorAdapter.notifyDataSetChanged();
        gridViewSecondaryCameraAdapter.notifyDataSetChanged();
        // MultiSelectMode is already false here. The label therefore always shows "choose", the
        // five sets below are always cleared, and the back arrow always returns.
        tv_change_mode.setText(getString(MultiSelectMode ? R.string.cancel : R.string.choose));
        if (!MultiSelectMode)
        {
            VLCApplication.OnlineLoopSelectedSet.clear();
            VLCApplication.OnlineRelateSelectedSet.clear();
            VLCApplication.OnlineExceptionSelectedSet.clear();
            VLCApplication.OnlineMonitorSelectedSet.clear();
            VLCApplication.OnlineSecondarySelectedSet.clear();
        }

        backArrow.setImageResource(MultiSelectMode?R.drawable.online_download:R.drawable.black_left_arrow);
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running. tcpService is passed as the
     * connection, and onDestroy unbinds with the same object.
     */
    private void BindService()
    {
        tcpService = new TCPService();
        Intent intent = new Intent(this, TCPCommService.class);
        // tcpService is used for deleting files after downloads. Those calls assume the binding has
        // completed by the time a download finishes.
        bindService(intent, tcpService, BIND_AUTO_CREATE);
    }

    /**
     * Finds the tab bar and builds the first four pages. The order in which they are added to
     * mViewsViewPager fixes the page indices that every switch in this class uses.
     */
    private void initViews() {
        // Created here because GetMachineVideoList calls show on it right after initViews returns.
        progressDialg = new ProgressDialg(this,getString(R.string.isloading));
        container_navi_secondCamera = findViewById(R.id.container_navi_secondCamera);
        tv_second_camera = findViewById(R.id.tv_second_camera);
        backArrow = findViewById(R.id.backArrow);

        TextView tv_indicator = findViewById(R.id.tv_indicator);
        tv_indicator.setText(getString(R.string.onlineVedio));

        tv_change_mode = findViewById(R.id.tv_change_mode);
        tv_change_mode.setTextColor(Color.BLACK);
        RelativeLayout share_container = findViewById(R.id.share_container);
        share_container.setOnClickListener(this);


        // Find Views <--
        RelativeLayout container_navi_loop 			= findViewById(R.id.container_navi_loop);
        RelativeLayout container_navi_relate 		= findViewById(R.id.container_navi_relate);
        RelativeLayout container_navi_exception 	= findViewById(R.id.container_navi_exception);
        RelativeLayout container_navi_monitoring 	= findViewById(R.id.container_navi_monitoring);

        container_navi_loop.setOnClickListener(this);
        container_navi_relate.setOnClickListener(this);
        container_navi_exception.setOnClickListener(this);
        container_navi_monitoring.setOnClickListener(this);
        container_navi_secondCamera.setOnClickListener(this);

        TextView tv_loop 		= findViewById(R.id.tv_loop);
        TextView tv_relate 		= findViewById(R.id.tv_relate);
        TextView tv_exception 	= findViewById(R.id.tv_exception);
        TextView tv_monitoring	= findViewById(R.id.tv_monitoring);
        // The keys are the pager indices of each tab's page, so ReFreshTvTitle can compare them
        // with getCurrentItem.
        tv_titles.clear();
        tv_titles.put(0,tv_loop);
        tv_titles.put(1,tv_relate);
        tv_titles.put(2,tv_exception);
        tv_titles.put(3,tv_monitoring);
        // Find Views -->
        ImageView show_popupwindow = findViewById(R.id.show_popupwindow);
        // The popup button in the shared title bar is hidden on this screen.
        show_popupwindow.setVisibility(View.GONE);

        // ViewPager -->
        View mOnlineLoopView 			= View.inflate(this, R.layout.item_online_loop,null);
        View mOnlineRelateView 			= View.inflate(this, R.layout.item_online_relate,null);
        View mOnlineExceptionView 		= View.inflate(this, R.layout.item_online_exception,null);
        View mOnlineMonitoringView 		= View.inflate(this, R.layout.item_online_monitoring,null);

        XrefreshLoop = mOnlineLoopView.findViewById(R.id.XrefreshLoop);
        XrefreshRelate = mOnlineRelateView.findViewById(R.id.XrefreshRelate);
        XrefreshException = mOnlineExceptionView.findViewById(R.id.XrefreshException);
        XrefreshMonitor = mOnlineMonitoringView.findViewById(R.id.XrefreshMonitor);

        noXrefreshLoop = mOnlineLoopView.findViewById(R.id.gv_loop_no_tip);
        noXrefreshRelate = mOnlineRelateView.findViewById(R.id.gv_relate_no_tip);
        noXrefreshException = mOnlineExceptionView.findViewById(R.id.gv_exception_no_tip);
        noXrefreshMonitor = mOnlineMonitoringView.findViewById(R.id.gv_monitoring_no_tip);

        XrefreshLoop.setXRefreshViewListener(mXrefreshViewListener);
        XrefreshRelate.setXRefreshViewListener(mXrefreshViewListener);
        XrefreshException.setXRefreshViewListener(mXrefreshViewListener);
        XrefreshMonitor.setXRefreshViewListener(mXrefreshViewListener);
        // XrefreshSecondaryCamera is only assigned by MESSAGE_SHOW_SECONDCAMERA, so it is
        // null on a first start.
        if (XrefreshSecondaryCamera!=null)
            XrefreshSecondaryCamera.setXRefreshViewListener(mXrefreshViewListener);

    	mViewsViewPager = new ArrayList<View>();

        gv_loop = mOnlineLoopView.findViewById(R.id.gv_loop);
        gv_loop.setAdapter(gridViewLoopAdapter);
        gv_loop.setOnItemClickListener(mGridViewOnItemClickListener);

        gv_relate = mOnlineRelateView.findViewById(R.id.gv_relate);
        gv_exception = mOnlineExceptionView.findViewById(R.id.gv_exception);
        gv_monitoring = mOnlineMonitoringView.findViewById(R.id.gv_monitoring);


        gv_relate.setAdapter(gridViewRelateAdapter);
        gv_exception.setAdapter(gridViewExceptionAdapter);
        gv_monitoring.setAdapter(gridViewMonitorAdapter);


        gv_relate.setOnItemClickListener(mGridViewOnItemClickListener);
        gv_exception.setOnItemClickListener(mGridViewOnItemClickListener);
        gv_monitoring.setOnItemClickListener(mGridViewOnItemClickListener);


    	
    	// Add order sets the indices: loop 0, relate 1, exception 2, monitoring 3. The fifth page
    	// is appended later by the handler.
    	mViewsViewPager.add(mOnlineLoopView);
    	mViewsViewPager.add(mOnlineRelateView);
    	mViewsViewPager.add(mOnlineExceptionView);
    	mViewsViewPager.add(mOnlineMonitoringView);

    	
		vp_video = findViewById(R.id.vp_video);
		vp_video.setAdapter(new ViewPagerAdapter(mViewsViewPager));
		vp_video.addOnPageChangeListener(new MPageChangeListener());
		// Starting on page 0 matches the cursor margin set below, loop_left.
		vp_video.setCurrentItem(0);
		// ViewPager <--

		// Cursor -->
		cursor = findViewById(R.id.cursor);
		
		/**初始化cursor的左间距*/
		int width = VLCApplication.getInstrance().WIDTH;
		int cursor_width = DensityUtil.dip2px(VideoBrowseActivity.this, 35);           //指示条的宽度是35个dip，需要转换成像素
		Log.e(TAG,"屏幕宽度::" + width);
		// The tab strip is split into four equal cells, and the cursor is centred in the first
		// one. cursor_width/2 is integer division. For example, a width of 1080 px and a cursor of
		// 105 px give loop_left = 135 - 52 = 83. Then relate_left = 353, exception_left = 623 and
		// monitor_left = 893.
		loop_left = ((int)(width/4/2.0 - cursor_width/2));
		relate_left = loop_left + width/4;
		exception_left = relate_left + width/4;
		monitor_left = exception_left + width/4;
		// The cursor is 35 dip wide and 3 dip high. Later moves change only its left margin.
		lp = new LinearLayout.LayoutParams(cursor_width, DensityUtil.dip2px(VideoBrowseActivity.this, 3));
		lp.setMargins(loop_left, 0, 0, 0);
		cursor.setLayoutParams(lp);
		// Colours the labels for page 0 here, since no page change has fired yet.
		ReFreshTvTitle();
		// Cursor <--
		

	}




    /**
     * Opens IjkVideoLocalActivity with the URL, the bean and type 1. The tag is written onto the
     * bean before it is put in the Intent, so the player receives the page index.
     */
    void PlayOnlineVideo(int currentItem,OnlineVideoBean bean,String videoUrl)
    {
          Intent IjkPlayer =  new Intent(this,IjkVideoLocalActivity.class);
          IjkPlayer.putExtra("videourl",videoUrl);
          bean.setTag(currentItem);               //这里传入tag用于区分该视频是属于loop集合，還是异常集合还是关联集合。
          IjkPlayer.putExtra("bean",bean);
          IjkPlayer.putExtra("type",1);
          startActivity(IjkPlayer);
    }



    /**
     * EventBus delivers this on the main thread. It only stores the bean; onResume acts on it.
     */
    public void onEventMainThread(OnlineVideoBean bean1) {
        Log.e("zwh", "收到event2222222 : " +bean1.getMp4_url());
        bean = bean1;
    }



	/**
	 * Only "have_back_video" changes anything, by posting MESSAGE_SHOW_SECONDCAMERA to add the
	 * fifth page. The other two texts are only logged, and any other text is ignored.
	 */
	public void onEventMainThread(BusEvent event) {
        if(event.getText().equalsIgnoreCase("wo_qu_ni_ma")){
            Log.e("zwh","接受到eventBus消息::wo_qu_ni_ma");
        }else if(event.getText().equalsIgnoreCase("have_back_video")){
            Log.d("zwh","有后拉");
            handler.sendEmptyMessage(MESSAGE_SHOW_SECONDCAMERA);
        }else if (event.getText().equalsIgnoreCase("not_back_video"))
        {
            Log.d("zwh","无后拉");
        }
    }



    /**
     * Every grid shares this listener. position indexes the visible list of the current page,
     * which the handler keeps equal to what that page's adapter holds.
     */
    class MGridViewOnItemClickListener implements AdapterView.OnItemClickListener
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            OnlineVideoBean itemVideoBean = null;
            // In multi-select a tap toggles the bean in the current page's shared set, so a second
            // tap on the same item removes it. The adapter is then notified so the page redraws.
            if (MultiSelectMode)
            {

                switch (vp_video.getCurrentItem())
                {
                    case 0:
                        itemVideoBean = OnlineLoopList.get(position);
                        if (VLCApplication.OnlineLoopSelectedSet.contains(itemVideoBean))
                        {
                            VLCApplication.OnlineLoopSelectedSet.remove(itemVideoBean);
                        }else
                        {
                            VLCApplication.OnlineLoopSelectedSet.add(itemVideoBean);
                        }
                        gridViewLoopAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        itemVideoBean = OnlineRelateList.get(position);
                        if (VLCApplication.OnlineRelateSelectedSet.contains(itemVideoBean))
                        {
                            VLCApplication.OnlineRelateSelectedSet.remove(itemVideoBean);
                        }else
                        {
                            VLCApplication.OnlineRelateSelectedSet.add(itemVideoBean);
                        }
                        gridViewRelateAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        itemVideoBean = OnlineExceptionList.get(position);
                        if (VLCApplication.OnlineExceptionSelectedSet.contains(itemVideoBean))
                        {
                            VLCApplication.OnlineExceptionSelectedSet.remove(itemVideoBean);
                        }else
                        {
                            VLCApplication.OnlineExceptionSelectedSet.add(itemVideoBean);
                        }
                        gridViewExceptionAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        itemVideoBean = OnlineMonitorList.get(position);
                        if (VLCApplication.OnlineMonitorSelectedSet.contains(itemVideoBean))
                        {
                            VLCApplication.OnlineMonitorSelectedSet.remove(itemVideoBean);
                        }else
                        {
                            VLCApplication.OnlineMonitorSelectedSet.add(itemVideoBean);
                        }
                        gridViewMonitorAdapter.notifyDataSetChanged();
                        break;
                    case 4:                     //后视镜的视频
                        itemVideoBean = OnlineSecondaryList.get(position);
                        if (VLCApplication.OnlineSecondarySelectedSet.contains(itemVideoBean))
                        {
                            VLCApplication.OnlineSecondarySelectedSet.remove(itemVideoBean);
                        }else
                        {
                            VLCApplication.OnlineSecondarySelectedSet.add(itemVideoBean);
                        }
                        gridViewSecondaryCameraAdapter.notifyDataSetChanged();
                        break;
                }
            }else
            {

                // Outside multi-select a tap plays the video. itemVideoBean stays null only if the
                // current page is outside 0 to 4, which shows the ERROR toast.
                switch (vp_video.getCurrentItem())
                {
                    case 0:
                        itemVideoBean = OnlineLoopList.get(position);
                        break;
                    case 1:
                        itemVideoBean = OnlineRelateList.get(position);
                        break;
                    case 2:
                        itemVideoBean = OnlineExceptionList.get(position);
                        break;
                    case 3:
                        itemVideoBean = OnlineMonitorList.get(position);
                        break;
                    case 4:
                        itemVideoBean = OnlineSecondaryList.get(position);
                        break;
                }

                if (itemVideoBean==null )
                {
                    ToastUtil.getShortToastByString(VideoBrowseActivity.this, "ERROR");
                    return;
                }

                // The URL is also stored in Constant.CarRecordContant.strUrlPlay before the player
                // starts.
                Constant.CarRecordContant.strUrlPlay = itemVideoBean.getMp4_url();
                PlayOnlineVideo(vp_video.getCurrentItem(),itemVideoBean,itemVideoBean.getMp4_url());
            }
        }

    }


    /**
     * Each tab container jumps to its page, and share_container toggles multi-select.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container_navi_loop:
                vp_video.setCurrentItem(0);
                break;
            case R.id.container_navi_relate:
                vp_video.setCurrentItem(1);
                break;
            case R.id.container_navi_exception:
                vp_video.setCurrentItem(2);
                break;
            case R.id.container_navi_monitoring:
                vp_video.setCurrentItem(3);
                break;
            case R.id.container_navi_secondCamera:                          //后视镜页面
                vp_video.setCurrentItem(4);
                break;
            case R.id.share_container:
                // Entering the mode keeps the sets as they are; leaving it empties all five. The
                // label reads cancel while selecting and choose otherwise, and the back arrow
                // switches between the download icon and the plain arrow.
                MultiSelectMode = !MultiSelectMode;
                tv_change_mode.setText(getString(MultiSelectMode ? R.string.cancel: R.string.choose));

                gridViewLoopAdapter.setMultiSelectMode(MultiSelectMode);
                gridViewRelateAdapter.setMultiSelectMode(MultiSelectMode);
                gridViewExceptionAdapter.setMultiSelectMode(MultiSelectMode);
                gridViewMonitorAdapter.setMultiSelectMode(MultiSelectMode);
                gridViewSecondaryCameraAdapter.setMultiSelectMode(MultiSelectMode);
                gridViewSecondaryCameraAdapter.notifyDataSetChanged();
                gridViewLoopAdapter.notifyDataSetChanged();
                gridViewRelateAdapter.notifyDataSetChanged();
                gridViewExceptionAdapter.notifyDataSetChanged();
                gridViewMonitorAdapter.notifyDataSetChanged();


                if (!MultiSelectMode)
                {
                    VLCApplication.OnlineLoopSelectedSet.clear();
                    VLCApplication.OnlineRelateSelectedSet.clear();
                    VLCApplication.OnlineExceptionSelectedSet.clear();
                    VLCApplication.OnlineMonitorSelectedSet.clear();
                    VLCApplication.OnlineSecondarySelectedSet.clear();
                }

                backArrow.setImageResource(MultiSelectMode?R.drawable.online_download:R.drawable.black_left_arrow);
                // Blocking pull-to-refresh on these four pages while selecting means a pull cannot
                // reload a list while beans from it are picked.
                XrefreshLoop.setZForbidenRefresh(MultiSelectMode);
                XrefreshException.setZForbidenRefresh(MultiSelectMode);
                XrefreshRelate.setZForbidenRefresh(MultiSelectMode);
                XrefreshMonitor.setZForbidenRefresh(MultiSelectMode);

            default:
                break;
        }
    }

    /**
     * Moves the cursor by changing only the left margin of the shared lp and reapplying it.
     */
    private void setCursorMargin(int value){
        lp.setMargins(value, 0, 0, 0);
        cursor.setLayoutParams(lp);
    }

    /*
    *
    * 循环记录仪视频
    * cmd=commonvideolist ： 较正常文件列表
    *
    */
    private void GetMachineLoopMonitorVideoList()
    {
        // Used by pull-to-refresh on pages 0 and 3. Unlike GetMachineVideoList it shows no dialog
        // and runs alone. The parser posts the loop and monitoring refreshes, and both success and
        // failure stop the spinners.
        ApiUtils.GetMachineVideoList(new RequestCallBack<String>(){

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Log.e("VideoBrowseActivity","循环记录仪视频json : " + json);
                try {
                    ProcessLoopVideoJson(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG,e.toString());
                }
                handler.sendEmptyMessage(MESSAGE_LOOP_STOPREFRESH);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("VideoBrowseActivity","循环记录仪视频json : " + msg);
                handler.sendEmptyMessage(MESSAGE_LOOP_STOPREFRESH);
            }}, "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=commonvideolist");
    }


    /*
    *
    * 关联记录仪视频（异常和关联）
    * cmd=alarmvideolist ： 碰撞文件列表
    *
    */
    private void GetMachineRelateExceptionVideoList()
    {
        // Used by pull-to-refresh on pages 1 and 2. A JSON error sends no refresh message, so both
        // pages keep showing their old items while the spinners still stop.
        ApiUtils.GetMachineVideoList(new RequestCallBack<String>(){

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Log.e("VideoBrowseActivity","关联记录仪视频json : " + json);
                try {
                    ProcessAlermJson(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(MESSAGE_RELATE_STOPREFRESH);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("VideoBrowseActivity","关联记录仪视频json : " + msg);
                handler.sendEmptyMessage(MESSAGE_RELATE_STOPREFRESH);
            }}, "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=alarmvideolist");
    }


    private void GetMachineSecondaryCameraVideoList()
    {
        // Used by pull-to-refresh on page 4. It catches Exception because ProcessBackCameraJson
        // declares it.
        ApiUtils.GetMachineVideoList(new RequestCallBack<String>(){

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;

                Log.e("VideoBrowseActivity","后视镜头json : " + json);


                try {
                    ProcessBackCameraJson(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("VideoBrowseActivity","后视镜头 : " + e.toString());

                }


                handler.sendEmptyMessage(MESSAGE_SECONDCAMERA_STOPREFRESH);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("VideoBrowseActivity","后视镜头json : " + msg);
                handler.sendEmptyMessage(MESSAGE_SECONDCAMERA_STOPREFRESH);
            }}, "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=backcommonvideolist");
    }


    /*
    *
    * 获得 MachineVideo 列表：依次请求循环视频、关联视频、后视镜头视频
    *
    */
    private void GetMachineVideoList()
    {
        // Shows the loading dialog and starts the GPS fetch alongside. It then requests
        // commonvideolist, alarmvideolist and backcommonvideolist one after another, each sent
        // only after the previous reply parsed without error. Any failure or parse error stops the
        // chain and posts MESSAGE_INTERNET_ERROR, which closes the dialog.
        progressDialg.show();
        RefreshGPS();
        /*
        *
        * 循环记录仪视频
        *
        */
        ApiUtils.GetMachineVideoList(new RequestCallBack<String>(){

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String json = responseInfo.result;
                Log.e("VideoBrowseActivity","循环记录仪视频json : " + json);
                try {
                    ProcessLoopVideoJson(json);
                    /*
                    *
                    * 关联记录仪视频
                    *
                    */
                    ApiUtils.GetMachineVideoList(new RequestCallBack<String>(){

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String json = responseInfo.result;
                            Log.e("VideoBrowseActivity","关联记录仪视频json : " + json);
                            try {
                                ProcessAlermJson(json);

                                // Back camera items go into OnlineSecondaryListTemp. The refresh
                                // message the parser posts is ignored until the fifth page exists,
                                // and MESSAGE_SHOW_SECONDCAMERA then picks the Temp list up.
                                ApiUtils.GetMachineVideoList(new RequestCallBack<String>(){

                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        String json = responseInfo.result;

                                        Log.e("VideoBrowseActivity","后视镜头json : " + json);


                                        try {
                                            ProcessBackCameraJson(json);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Log.e("VideoBrowseActivity","后视镜头 : " + e.toString());
                                            handler.sendEmptyMessage(MESSAGE_INTERNET_ERROR);
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        Log.e("VideoBrowseActivity","后视镜头json : " + msg);
                                        handler.sendEmptyMessage(MESSAGE_INTERNET_ERROR);
                                    }}, "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=backcommonvideolist");

                            } catch (JSONException e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(MESSAGE_INTERNET_ERROR);
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Log.e("VideoBrowseActivity","关联记录仪视频json : " + msg);
                            handler.sendEmptyMessage(MESSAGE_INTERNET_ERROR);
                        }}, "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=alarmvideolist");


                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("VideoBrowseActivity",e.toString());

                    handler.sendEmptyMessage(MESSAGE_INTERNET_ERROR);
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e("VideoBrowseActivity","循环记录仪视频json : " + msg);
                handler.sendEmptyMessage(MESSAGE_INTERNET_ERROR);

            }}, "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=commonvideolist");




    }


    public void RefreshGPS()
    {
        // Runs only when Constant.CarRecordContant.bConnected is true. The reply goes to
        // processJson, and onFailure does nothing beyond the superclass call.
        if (Constant.CarRecordContant.bConnected)
        {
            Log.e(TAG,"RefreshGPS : 请求gps数据的json");

            //get a gpsfile
            KJHttp kjh = new KJHttp();
            kjh.cleanCache();
            String str = "http://" + VLCApplication.getInstrance().ip + "/ini.htm?cmd=gpsdatalist";
            kjh.get(str, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    Log.d("zwh","获取到GPS json" + t);
                    processJson(t);
                }
                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                }
                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });

        }else
        {
            Log.e(TAG,"XRefreshView : onRefresh : 连接的是外网，查看是否需要地理解析");
        }
    }


    /*
*
* 解析GpsJson
*
*/
    private void processJson(String json) {

        HashMap<String, Object> gpsmap;
        try {
            gpsmap = GpsUtils.parseGpsJson(json);
            final String gpsfolder = (String) gpsmap.get("gpsfolder");
            final String URL_DownloadGps = "http://"+VLCApplication.getInstrance().ip + "/" + gpsfolder + "/";
            final HashSet<String> gpsFiles = (HashSet<String>)gpsmap.get("gpsdata");
            Log.d("zwh","得到的gps文件数量------："+gpsFiles.size());



            // 将联网操作放到子线程
            Observable.create(new Observable.OnSubscribe<Object>() {
                @Override
                public void call(Subscriber<? super Object> subscriber) {

                    for (final String item : gpsFiles) {
                        final String str = URL_DownloadGps + item;
                        Log.e(TAG,item + "在线处理结果 : " + ProcessLinesDirectlyFromUrl(str));
                    }
                    subscriber.onCompleted();
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            Log.e(TAG,"onCompleted");
                        }
                        // ProcessLinesDirectlyFromUrl catches its own exceptions, so a failed file
                        // is logged as false and the loop moves on to the next file.
                        @Override
                        public void onError(Throwable e) {
                        }
                        @Override
                        public void onNext(Object o) {
                        }
                    });
        } catch (JSONException e) {
            Log.e(TAG,e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Reads a GPS text file and passes each segment between "#" lines to
     * GpsUtils.newProcessYIduanLuCheng. The very first line only seeds last_line and is never
     * appended. Returns true after the final segment is passed on, and false on any exception.
     */
    private boolean ProcessLinesDirectlyFromUrl(String url)
    {
        BufferedReader reader = null;

        try
        {
            StringBuilder stringBuilder = new StringBuilder();

            URL fileUrl = new URL(url);
            URLConnection connection = fileUrl.openConnection();
            // Two-second connect and read timeouts limit how long one unreachable file can hold
            // the io thread.
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));


            String line;
            String last_line = null;
            // Take the lines "#", "a", "b", "#", "c". "a" is appended bare and "b" as "!b". The
            // second "#" sends "a!b" and starts a new builder. "c" is appended bare, and the call
            // after the loop sends "c".
            while ((line = reader.readLine()) != null) {

                // A "#" with an earlier line closes the current segment. Segments sent before an
                // exception stay processed even though the method then returns false.
                if (line.equalsIgnoreCase("#") && last_line!=null)
                {
                    // 剩余的路程信息 -->
                    GpsUtils.newProcessYIduanLuCheng(preferencesUtil, stringBuilder, notesDB);
                    // 剩余的路程信息 <--
                    stringBuilder = new StringBuilder();
                }

                // 取得每一个路点
                if (!line.equalsIgnoreCase("#") && last_line!=null)
                {
                    if(last_line.equalsIgnoreCase("#"))
                    {
                        stringBuilder.append(line);
                    }else
                    {
                        stringBuilder.append("!" +line);         //只有路点的是以"!"号开头的
                    }
                }
                last_line = line;
            }
            //剩余的路程信息 -->
            GpsUtils.newProcessYIduanLuCheng(preferencesUtil, stringBuilder, notesDB);
            //剩余的路程信息 <--
            return true;
        }catch (Exception e)
        {
            Log.e(TAG,e.toString());
            return false;
        }finally
        {
            // The reader is closed whether parsing succeeded or failed.
            if (reader!=null)
            {
                try
                {
                    reader.close();
                }catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
    *
    * 后视镜头
    */
    private void ProcessBackCameraJson(String json) throws Exception
    {

            JSONObject file_json = new JSONObject(json);
            String mp4folder  = file_json.getString("mp4folder");
            String titlefolder  = file_json.getString("titlefolder");


        JSONArray mp4data = file_json.getJSONArray("mp4data");
        // A missing array returns here. OnlineSecondaryListTemp then keeps its old contents and
        // no refresh message is sent; an empty one empties the page.
        if (mp4data==null)
        {
            return;
        }
        OnlineSecondaryListTemp.clear();
        for (int j = 0; j < mp4data.length(); j++)
        {
            JSONObject item_mp4data = mp4data.getJSONObject(j);

            OnlineVideoBean mOnlineVideoBean = new OnlineVideoBean();

            String filename = item_mp4data.getString("filename");
            String title = item_mp4data.getString("title");

            mOnlineVideoBean.setFilename(filename);
            mOnlineVideoBean.setVideoType("backvideo");
            // 生成缩略图的URL
            String cover_url = "http://"+VLCApplication.getInstrance().ip + "/" + titlefolder + "/" + title;
            mOnlineVideoBean.setCover_url(cover_url);
            // 生成视频URL
            String mp4_url = "http://"+VLCApplication.getInstrance().ip + "/" + mp4folder + "/" + filename;
            mOnlineVideoBean.setMp4_url(mp4_url);


            OnlineSecondaryListTemp.add(mOnlineVideoBean);

        }


        // Posted only after the loop, so the handler copies a fully built Temp list.
        handler.sendEmptyMessage(MESSAGE_SHOW_SECONDCAMERA_REFRESH);
    }



    //关联记录仪
    private void ProcessAlermJson(String json) throws JSONException
    {
        // Every item becomes an alarmvideo bean. A trigger of "A", in either case, puts it on the
        // exception page, and any other value puts it on the relate page. Triggers A, B and a give
        // two exception items and one relate item.
        JSONObject file_json = new JSONObject(json);
        String mp4folder  = file_json.getString("mp4folder");
        String titlefolder  = file_json.getString("titlefolder");


        JSONArray mp4data = file_json.getJSONArray("mp4data");
        Log.e(TAG,"开始解析关联视频");
        OnlineExceptionListTemp.clear();
        OnlineRelateListTemp.clear();
        for (int j = 0; j < mp4data.length(); j++)
        {
            JSONObject item_mp4data = (JSONObject) mp4data.get(j);

            String filename = item_mp4data.getString("filename");
            String title = item_mp4data.getString("title");
            String trigger = item_mp4data.getString("trigger");

            OnlineVideoBean mOnlineVideoBean = new OnlineVideoBean();
            mOnlineVideoBean.setVideoType("alarmvideo");
            mOnlineVideoBean.setFilename(filename);
            // 生成缩略图的URL
            String cover_url = "http://"+VLCApplication.getInstrance().ip + "/" + titlefolder + "/" + title;
            mOnlineVideoBean.setCover_url(cover_url);
            // 生成视频URL
            String mp4_url = "http://"+VLCApplication.getInstrance().ip + "/" + mp4folder + "/" + filename;
            mOnlineVideoBean.setMp4_url(mp4_url);

            if (trigger.equalsIgnoreCase("A"))
            {
                OnlineExceptionListTemp.add(mOnlineVideoBean);
            }else
            {
                OnlineRelateListTemp.add(mOnlineVideoBean);

            }

        }
        Log.e(TAG,"关联视频解析结束");
        // Both refresh messages are sent even when a list ends up empty, so both empty tips are
        // updated as well.
        handler.sendEmptyMessage(MESSAGE_REFRESH_RELATE_VIDEO);
        handler.sendEmptyMessage(MESSAGE_REFRESH_EXCEPTION_VIDEO);
    }

    //循环记录仪
    private void ProcessLoopVideoJson(String json) throws JSONException {
        // The Temp lists are cleared first. A reply that fails partway leaves them partly filled
        // but posts no message, so the visible lists keep their old items.
        OnlineLoopListTemp.clear();
        OnlineMonitorListTemp.clear();
        JSONObject file_json = new JSONObject(json);
        String titlefolder  = file_json.getString("titlefolder");
        String mp4folder 	= file_json.getString("mp4folder");
        JSONArray mp4data 	= file_json.getJSONArray("mp4data");
        Log.e(TAG,"循环视频个数 : " + mp4data.length());
        for (int j = 0; j < mp4data.length(); j++)
        {
            JSONObject item_mp4data = (JSONObject) mp4data.get(j);
            String filename = item_mp4data.getString("filename");
            String title = item_mp4data.getString("title");


            OnlineVideoBean mOnlineVideoBean = new OnlineVideoBean();
            mOnlineVideoBean.setFilename(filename);
            mOnlineVideoBean.setVideoType("commonvideo");
            // 生成缩略图的URL
            String cover_url = "http://"+VLCApplication.getInstrance().ip + "/" + titlefolder + "/" + title;
            mOnlineVideoBean.setCover_url(cover_url);
            // 生成视频URL
            String mp4_url = "http://"+VLCApplication.getInstrance().ip + "/" + mp4folder + "/" + filename;
            mOnlineVideoBean.setMp4_url(mp4_url);


            // endsWith is case-sensitive: "0001P.MP4" goes to the monitoring page, while
            // "0001p.mp4" or "0001.MP4" go to the loop page.
            if (!filename.endsWith("P.MP4"))                      //如果是P结尾的文件，则说明是屏幕监控的视频
            {
                OnlineLoopListTemp.add(mOnlineVideoBean);
            }else
            {
                OnlineMonitorListTemp.add(mOnlineVideoBean);
            }



        }
        Log.e(TAG,"循环视频json 解析完毕");
        // Both pages refresh after every successful parse, so an empty half still updates its tip.
        handler.sendEmptyMessage(MESSAGE_REFRESH_LOOP_VIDEO);
        handler.sendEmptyMessage(MESSAGE_REFRESH_MONITORING_VIDEO);




    }


    /**
     * One listener serves every refresh view, so it picks the request by the current page rather
     * than by which view was pulled. Pages 0 and 3 share commonvideolist, and pages 1 and 2 share
     * alarmvideolist.
     */
    class  MXrefreshViewListener implements XRefreshView.XRefreshViewListener
    {

        @Override
        public void onRefresh() {
            Log.e(TAG,"onRefresh");
            switch (vp_video.getCurrentItem())
            {
                case 0:

                case 3:
                    GetMachineLoopMonitorVideoList();
                    break;

                case 1:
                case 2:
                    GetMachineRelateExceptionVideoList();
                    break;

                case 4:
                    GetMachineSecondaryCameraVideoList();
                    break;
            }
        }

        /**
         * Release, header movement and load-more callbacks are left empty; only onRefresh does any
         * work.
         */
        @Override
        public void onRelease(float direction) {

        }

        @Override
        public void onHeaderMove(double headerMovePercent, int offsetY) {

        }

        @Override
        public void onLoadMore(boolean isSilence) {

        }
    }

}
