/*
 * Shows one shared post: its text, time, photo, the author's avatar and name, and, when the post
 * carries a location string, an AMap map with a reverse-geocoded address. initData reads a
 * SquareEntity and an int type from the launching intent's extras. When type is 1, the share
 * button is replaced by a popup menu that offers share and delete. The delete callback and the
 * location setup post messages to the handler, which either runs the reverse-geocode lookup,
 * reports the delete result, or posts the deleted entity on EventBus and finishes. The MapView is
 * passed the activity's lifecycle calls so its state follows the screen's.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.AMapUtil;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.preview.activity_img_preview;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

/**
 * Geocoder results come back through the OnGeocodeSearchListener methods, which init registers on
 * geocoderSearch.
 */
public class activity_vlook_detail extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {

    public String sid;

    @BindView(id = R.id.content)
    private TextView content;
    @BindView(id = R.id.headimg)
    private ImageView headimg;
    @BindView(id = R.id.user_name)
    TextView username;
    @BindView(id = R.id.address)
    private TextView address;
    @BindView(id = R.id.time)
    private TextView time;

    @BindView(id = R.id.img)
    private ImageView img;
    private MapView mapView;
    private AMap aMap;
    @BindView(id = R.id.imagely)
    LinearLayout imageLy;
    /**
     * The post being shown, read from the "object" extra; when it is null, initData skips filling
     * the text, image and map views.
     */
    public SquareEntity entity;
    private TextView title;


    private GeocodeSearch geocoderSearch;
    /**
     * The blue geoMarker is moved by forward-geocode results and the red regeoMarker by
     * reverse-geocode results; both are created in init with no position.
     */
    private Marker geoMarker;
    private Marker regeoMarker;
    @BindView(id = R.id.sharebtn)
    Button sharebtn;
    /**
     * Default point, replaced only when the post's mapimage parses; handler message 3
     * reverse-geocodes whatever point this field holds at that moment.
     */
    private LatLonPoint latLonPoint = new LatLonPoint(22.613413561901897, 113.80302509109464);
    private PopupWindow popupWindow;
    @BindView(id = R.id.rightBtn)
    RelativeLayout rightBtn;
    /**
     * A value of 1 puts share and delete in the popup and hides the share button; any other value,
     * including 0 when the extra is absent, keeps the layout's default buttons.
     */
    public int type = 0;
    @BindView(id = R.id.addressLy)
    LinearLayout addressLy;
    @BindView(id = R.id.titleLy)
    LinearLayout titleLy;


    /**
     * Written by both geocode callbacks; the reverse path stores the formatted address followed by
     * "附近".
     */
    private String addressName;
    /**
     * Handler message codes; the handler also treats code 3 as a request to reverse-geocode
     * latLonPoint.
     */
    private static final int MESSAGE_DEL_FAILURE = 1;
    private static final int MESSAGE_DEL_SUCCESS = 2;
    private PreferencesUtil preferencesUtil;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_vlook_detail);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imagely:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                Data data = new Data();
                // The preview screen receives an empty URL rather than null when there is no post
                // or the post has no URL.
                if (entity != null && entity.getUrl() != null)
                    data.setUrl(entity.getUrl());
                else
                    data.setUrl("");
                // The preview activity reads the Data object from the "item" key.
                bundle.putSerializable("item", data);
                intent.putExtras(bundle);
                intent.setClass(activity_vlook_detail.this, activity_img_preview.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        super.initData();
        // mapView.onCreate must get the saved state before init calls getMap, so the map and both
        // markers exist before any geocode result arrives.
        mapView = findViewById(R.id.AMapView);
        mapView.onCreate(savedInstanceState);
        init();
        preferencesUtil = new PreferencesUtil(this);
        imageLy.setOnClickListener(this);
        // The launching intent must carry extras; getExtras returns null when there are none, and
        // the next line would then throw.
        Bundle bundle = getIntent().getExtras();
        entity = (SquareEntity) bundle.getSerializable("object");
        type = bundle.getInt("type");
        if (type == 1) {
            sharebtn.setVisibility(View.GONE);
            // The popup has to be built here, because the right button's listener shows it
            // directly.
            initPopupWindow();
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.showAsDropDown(titleLy, 0, 0);
                }
            });
        }
        headimg.setVisibility(View.VISIBLE);
        title = findViewById(R.id.titleTv);

        title.setText(getResources().getString(R.string.detail));
        if (entity != null) {
            content.setText(entity.getDesc());
            time.setText(DateUtil.getTimeByLong(entity.getTime()));
            ImageLoader.getInstance().displayImage(entity.getUrl(), img, ImageOptionUtils.getNoCacheOption(R.drawable.defalut_square_list));
            username.setText(entity.getUsername());
            Log.d("zwh", "用户名和头像" + entity.getUsername() + "---" + entity.getUsericon());
            // An avatar value that contains "http" is used as a full URL; any other value is
            // treated as a path and given the image host prefix.
            if (entity.getUsericon().contains("http")) {
                ImageLoader.getInstance().displayImage(entity.getUsericon(), headimg, ImageOptionUtils.getNoCacheOption(R.drawable.default_profile_image));
            } else {
                ImageLoader.getInstance().displayImage("http://images.example/" + entity.getUsericon(), headimg, ImageOptionUtils.getNoCacheOption(R.drawable.default_profile_image));
            }
            // The location is hidden only when mapimage is non-null and StringUtil.isEmpty holds,
            // and the return also skips the address listener below. A null mapimage goes to the
            // else branch, which shows the row and map but starts no lookup.
            if (entity.getMapimage() != null && StringUtil.isEmpty(entity.getMapimage())) {
                addressLy.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
                return;
            } else {
                addressLy.setVisibility(View.VISIBLE);
                mapView.setVisibility(View.VISIBLE);
                String mapimage = entity.getMapimage();
                if (mapimage != null && mapimage.contains(",")) {
                    // stored as "longitude,latitude"
                    String[] mapimageStrings = mapimage.split(",");
                    String longitudeStr = mapimageStrings[0];
                    String latitudeStr = mapimageStrings[1];
                    latLonPoint = new LatLonPoint(Double.parseDouble(latitudeStr), Double.parseDouble(longitudeStr));
                    // Message 3 makes the handler call getAddress with the point just parsed.
                    handler.sendEmptyMessage(3);
                }
            }
        }
        // Tapping the address toggles the map between shown and hidden; this is reached only when
        // the early return above is not taken.
        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mapView.isShown()) {
                    mapView.setVisibility(View.GONE);
                } else {
                    mapView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Builds the share/delete popup shown by rightBtn; it is focusable because of the last
     * constructor argument, and the transparent background lets it be dismissed.
     */
    private void initPopupWindow() {
        View view = View.inflate(this, R.layout.popwindow_share_del, null);
        //分享
        TextView tv_share = view.findViewById(R.id.pop_local_share);


        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // updateShare does not read its View parameter, so null is enough here.
                updateShare(null);
            }
        });
        //删除
        TextView tv_del = view.findViewById(R.id.pop_local_del);
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Deletes using the stored "userid" (null if never saved) and the post's id; both
                // callbacks only send handler messages, so the toasts and finish run in
                // handleMessage.
                ApiUtils.delShareEntity(new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (null != responseInfo && null != responseInfo.result)
                            Log.d("zwh", "删除成功" + responseInfo.result);
                        // The success message is sent even when the response body is null.
                        handler.sendEmptyMessage(MESSAGE_DEL_SUCCESS);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        handler.sendEmptyMessage(MESSAGE_DEL_FAILURE);

                    }
                }, preferencesUtil.getString("userid", null), entity.getId());
            }
        });

        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false does not consume the touch, so the popup handles it in its
                // normal way.
                return false;
            }
        });
    }

    /**
     * Sharing needs a network and Constant.CarRecordContant.bConnected to be false. Otherwise
     * SomeUtils.DisconnectWifi is called and a connect-to-internet toast is shown; a post without
     * a share URL gets a failure toast instead.
     */
    public void updateShare(View v) {
        if (null != entity && null != entity.getShareurl())
            Log.d("zwh", "分享的Url" + entity.getShareurl());
        if (NetUtil.hasNet(this) && !Constant.CarRecordContant.bConnected) {
            if (entity != null && entity.getShareurl() != null) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra("type", -1);
                sendIntent.putExtra(Intent.EXTRA_TEXT, entity.getShareurl());
                sendIntent.setType("text/plain");
                // Opens the system chooser with the share URL as plain text, titled with share_to.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_to)));
            } else {
                Toast.makeText(activity_vlook_detail.this, getString(R.string.share_btn) + getString(R.string.operation_fail), Toast.LENGTH_SHORT).show();
            }
        } else {
            SomeUtils.DisconnectWifi(activity_vlook_detail.this);
            Toast.makeText(activity_vlook_detail.this, R.string.Please_connec_internet, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The markers are added only the first time, while aMap is null, but a new GeocodeSearch is
     * created and wired to this listener on every call.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            geoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
            regeoMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f).icon(
                            BitmapDescriptorFactory
                                    .defaultMarker(BitmapDescriptorFactory.HUE_RED)));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(30));

        }
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);

    }

    /**
     * MapView needs each of the activity's lifecycle calls forwarded to it, through onDestroy, to
     * keep its rendering and saved state in step.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 响应地理编码
     */
    public void getLatlon(final String name) {
        // Forward lookup by place name, limited by the city argument; the result arrives in
        // onGeocodeSearched.
        GeocodeQuery query = new GeocodeQuery(name, "010");
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    /**
     * 响应逆地理编码
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        // The 200 is the search radius and "autonavi" names the coordinate system of the point;
        // the result arrives in onRegeocodeSearched.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");// 周围200米范围
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Only rCode 1000 takes the result path; any other code is shown raw in a toast.
        if (rCode == 1000) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(address.getLatLonPoint()), 15));
                geoMarker.setPosition(AMapUtil.convertToLatLng(address
                        .getLatLonPoint()));
                addressName = "经纬度值:" + address.getLatLonPoint() + "\n位置描述:"
                        + address.getFormatAddress();
                Toast.makeText(this, addressName, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "wu", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, String.valueOf(rCode), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

        // Any other rCode, or a result without a formatted address, hides both the address row and
        // the map. On success the camera goes to latLonPoint, the queried point rather than one
        // from the result, at zoom 15.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                addressName = result.getRegeocodeAddress().getFormatAddress()
                        + "附近";

                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(latLonPoint), 15));
                regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));

                if (addressName != null && StringUtil.isEmpty(addressName)) {
                    addressLy.setVisibility(View.GONE);
                    mapView.setVisibility(View.GONE);
                } else {
                    addressLy.setVisibility(View.VISIBLE);
                    mapView.setVisibility(View.VISIBLE);
                    address.setText(addressName);
                }

            } else {
                addressLy.setVisibility(View.GONE);
                mapView.setVisibility(View.GONE);
            }
        } else {
            addressLy.setVisibility(View.GONE);
            mapView.setVisibility(View.GONE);
        }
    }

    /**
     * A Handler made with no looper argument is bound to the thread that builds the activity, so
     * the HTTP callbacks' messages are handled on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_DEL_FAILURE:
                    Toast.makeText(activity_vlook_detail.this, getString(R.string.share_delete) + getString(R.string.operation_fail), Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_DEL_SUCCESS:
                    // Posting the deleted entity before finish lets EventBus subscribers react to
                    // its removal.
                    EventBus.getDefault().post(entity);
                    Toast.makeText(activity_vlook_detail.this, R.string.delete_ok, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 3:
                    getAddress(latLonPoint);
                    break;
            }
        }
    };

}
