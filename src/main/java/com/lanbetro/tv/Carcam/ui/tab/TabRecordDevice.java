/*
 * Shows a swipeable pager of camera models while the phone is not connected to a device, and a
 * single model view while it is, switching between the two on the shared flag
 * Constant.CarRecordContant.bConnected. initData binds TCPCommService and builds a built-in model
 * list, which it replaces with the cached server list when that parses. It then creates the page
 * dots, pager listeners and first screen through onLoadItem. Later updates arrive as EventBus
 * events: connection changes rebuild the view and reload device settings, "got_sys_info" selects
 * the page matching TCPCommService.ProductModel, and "DownDevicePicFinish" rebuilds the list with
 * downloaded icons. While connected, taps open the live player, or first show a prompt when any
 * entry of the shared mVideoInfo list is running.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PointF;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.BusEvent;
import com.lanbetro.tv.Carcam.common.bean.DeviceInfo;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.FileUtils;
import com.lanbetro.tv.Carcam.common.utils.JsonUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.base.KJFragment;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.net.interf.LoadSystemIniListener;
import com.lanbetro.tv.Carcam.framework.net.service.TCPService;
import com.lanbetro.tv.Carcam.framework.net.tcp.TCPCommService;
import com.lanbetro.tv.Carcam.service.MeHomeService;
import com.lanbetro.tv.Carcam.ui.guide.Connect_Guid_Activity;
import com.lanbetro.tv.Carcam.ui.tab.adapter.PagerAdapter;
import com.lanbetro.tv.Carcam.ui.video.IjkVideoActivity;
import com.lanbetro.tv.Carcam.ui.view.dialog.ErrorDialog;
import com.lanbetro.tv.Carcam.ui.view.layout.PercentLinearLayout;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ini4j.InvalidFileFormatException;
import org.ini4j.Wini;
import org.videolan.libvlc.VLCApplication;

public class TabRecordDevice extends KJFragment implements OnClickListener {

    static final String TAG = "TabRecordDevice";
    @BindView(id = R.id.mainBgRl)
    private PercentLinearLayout mainBgRl;
    @BindView(id = R.id.model_Image)
    private ImageView model_Image;
    @BindView(id = R.id.viewpager_device)
    private ViewPager viewPager; // 声明一个ViewPager
    /**
     * Models backing the pager. The adapter and the dot array are both built from this list, so
     * its size and order define which indexes are valid for currentPage and nCurItem.
     */
    private List<DeviceInfo> images;
    @BindView(id = R.id.tipsBox)
    private LinearLayout tipsBox;// 图片导航
    /**
     * One dot per entry of images, index-aligned with the pager pages. onPageSelected indexes it
     * by position, so it has to be rebuilt whenever images changes, as the "DownDevicePicFinish"
     * branch does.
     */
    private ImageView[] tips;
    @BindView(id = R.id.center_icon)
    private ImageView center_icon;
    @BindView(id = R.id.isonline)
    private TextView isonline;
    @BindView(id = R.id.device_ssid)
    private TextView tvdevice_ssid;
    @BindView(id = R.id.SmartTitle)
    private TextView SmartTitle;
    @BindView(id = R.id.device_name)
    private TextView tvdevice_name;
    @BindView(id = R.id.help_parent)
    private RelativeLayout help_parent;
    @BindView(id = R.id.text_connect_guid)
    private TextView text_connect_guid;
    /**
     * Index of the selected model page, kept static. onClick passes it to the connection guide as
     * "currentIndex", and setModelInfo reads images at this index.
     */
    public static int nCurItem;

    /**
     * The ServiceConnection given to bindService in initData. unbindService in onDestroy needs
     * this same instance to release that binding.
     */
    private TCPService mTCPService;

    private AlertDialog dialog;
    /**
     * Status-label texts, read once in initData and applied by initNetView through setOnlineText.
     */
    private String online;
    private String offline;

    /**
     * Index of the highlighted dot. onPageSelected resets the dot at this index before it stores
     * the new position.
     */
    private int currentPage = 0;
    /**
     * Touch point at ACTION_DOWN. The touch listener compares it with curP on release to tell a
     * tap from a swipe.
     */
    private PointF downP = new PointF();
    /**
     * When true, the next "wificonnected" event opens the player. That branch clears the flag
     * before acting, and onPause clears it as well.
     */
    private boolean playOnConnect = false;
    private PointF curP = new PointF();

    /**
     * Set by the "got_sys_info" branch just before forSetCurrentDevice. setModelInfo skips its
     * check while the flag is set and then clears it, so one set skips exactly one call.
     */
    private boolean bconnect_set = false;

    /**
     * Inflates the tab layout with attachToRoot false, so the returned view is not added to
     * container here.
     */
    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_record_device, container, false);
    }

    /**
     * Order matters: the service is bound, the strings are loaded and the fragment registers on
     * EventBus before anything is posted. The model list is then made final before initPoint and
     * the adapter size themselves from it, and onLoadItem runs last, once the pager and listeners
     * exist.
     */
    @Override
    protected void initData() {
        super.initData();
        mTCPService = new TCPService();
        // The binding is made on the application context, so it is not tied to the hosting
        // activity; onDestroy releases it. BIND_AUTO_CREATE starts TCPCommService if it is not
        // already running.
        getActivity().getApplicationContext().bindService(new Intent(getActivity(), TCPCommService.class), mTCPService,
                Activity.BIND_AUTO_CREATE);

        Resources res = getResources();
        online = res.getString(R.string.online);
        offline = res.getString(R.string.offline);

        playOnConnect = false;
        EventBus.getDefault().register(this);

        isonline.setOnClickListener(this);

        help_parent.setOnClickListener(this);
        images = new ArrayList<DeviceInfo>();

        // 初始化图片
        String[] names = res.getStringArray(R.array.planets_arry);

        DeviceInfo tmp = new DeviceInfo();
        tmp.setObjectName(res.getString(R.string.MC1aMC2));
        tmp.set_icon_local("drawable://" + R.drawable.mc1);
        tmp.set_name(names[0]);
        images.add(tmp);

        tmp = new DeviceInfo();
        tmp.setObjectName(res.getString(R.string.MC3));
        tmp.set_icon_local("drawable://" + R.drawable.mc3);
        tmp.set_name(names[1]);
        images.add(tmp);

        tmp = new DeviceInfo();
        tmp.setObjectName(res.getString(R.string.MC6));
        tmp.set_icon_local("drawable://" + R.drawable.mc6);
        tmp.set_name(names[2]);
        images.add(tmp);

        tmp = new DeviceInfo();
        tmp.setObjectName(res.getString(R.string.ME1));
        tmp.set_icon_local("drawable://" + R.drawable.me1);
        tmp.set_name(names[3]);
        images.add(tmp);

        tmp = new DeviceInfo();
        tmp.setObjectName(res.getString(R.string.MD2));
        tmp.set_icon_local("drawable://" + R.drawable.md2);
        tmp.set_name(names[4]);
        images.add(tmp);

        tmp = new DeviceInfo();
        tmp.setObjectName(res.getString(R.string.MD2C));
        tmp.set_icon_local("drawable://" + R.drawable.md2);
        tmp.set_name(names[5]);
        images.add(tmp);

        tmp = new DeviceInfo();
        tmp.setObjectName(res.getString(R.string.MC6C));
        tmp.set_icon_local("drawable://" + R.drawable.mc6);
        tmp.set_name(names[6]);
        images.add(tmp);

        tmp = new DeviceInfo();
        tmp.setObjectName(res.getString(R.string.MC6PRO));
        tmp.set_icon_local("drawable://" + R.drawable.mc6);
        tmp.set_name(names[7]);
        images.add(tmp);

        tmp = new DeviceInfo();
        tmp.setObjectName(res.getString(R.string.MC5));
        tmp.set_icon_local("drawable://" + R.drawable.mc5);
        tmp.set_name(names[8]);
        images.add(tmp);

        tmp = new DeviceInfo();
        tmp.setObjectName(res.getString(R.string.MK2));
        tmp.set_icon_local("drawable://" + R.drawable.mk2);
        tmp.set_name(names[9]);
        images.add(tmp);

        tmp = new DeviceInfo();
        tmp.setObjectName(res.getString(R.string.MC4));
        tmp.set_icon_local("drawable://" + R.drawable.mc4);
        tmp.set_name(names[10]);
        images.add(tmp);

        //从Server下载并且本地已经存在的数据
        String hwListJson = new PreferencesUtil(getActivity()).getString("GetHwList", null);
        if (hwListJson != null && JsonUtils.parseHwList(hwListJson)) {
            // After this clear the list can end up empty, for example when every entry lacks an
            // icon file and matches none of the names below. initPoint then creates no dots.
            images.clear();
            for (DeviceInfo hw : Constant.CarRecordContant.mDeviceData) {

                // An entry keeps its downloaded icon path when that file exists. Otherwise the
                // first substring in the order written picks a built-in drawable, and the shared
                // DeviceInfo is changed in place. Example: "MC2 Plus" lowercases to "mc2 plus",
                // fails "mc1", matches "mc2" and gets the mc1 drawable. An entry whose name
                // matches none of the substrings is left out of the pager.
                if (new File(hw.get_icon_local()).exists()) {
                    images.add(hw);
                } else {
                    String name = hw.get_name().toLowerCase();

                    if (name.contains("mc1")) {
                        hw.set_icon_local("drawable://" + R.drawable.mc1);
                        images.add(hw);
                    } else if (name.contains("mc2")) {
                        hw.set_icon_local("drawable://" + R.drawable.mc1);
                        images.add(hw);
                    } else if (name.contains("mc3")) {
                        hw.set_icon_local("drawable://" + R.drawable.mc3);
                        images.add(hw);
                    } else if (name.contains("mc6")) {
                        hw.set_icon_local("drawable://" + R.drawable.mc6);
                        images.add(hw);
                    } else if (name.contains("me1")) {
                        hw.set_icon_local("drawable://" + R.drawable.me1);
                        images.add(hw);
                    } else if (name.contains("md2")) {
                        hw.set_icon_local("drawable://" + R.drawable.md2);
                        images.add(hw);
                    } else if (name.contains("md2c")) {
                        hw.set_icon_local("drawable://" + R.drawable.md2);
                        images.add(hw);
                    } else if (name.contains("mc6c")) {
                        hw.set_icon_local("drawable://" + R.drawable.mc6);
                        images.add(hw);
                    } else if (name.contains("mc6pro")) {
                        hw.set_icon_local("drawable://" + R.drawable.mc6);
                        images.add(hw);
                    } else if (name.contains("mc5")) {
                        hw.set_icon_local("drawable://" + R.drawable.mc5);
                        images.add(hw);
                    } else if (name.contains("mk2")) {
                        hw.set_icon_local("drawable://" + R.drawable.mk2);
                        images.add(hw);
                    } else if (name.contains("mc4")) {
                        hw.set_icon_local("drawable://" + R.drawable.mc4);
                        images.add(hw);
                    }
                }
            }

        }
        // Must follow the list rebuild, because the dot count comes from images.size().
        initPoint();

        PagerAdapter pagerAdapter = new PagerAdapter(getActivity(), images);
        viewPager.setAdapter(pagerAdapter);

        getDevice();

        // The "GetDeviceList" event is posted only when NetUtil.hasNet reports a network.
        if (NetUtil.hasNet(getActivity())) {
            EventBus.getDefault().post(new BusEvent("GetDeviceList"));
        }

        // 设置页面切换事件
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // The old dot is cleared before currentPage moves to position, so exactly one dot
            // stays highlighted. Any exception, such as a position outside tips, is swallowed.
            @Override
            public void onPageSelected(int position) {
                try {
                    // 取消圆点选中
                    tips[currentPage].setBackgroundResource(R.drawable.not_cur_sel);
                    // 选中
                    currentPage = position;
                    tips[position].setBackgroundResource(R.drawable.cur_sel);
                    nCurItem = position;
                    setModelInfo();
                } catch (Exception e) {
                }
            }
        });



        viewPager.setOnTouchListener(new OnTouchListener() {

            // A tap is an ACTION_UP or ACTION_CANCEL at exactly the down coordinates. It calls
            // itemclick and consumes the event. Example: down at (100,200) and up at (100,200) is
            // a tap, while up at (140,200) is not. Any other event returns bConnected, and a true
            // return from an OnTouchListener keeps the pager from handling it, so swiping works
            // only while disconnected.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Updated on every event, so at release curP holds the lift point used in the tap
                // test.
                curP.x = event.getX();
                curP.y = event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downP.x = event.getX();
                    downP.y = event.getY();
                }

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (downP.x == curP.x && downP.y == curP.y) {
                        itemclick();
                        return true;
                    }
                }
                return Constant.CarRecordContant.bConnected;
            }
        });

        // Applies the layout for the current connection state once the list, dots and listeners
        // exist.
        onLoadItem();
    }

    /**
     * For each entry of mDeviceData, starts up to two downloads: the help document and the icon. A
     * null list is replaced by an empty one, so the loop then runs zero times. Each successful
     * file posts its own "DownDevicePicFinish", so the pager is rebuilt once per finished
     * download.
     */
    public void DownLoadDevicePic() {
        if (Constant.CarRecordContant.mDeviceData == null) {
            Constant.CarRecordContant.mDeviceData = new ArrayList<DeviceInfo>();
        }
        Configuration config = getResources().getConfiguration();
        for (int i = 0; i < Constant.CarRecordContant.mDeviceData.size(); i++) {
            String strUrl = Constant.CarRecordContant.mDeviceData.get(i).get_cnhelp();
            String SaveFileName = Constant.CarRecordContant.mDeviceData.get(i).get_cnhelp_local();

            String strIcon = Constant.CarRecordContant.mDeviceData.get(i).get_icon();
            String strIconFileName = Constant.CarRecordContant.mDeviceData.get(i).get_icon_local();

            // When config.locale's language is English, the English help URL and save path replace
            // the default ones. Icons are the same for every locale.
            if (!config.locale.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
                // 非英语
            } else {
                strUrl = Constant.CarRecordContant.mDeviceData.get(i).get_enhelp();
                SaveFileName = Constant.CarRecordContant.mDeviceData.get(i).get_enhelp_local();

            }
            // A pair is skipped when either its URL or its save path is null. Example: an entry
            // with an icon URL but no local icon path downloads only its help file.
            if (strUrl != null && SaveFileName != null) {
                DownFile(strUrl, SaveFileName);
            }
            if (strIcon != null && strIconFileName != null) {
                DownFile(strIcon, strIconFileName);
            }
        }

    }

    /**
     * Ensures CONFIG_ICONPATH exists, then downloads on a new thread with xUtils HttpUtils to
     * strFileName. Success posts "DownDevicePicFinish", and failure is dropped silently. The catch
     * covers only the directory step and the thread start; download errors go to onFailure
     * instead.
     */
    public void DownFile(final String strUrl, final String strFileName) {
        if (strUrl == null)
            return;
        try {
            FileUtils.makeDir(Constant.CarRecordContant.CONFIG_ICONPATH);
            new Thread() {
                public void run() {
                    HttpUtils http = new HttpUtils();
                    http.download(strUrl, strFileName, new RequestCallBack<File>() {

                        @Override
                        public void onSuccess(ResponseInfo<File> responseInfo) {
                            EventBus.getDefault().post(new BusEvent("DownDevicePicFinish"));
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                        }
                    });

                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化点点
     */
    private void initPoint() {
        // 存放点点的数组
        tips = new ImageView[images.size()];
        for (int i = 0; i < tips.length; i++) {
            tips[i] = new ImageView(getActivity());
            tips[i].setBackgroundResource(i == currentPage ? R.drawable.cur_sel : R.drawable.not_cur_sel);
            tipsBox.addView(tips[i], new LinearLayout.LayoutParams(20, 20));
        }
    }

    /**
     * The check runs only when bconnect_set and the connected flag are both false. It reads images
     * at nCurItem, which throws when nCurItem is outside the list; the callers shown catch that.
     * bconnect_set is cleared on every call.
     */
    void setModelInfo() {

        if (!bconnect_set && !Constant.CarRecordContant.bConnected) {

            String objectName = images.get(nCurItem).getObjectName();
            getResources().getString(R.string.device_mc);
            objectName.equals("unknow");
        }
        bconnect_set = false;
    }

    /**
     * Returns null when NetUtil.checkWifiSsd reports no Wi-Fi info, and otherwise
     * WifiInfo.getSSID(). initNetView formats the result with StringUtil.formatSSID before showing
     * it.
     */
    private String getSSID() {

        WifiInfo wifiinfo = NetUtil.checkWifiSsd(getActivity());
        if (wifiinfo == null)
            return null;
        return wifiinfo.getSSID();
    }

    /**
     * Acts only while connected, with a readable SSID and Wi-Fi reported connected. It starts
     * TCPCommService, then opens IjkVideoActivity after a 500 ms sleep on the calling thread, or
     * shows NoticeLive when any video entry is running.
     */
    void itemclick() {

        if (Constant.CarRecordContant.bConnected) {

            if (getSSID() == null) {
                return;
            }
            if (NetUtil.checkWifiIsConnect(getActivity())) {
                Log.e(TAG, "TCPCommService isTcpCommRunning: " + TCPCommService.isTcpCommRunning());
                Log.e(TAG, "start TCPCommService");
                getActivity().getApplicationContext()
                        .startService(
                                new Intent().setClass(getActivity().getApplicationContext(), TCPCommService.class));

                if (!isDownloading()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);
                } else {
                    NoticeLive();
                }
            }
        }
    }

    /**
     * textColor is read as a ColorStateList resource. btnColor goes to setBackgroundResource, so
     * it takes a drawable id such as R.drawable.bg_state.
     */
    private void setOnlineText(String str, int textColor, int btnColor) {
        Resources res = getActivity().getResources();
        isonline.setText(str);
        isonline.setBackgroundResource(btnColor);
        ColorStateList csl = res.getColorStateList(textColor);
        isonline.setTextColor(csl);
    }

    /**
     * Rebuilds the screen for the connected or disconnected state. The pager shows only while
     * disconnected. When connected but no SSID is readable, it returns and leaves the view
     * unchanged. Any exception is swallowed.
     */
    void initNetView() {
        Log.d("zwh", "测试是否连接" + Constant.CarRecordContant.bConnected);
        try {
            // Connected state: only the single model image shows, loaded through ModelImageLoad,
            // and the pager and center icon are hidden.
            if (Constant.CarRecordContant.bConnected) {
                String ssid = getSSID();
                if (ssid == null) {
                    return;
                }
                model_Image.setVisibility(View.VISIBLE);
                ModelImageLoad.loadModelImage(getContext(), model_Image);
                // 隐藏viewpager
                viewPager.setVisibility(View.GONE);
                center_icon.setVisibility(View.GONE);
                setOnlineText(online, R.color.white, R.drawable.bg_statec);

                mainBgRl.setBackgroundColor(getResources().getColor(R.color.white));
                SmartTitle.setTextColor(getResources().getColor(R.color.setting_title));
                tvdevice_ssid.setText(StringUtil.formatSSID(ssid));

                // startService on a service that is already running delivers another start command
                // rather than a second instance.
                if (NetUtil.checkWifiIsConnect(getActivity())) {


                    Log.e(TAG, "TCPCommService isTcpCommRunning: " + TCPCommService.isTcpCommRunning());
                    Log.e(TAG, "start TCPCommService");
                    getActivity().getApplicationContext().startService(
                            new Intent().setClass(getActivity().getApplicationContext(), TCPCommService.class));


                    Log.e(TAG, "----TCPCommService.ProductModel: " + TCPCommService.ProductModel);


                    // "unknow" here means no model has been reported yet. The first entry whose
                    // name contains "/" is chosen and the loop stops. Before that, every entry
                    // containing the MC2 string is chosen in turn, so the last one wins. Example:
                    // if the entries at 1 and 3 contain the MC2 string and none has "/", page 3
                    // ends selected.
                    if (TCPCommService.ProductModel.equals("unknow")) {
                        int i = 0;
                        for (DeviceInfo temp : images) {
                            String strM = temp.getObjectName().toLowerCase();

                            Log.d("zwh", "循环我的型号 " + strM);
                            if (strM.contains("/")) {
                                viewPager.setCurrentItem(i);
                                currentPage = i;
                                nCurItem = i;
                                break;
                            } else {
                                if (strM.contains(getString(R.string.MC2).toLowerCase())) {
                                    viewPager.setCurrentItem(i);
                                    currentPage = i;
                                    nCurItem = i;
                                }
                            }
                            i++;
                        }
                        // Redraws the adapter's pages after the current item may have changed.
                        viewPager.getAdapter().notifyDataSetChanged();
                        images.get(nCurItem).getObjectName();
                    } else {
                        forSetCurrentDevice();
                    }
                } else {
                    // Connected flag set but Wi-Fi not reported connected: the device-select
                    // prompt replaces the SSID text.
                    tvdevice_ssid.setText(getResources().getString(R.string.sel_device));
                    viewPager.setClickable(true);
                    setModelInfo();
                }
                // Runs after both branches above, so the pager ends non-clickable, and the dots
                // and help entry end hidden, whenever connected.
                if (viewPager != null) {
                    viewPager.setClickable(false);
                }
                if (tipsBox != null) {
                    tipsBox.setVisibility(View.INVISIBLE);
                }
                if (help_parent != null) {
                    help_parent.setVisibility(View.INVISIBLE);
                }
            } else {
                // 显示viewpager
                viewPager.setVisibility(View.VISIBLE);
                model_Image.setVisibility(View.GONE);
                center_icon.setVisibility(View.VISIBLE);
                setOnlineText(offline, R.color.white, R.drawable.bg_state);
                SmartTitle.setTextColor(getResources().getColor(R.color.white));

                tvdevice_ssid.setText(getResources().getString(R.string.sel_device));
                viewPager.setClickable(true);
                if (tipsBox != null)
                    tipsBox.setVisibility(View.VISIBLE);
                if (help_parent != null) {
                    help_parent.setVisibility(View.VISIBLE);
                    // The device background is set only when help_parent is bound, since it sits
                    // inside that check.
                    mainBgRl.setBackgroundResource(R.drawable.main_device_bg);
                }
                setModelInfo();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Selects the first page whose name matches TCPCommService.ProductModel, which must be
     * non-null. Names with "/" try an exact match on either half, then either half contained in
     * the model. Other names try exact equality, then the name containing the model, then, for
     * names longer than 3 characters, the model containing the 3-character prefix. Example: model
     * "MC2" and entry "mc1/mc2" match on the second half. setCurrentItem fires onPageSelected when
     * the page changes, moving the dot; the assignments after it keep both indexes set when the
     * page was already current.
     */
    private void forSetCurrentDevice() {
        Log.e(TAG, "forSetCurrentDevice : ProductModel : " + TCPCommService.ProductModel);

        int i = 0;
        for (DeviceInfo temp : images) {
            String strM = temp.getObjectName().toLowerCase();
            Log.e(TAG, strM);

            if (strM.contains("/")) {
                // Names containing "/" need text on both sides of it. Something like "a/" splits
                // into a single element, and reading modelNames[1] then throws.
                String[] modelNames = strM.split("/");
                if (TCPCommService.ProductModel.toLowerCase().equals(modelNames[0].toLowerCase())
                        || TCPCommService.ProductModel.toLowerCase().equals(modelNames[1].toLowerCase())) {
                    viewPager.setCurrentItem(i);
                    currentPage = i;
                    nCurItem = i;

                    break;
                }
                if (TCPCommService.ProductModel.toLowerCase().contains(modelNames[0].toLowerCase())
                        || TCPCommService.ProductModel.toLowerCase().contains(modelNames[1].toLowerCase())) {
                    viewPager.setCurrentItem(i);
                    currentPage = i;
                    nCurItem = i;
                    break;
                }
            } else {

                Log.e(TAG, "寻找匹配" + strM + "---------------" + TCPCommService.ProductModel);
                if (strM.equals(TCPCommService.ProductModel.toLowerCase())) {
                    // 自动跳到相应机型页面
                    viewPager.setCurrentItem(i);
                    nCurItem = i;
                    currentPage = i;
                    break;
                } else {
                    if (strM.contains(TCPCommService.ProductModel.toLowerCase())) {
                        // 自动跳到相应机型页面
                        viewPager.setCurrentItem(i);
                        nCurItem = i;
                        currentPage = i;
                        break;
                    } else {

                        // Example: entry "mc4 plus" with model "MC4X" is neither equal nor a
                        // container of "mc4x", but its prefix "mc4" is found in "mc4x", so it is
                        // selected.
                        if (strM.length() > 3) {
                            String prefix = strM.substring(0, 3);

                            Log.e(TAG, "新名字：" + prefix);
                            if (TCPCommService.ProductModel.toLowerCase().contains(prefix)) {
                                // 自动跳到相应机型页面
                                viewPager.setCurrentItem(i);
                                nCurItem = i;
                                currentPage = i;
                                break;
                            }

                            // Unlike the other tests, this compares against ProductModel without
                            // lowercasing it.
                            if (prefix.toLowerCase().contains(TCPCommService.ProductModel)) {
                                // 自动跳到相应机型页面
                                viewPager.setCurrentItem(i);
                                nCurItem = i;
                                currentPage = i;
                                break;
                            }

                            // When none of the prefix tests match, the first entry containing
                            // "mc2" is selected. This break ends only the inner loop, so later
                            // outer entries can still match and move the page again.
                            for (int j = 0; j < images.size(); j++) {
                                String name = images.get(j).getObjectName().toLowerCase();
                                if (name.contains("mc2")) {
                                    viewPager.setCurrentItem(j);
                                    nCurItem = j;
                                    currentPage = j;
                                    break;
                                }
                            }
                        }

                    }
                }
            }
            i++;
        }
        viewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread, so the view work here is
     * allowed. Branches are chosen by event text, ignoring case.
     */
    public void onEventMainThread(BusEvent event) {
        Log.e(TAG, "----" + event.getText());
        // 设备重新连接上
        if (event.getText().equalsIgnoreCase("wificonnected")) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // After a reconnection, downloads the device ini. On success, each key listed in
            // machine_ini_fields is read from section "funcset" and stored in preferences under
            // the same key. An absent key reads as null from Wini.get and is stored as returned.
            // Parse and IO errors are only logged, leaving earlier stored values for any key not
            // yet reached.
            ApiUtils.GoDownloadSystemIni(new LoadSystemIniListener() {
                @Override
                public void downloadSuccess() {
                    final PreferencesUtil preferencesUtil = new PreferencesUtil(getActivity());
                    File ini = new File(Constant.SDPath.PATH_SYSTEM_INI);

                    if (!ini.exists()) {
                        return;
                    }
                    try {
                        Wini wini = new Wini(ini);
                        String[] iniFields = getResources().getStringArray(R.array.machine_ini_fields);

                        for (int i = 0; i < iniFields.length; i++) {

                            String value = wini.get("funcset", iniFields[i]);
                            Log.e(TAG, iniFields[i] + " : " + value);

                            preferencesUtil.setString(iniFields[i], value);
                        }
                    } catch (InvalidFileFormatException e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    } catch (IllegalStateException e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    } catch (IOException e) {
                        Log.e(TAG, e.toString());
                        e.printStackTrace();
                    }
                }

                @Override
                public void downloadFail() {
                }
            });

            // Runs immediately, without waiting for the ini download to finish.
            onLoadItem();
            // playOnConnect is cleared before acting, so one reconnection opens the player at most once.
            // onPause also clears it.
            if (playOnConnect) {
                playOnConnect = false;
                if (!isDownloading()) {
                    MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);

                } else {
                    NoticeLive();

                }
            }

        } else if (event.getText().equalsIgnoreCase("wifidisconnected")) {
            // Disconnection clears "Identi_Code_Need" and empties the shared video list before the
            // view switches to the disconnected layout.
            PreferencesUtil preferencesUtil = new PreferencesUtil(getActivity());
            preferencesUtil.setBoolean("Identi_Code_Need", false);

            Constant.CarRecordContant.mVideoInfo.clear();

            onLoadItem();
        } else if (event.getText().equalsIgnoreCase("AllDownComplete")) {
            MeHomeService.CancelNoti(getActivity());
        } else if (event.getText().equalsIgnoreCase("isRunning")) {
            MeHomeService.setNotiType();
        } else if (event.getText().equalsIgnoreCase("isNotRunning")) {
            MeHomeService.CancelNoti(getActivity());
        } else if (event.getText().equalsIgnoreCase("DeviceListChange")) {
            onLoadItem();
        } else if (event.getText().equalsIgnoreCase("wifistatechange")) {

            onLoadItem();
        } else if (event.getText().equalsIgnoreCase("Message_SharedPerence_Devices_Update")) {
            onLoadItem();
        } else if (event.getText().equalsIgnoreCase("got_sys_info") || event.getText().equalsIgnoreCase("got_sys_info_2")) {

            // A null or blank model ignores the event. The event's model is only checked here;
            // forSetCurrentDevice matches against TCPCommService.ProductModel.
            String model = event.getModel();
            Log.e(TAG, "----event.getModel():" + model);
            if (model == null || model.trim().equalsIgnoreCase("")) {
                return;
            }

            if(tvdevice_name != null){
                bconnect_set = true;
                forSetCurrentDevice();
            }
            else {
                Log.d("zwh","tvdevice_nam为null");
            }

        } else if (event.getText().equalsIgnoreCase("DownDevicePicFinish")) {
            // Rebuilds the list with the same icon rules as initData, except that here names
            // containing "mk4" also get the mc4 drawable. The page shown is kept when it is still
            // in range. Example: on page 5 with a new list of 4 entries, setCurrentItem is
            // skipped.
            if (Constant.CarRecordContant.mDeviceData == null)
                return;
            currentPage = viewPager.getCurrentItem();

            images.clear();

            for (DeviceInfo hw : Constant.CarRecordContant.mDeviceData) {

                if (new File(hw.get_icon_local()).exists()) {
                    images.add(hw);
                } else {
                    String name = hw.get_name().toLowerCase();
                    if (name.contains("mc1")) {
                        hw.set_icon_local("drawable://" + R.drawable.mc1);
                        images.add(hw);
                    } else if (name.contains("mc2")) {
                        hw.set_icon_local("drawable://" + R.drawable.mc1);
                        images.add(hw);
                    } else if (name.contains("mc3")) {
                        hw.set_icon_local("drawable://" + R.drawable.mc3);
                        images.add(hw);
                    } else if (name.contains("mc6")) {
                        hw.set_icon_local("drawable://" + R.drawable.mc6);
                        images.add(hw);
                    } else if (name.contains("me1")) {
                        hw.set_icon_local("drawable://" + R.drawable.me1);
                        images.add(hw);
                    } else if (name.contains("md2")) {
                        hw.set_icon_local("drawable://" + R.drawable.md2);
                        images.add(hw);
                    } else if (name.contains("md2c")) {
                        hw.set_icon_local("drawable://" + R.drawable.md2);
                        images.add(hw);
                    } else if (name.contains("mc6c")) {
                        hw.set_icon_local("drawable://" + R.drawable.mc6);
                        images.add(hw);
                    } else if (name.contains("mc6pro")) {
                        hw.set_icon_local("drawable://" + R.drawable.mc6);
                        images.add(hw);
                    } else if (name.contains("mc5")) {
                        hw.set_icon_local("drawable://" + R.drawable.mc5);
                        images.add(hw);
                    } else if (name.contains("mk2")) {
                        hw.set_icon_local("drawable://" + R.drawable.mk2);
                        images.add(hw);
                    } else if (name.contains("mc4") || name.contains("mk4")) {
                        hw.set_icon_local("drawable://" + R.drawable.mc4);
                        images.add(hw);
                    }
                }
            }
            // Old dots must go before initPoint appends new ones.
            tipsBox.removeAllViews();
            if (getActivity() == null)
                return;
            initPoint();

            PagerAdapter pagerAdapter = new PagerAdapter(getActivity(), images);
            viewPager.setAdapter(pagerAdapter);
            if (images.size() > currentPage) {
                viewPager.setCurrentItem(currentPage);
            }

        }
    }

    /**
     * Stops two services by action string through the application context, then kills this
     * process, so no code after the call runs.
     */
    void killMyself() {
        VLCApplication.getAppContext().stopService(
                new Intent("zzService"));
        VLCApplication.getAppContext()
                .stopService(new Intent("MeHomeService"));
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Does nothing while any video entry is running. Otherwise it clears and nulls each shared
     * list, then ends the process through killMyself. Any exception is swallowed. A later
     * isDownloading call recreates mVideoInfo as an empty list.
     */
    void Clean() {
        try {
            if (!isDownloading()) {
                if (Constant.CarRecordContant.mVideoInfo != null) {
                    Constant.CarRecordContant.mVideoInfo.clear();
                    Constant.CarRecordContant.mVideoInfo = null;
                }
                if (Constant.CarRecordContant.VideoTotalTime != null) {
                    Constant.CarRecordContant.VideoTotalTime.clear();
                    Constant.CarRecordContant.VideoTotalTime = null;
                }
                if (Constant.CarRecordContant.VideoTimeRange != null) {
                    Constant.CarRecordContant.VideoTimeRange.clear();
                    Constant.CarRecordContant.VideoTimeRange = null;
                }

                if (Constant.CarRecordContant.CuteList != null) {
                    Constant.CarRecordContant.CuteList.clear();
                    Constant.CarRecordContant.CuteList = null;
                }

                if (Constant.CarRecordContant.CombineList != null) {
                    Constant.CarRecordContant.CombineList.clear();
                    Constant.CarRecordContant.CombineList = null;
                }
                killMyself();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onPause() {
        playOnConnect = false;
        super.onPause();
    }

    /**
     * The fragment is unregistered and unbound using the same connection object as initData. When
     * the app is not the top task, the notification is cancelled and Clean runs, which can end the
     * process.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getActivity().getApplicationContext().unbindService(mTCPService);

        bconnect_set = false;

        if (!VLCApplication.isAppCurrentTop()) {

            MeHomeService.CancelNoti(getActivity());
            Clean();
        }

    }

    /**
     * Returns true as soon as any entry has isRunning set, and false for an empty list. A null
     * list is first replaced by an empty one, so after this call mVideoInfo is never null.
     */
    public boolean isDownloading() {
        if (Constant.CarRecordContant.mVideoInfo == null) {
            Constant.CarRecordContant.mVideoInfo = new ArrayList<>();
        }

        boolean downloading = false;
        for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
            if (Constant.CarRecordContant.mVideoInfo.get(i).isRunning) {
                downloading = true;
                break;
            }
        }
        return downloading;
    }

    /**
     * Single refresh entry point, used by initData and by every event branch that changes the
     * connection or device list.
     */
    private void onLoadItem() {
        initNetView();
    }

    /**
     * Asks whether to stop running downloads before going live. Cancel only dismisses the dialog.
     * OK clears isRunning on every video entry, cancels the notification and opens the player, and
     * does nothing when the list is null.
     */
    private void NoticeLive() {

        final ErrorDialog noticeDialog = new ErrorDialog(getActivity(),
                getString(R.string.notice_down_live), 1);
        noticeDialog.show();
        noticeDialog.getBtn_1().setText(getString(R.string.Cancel));
        noticeDialog.getBtn_2().setText(getString(R.string.ok));
        noticeDialog.getBtn_2().setTextColor(
                getActivity().getResources().getColor(
                        R.color.frameActivityBlack));
        noticeDialog.setBtn1Listener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });
        noticeDialog.setBtn2Listener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Constant.CarRecordContant.mVideoInfo == null) {
                    return;
                }

                for (int i = 0; i < Constant.CarRecordContant.mVideoInfo.size(); i++) {
                    Constant.CarRecordContant.mVideoInfo.get(i).isRunning = false;
                }

                MeHomeService.CancelNoti(getActivity());
                MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);
            }
        });

    }

    /**
     * The help entry opens the connection guide on a new thread, passing nCurItem as
     * "currentIndex". Tapping the status label while connected opens the player, or shows the
     * prompt when a download is running. While disconnected it opens the system Wi-Fi settings.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help_parent:
                new Thread() {
                    public void run() {
                        try {
                            //需要TabRecordDevice中获取到的当前显示的view的索引
                            System.gc();
                            Intent intent = new Intent(getActivity(), Connect_Guid_Activity.class);
                            intent.putExtra("currentIndex", nCurItem);
                            // FLAG_ACTIVITY_NEW_TASK allows starting the guide from a context
                            // outside an existing task. REORDER_TO_FRONT brings an existing guide
                            // forward instead of stacking another.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            getActivity().startActivity(intent);
                        } catch (Exception e) {
                        }
                    }
                }.start();
                break;

            case R.id.isonline:
                if (Constant.CarRecordContant.bConnected) {
                    if (!isDownloading()) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        Log.d("zwh", "下标是几" + viewPager.getCurrentItem());

                        MeHomeService.startDefault(getActivity(), IjkVideoActivity.class);

                    } else {
                        NoticeLive();
                    }
                } else {
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
                break;
        }
    }

    private void getDevice() {

    }
}
