/*
 * Shows the details of one recorded trip: header and table texts, a speed and altitude chart, the
 * route on a map, and the trip's photos as map markers and a thumbnail grid. onCreate sets up the
 * views and both maps. initData then fills the texts from the intent extras and, on an RxJava IO
 * thread, parses the trace saved in preferences under the trip's dateRaw key. ProcessData turns
 * the raw lines into statistics and chart data, and a separate thread asks AlbumMatchingDataHelper
 * for images by the trace's start and complete times and builds markers for them. Both send their
 * results to the main-thread handler as messages; the route is drawn on AMap for a Chinese locale
 * and on Google Maps otherwise.
 */
package com.lanbetro.tv.Carcam.ui.trace;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.FillFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.ImageSdBean;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.AlbumMatchingDataHelper;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.album.activity_gpuimage_filter_len;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.lanbetro.tv.Carcam.ui.view.MapContainer;
import com.squareup.picasso.Picasso;
import com.wunderlist.slidinglayer.SlidingLayer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 轨迹详细页面
 */
public class activity_detailed_trace extends Activity {
    private final String TAG = "activity_detailed_trace";
    private PreferencesUtil util;
    private TextView start_time;
    private TextView complete_time;
    private TextView drivie_time;
    private TextView relax_time;

    private TextView table_average_speed;
    private TextView table_highest_speed;
    private TextView table_plus_altitude;
    private TextView table_max_altitude;
    private TextView table_licheng;
    private TextView tv_averSpeed;
    private TextView total_time;
    private MapView amapView;
    private com.google.android.gms.maps.MapView gmapView;
    private AMap aMap;
    private GoogleMap gMap;
    /**
     * True while photo markers are meant to be on the maps. ProcessImagesList sets it once an
     * image gets markers, HideShowMarkers flips it, and onMapReady reads it to decide whether to
     * add the kept Google marker options.
     */
    private boolean MarkerShowing = false;
    private ImageView iv_showhide_images;
    private NotesDataHelper notesDB;
    /**
     * AMap markers currently added. optionList keeps their options so HideShowMarkers can add them
     * again after removing them.
     */
    private List<com.amap.api.maps2d.model.Marker> markerList;
    /**
     * Google markers currently added; goptionList holds their options, which are kept even before
     * the Google map is ready.
     */
    private List<Marker> gmarkerList;
    private List<com.amap.api.maps2d.model.MarkerOptions> optionList;
    private AlbumMatchingDataHelper amdh;
    /**
     * Parses yyyyMMddHHmmss timestamps, both the dateRaw extra and the start of each raw trace
     * line; dateFormatOutput renders them according to the locale.
     */
    private SimpleDateFormat dateFormatInput;
    private SimpleDateFormat dateFormatOutput;
    private List<String> imagesPathList;
    private TracesImagesAdapter tracesImagesAdapter;
    private Drawable showImagesIcon;
    private Drawable hideImagesIcon;
    /**
     * Handler message codes. The marker messages use the literal codes 1 (AMap) and 2 (Google), so
     * these codes must stay different from those and from each other.
     */
    private final int RefreshSlidePanelGridView = 8888;
    private final int RefreshTableLayout = 8889;
    private LineChart mChart;
    private final int InvalidateChart = 7777;
    private List<MarkerOptions> goptionList;
    /**
     * Route points, written on the IO thread in initData and read on the main thread in
     * onCompleted and onMapReady.
     */
    private List<LatLng> LatLngList;
    private List<com.google.android.gms.maps.model.LatLng> LatLngListGoogle;
    private TextView speedDanwei;
    private TextView haibaDanwei;
    private TextView totalDistanceDanwei;
    private TextView averSpeedDanwei;
    MapContainer container_map;
    ScrollView scrollview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_trace);
        notesDB = new NotesDataHelper(this);
        amdh = new AlbumMatchingDataHelper(this);
        imagesPathList = new ArrayList<>();
        optionList = new ArrayList<>();
        goptionList = new ArrayList<>();
        markerList = new ArrayList<>();
        gmarkerList = new ArrayList<>();
        dateFormatInput = new SimpleDateFormat("yyyyMMddHHmmss");
        if (SomeUtils.isZh(this))
            dateFormatOutput = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        else
            dateFormatOutput = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        // Created here, before initData, because ProcessData clears and fills it on the IO thread.
        tableHashMap = new HashMap<>();
        util = new PreferencesUtil(this);
        // The order matters. The views must be found before initData, which writes to them and
        // uses them as tableHashMap keys. initLineChart can run last because the handler also runs
        // on the main thread, so it handles the chart message only after onCreate returns.
        initViews();
        initAmap(savedInstanceState);
        initGooglemap(savedInstanceState);
        initData();
        initLineChart();
    }

    /**
     * Sets only the chart's look; its data and axis maxima arrive later through the
     * InvalidateChart message. The left axis carries speed and the right axis carries altitude,
     * matching the axis dependency that getData gives each data set.
     */
    private void initLineChart() {
        mChart = findViewById(R.id.chart1);
        mChart.setBackgroundColor(Color.WHITE);
        mChart.setDescription("");
        // enable touch gestures
        mChart.setTouchEnabled(true);
        //不能拖拽
        mChart.setDragEnabled(false);
        mChart.setScaleEnabled(false);
        mChart.setPinchZoom(false);
        mChart.setDrawGridBackground(false);
        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        YAxis yAxisLeft = mChart.getAxisLeft();
        yAxisLeft.setLabelCount(6, false);
        yAxisLeft.setTextColor(Color.BLACK);
        yAxisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setAxisLineColor(Color.WHITE);
        yAxisLeft.setDrawZeroLine(false);
        yAxisLeft.setTextColor(getResources().getColor(R.color.youji_yellow));
        // The speed axis starts at zero; its top is set for each trace from the highest speed.
        yAxisLeft.setAxisMinValue(0);
        // The right axis is enabled for the altitude set, and its top comes from the highest
        // altitude.
        mChart.getAxisRight().setEnabled(true);
        Legend l = mChart.getLegend();
        l.setEnabled(false);
        YAxis yAxisRight = mChart.getAxisRight();
        yAxisRight.setDrawZeroLine(false);
        yAxisRight.setTextColor(getResources().getColor(R.color.youji_altitude_table));

        mChart.animateXY(2000, 2000);

        // don't forget to refresh the drawing
        mChart.invalidate();
    }

    /**
     * Builds the chart data from the sampled labels, speeds and altitudes that ProcessData
     * collects. Each value becomes an Entry whose x index is its position in its own list, so
     * speeds [12, 30] give entries at indexes 0 and 1, under the first two labels.
     */
    private LineData getData(List<String> xVals, List<Float> yVals1, List<Float> yVals2) {
        //车速
        ArrayList<Entry> yVals1a = new ArrayList<Entry>();

        for (int i = 0; i < yVals1.size(); i++) {
            yVals1a.add(new Entry(yVals1.get(i), i));
        }

        //海拔
        ArrayList<Entry> yVals2a = new ArrayList<Entry>();
        for (int i = 0; i < yVals2.size(); i++) {
            yVals2a.add(new Entry(yVals2.get(i), i));
        }
        // create a dataset and give it a type
        LineDataSet set = new LineDataSet(yVals1a, "DataSet 1");
        set.setDrawCubic(true);
        set.setCubicIntensity(0.2f);
        set.setDrawFilled(true);
        set.setDrawCircles(false);
        set.setLineWidth(1f);
        set.setCircleRadius(4f);
        set.setCircleColor(Color.WHITE);
        set.setHighLightColor(Color.rgb(244, 117, 117));
        // colorBall 颜色为黄色
        set.setColor(getResources().getColor(R.color.youji_yellow));
        // colorVertical 暗黄色
        set.setFillColor(getResources().getColor(R.color.smooth_yel));
        set.setFillAlpha(100);
        //去掉折线上方的十字交叉
        set.setDrawHorizontalHighlightIndicator(false);
        // The fill reaches down to the value -10, below the speed axis's minimum of 0, so the
        // shaded area runs to the bottom of the plot.
        set.setFillFormatter(new FillFormatter() {
            @Override
            public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                return -10;
            }
        });
        //设置改线依靠左轴
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        // The altitude set is built only when some sampled line had an altitude field; without
        // one, the chart shows speed alone.
        if (yVals2.size() > 0) {
            // create a dataset and give it a type
            LineDataSet set2 = new LineDataSet(yVals2a, "DataSet 2");
            set2.setDrawCubic(true);
            set2.setCubicIntensity(0.2f);
            set2.setDrawFilled(true);
            set2.setDrawCircles(false);
            set2.setLineWidth(1f);
            set2.setCircleRadius(4f);
            set2.setCircleColor(Color.WHITE);
            set2.setHighLightColor(Color.rgb(244, 117, 117));
            set2.setColor(getResources().getColor(R.color.youji_altitude_bianjixian));
            set2.setFillColor(getResources().getColor(R.color.youji_altitude_table));
            set2.setFillAlpha(100);
            //去掉折线上方的十字交叉
            set2.setDrawHorizontalHighlightIndicator(false);
            set2.setFillFormatter(new FillFormatter() {
                @Override
                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                    return -10;
                }
            });
            //设置改线依靠右轴
            set2.setAxisDependency(YAxis.AxisDependency.RIGHT);


            // add the datasets
            dataSets.add(set2);
        }
        // The speed set is added after the altitude set, so it is drawn over it.
        dataSets.add(set);
        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        //设置数值描述字体的大小
        data.setValueTextSize(9f);
        //设置不显示数值
        data.setDrawValues(false);

        return data;
    }

    /**
     * Finds the views and sets the unit labels from the kmhmph preference. The default, 0, gives
     * km/h, km and m; any other value gives MPH, mile and ft.
     */
    private void initViews() {
        container_map = findViewById(R.id.container_map);
        speedDanwei = findViewById(R.id.speedDanwei);
        haibaDanwei = findViewById(R.id.haibaDanwei);
        totalDistanceDanwei = findViewById(R.id.totalDistanceDanwei);
        averSpeedDanwei = findViewById(R.id.averSpeedDanwei);
        PreferencesUtil preferencesUtil = new PreferencesUtil(this);
        int kmhmph = preferencesUtil.getInt("kmhmph", 0);
        if (kmhmph == 0) {
            speedDanwei.setText(getString(R.string.youji_y_axis) + "(km/h)");
            totalDistanceDanwei.setText(getString(R.string.totalDistance) + "(km)");
            averSpeedDanwei.setText(getString(R.string.averSpeed) + "(km/h)");
            haibaDanwei.setText(getString(R.string.youji_y_axis_altitude) + "(m)");
        } else {
            speedDanwei.setText(getString(R.string.youji_y_axis) + "(MPH)");
            totalDistanceDanwei.setText(getString(R.string.totalDistance) + "(mile)");
            averSpeedDanwei.setText(getString(R.string.averSpeed) + "(MPH)");
            haibaDanwei.setText(getString(R.string.youji_y_axis_altitude) + "(ft)");
        }
        scrollview = findViewById(R.id.scrollview);
        // The map container is given the scroll view that holds it; the map touch listeners also
        // use that scroll view.
        container_map.setScrollView(scrollview);
        table_plus_altitude = findViewById(R.id.table_plus_altitude);
        table_max_altitude = findViewById(R.id.table_max_altitude);
        table_licheng = findViewById(R.id.table_licheng);
        tv_averSpeed = findViewById(R.id.tv_averSpeed);
        total_time = findViewById(R.id.total_time);
        start_time = findViewById(R.id.start_time);
        complete_time = findViewById(R.id.complete_time);
        drivie_time = findViewById(R.id.drivie_time);
        relax_time = findViewById(R.id.relax_time);
        table_average_speed = findViewById(R.id.table_average_speed);
        table_highest_speed = findViewById(R.id.table_highest_speed);
        showImagesIcon = getResources().getDrawable(R.drawable.trace_show_images);
        hideImagesIcon = getResources().getDrawable(R.drawable.trace_hide_images);
        iv_showhide_images = findViewById(R.id.iv_showhide_images);
        // The grid shows imagesPathList through TracesImagesAdapter. A tap opens
        // activity_gpuimage_filter_len with the tapped image's path under the key "path", indexing
        // the same list the adapter counts.
        GridView gv_photo_list = findViewById(R.id.gv_photo_list);
        tracesImagesAdapter = new TracesImagesAdapter();
        gv_photo_list.setAdapter(tracesImagesAdapter);
        gv_photo_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = imagesPathList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("path", path);
                Intent intent = new Intent();
                intent.setClass(activity_detailed_trace.this, activity_gpuimage_filter_len.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        // The indicator's arrow image follows the sliding layer: trail_down when the layer opens
        // and trail_up when it closes.
        final ImageView trails_indicator = findViewById(R.id.trails_indicator);
        SlidingLayer slidingLayer = findViewById(R.id.mSlidingLayer);
        slidingLayer.setOnInteractListener(new SlidingLayer.OnInteractListener() {
            @Override
            public void onOpen() {
                Log.e(TAG, "onOpen");
                Picasso.with(activity_detailed_trace.this).load(R.drawable.trail_down).into(trails_indicator);
            }

            @Override
            public void onShowPreview() {
                Log.e(TAG, "onShowPreview");
            }

            @Override
            public void onClose() {
                Log.e(TAG, "onClose");
                Picasso.with(activity_detailed_trace.this).load(R.drawable.trail_up).into(trails_indicator);
            }

            @Override
            public void onOpened() {

            }

            @Override
            public void onPreviewShowed() {
                Log.e(TAG, "onPreviewShowed");
            }

            @Override
            public void onClosed() {

            }
        });

    }

    /**
     * Reformats a yyyyMMddHHmmss string with the locale's output pattern; a string that does not
     * parse throws ParseException to the caller.
     */
    private String TurnTimeFormate(String old) throws Exception {
        String newDatestr;
        Date olderDate = dateFormatInput.parse(old);
        newDatestr = dateFormatOutput.format(olderDate);
        return newDatestr;
    }

    /**
     * Assigned in initData before the background work starts, because ProcessData uses it as a key
     * in tableHashMap.
     */
    TextView tv_driveTime;
    /**
     * Text for each table view, filled by ProcessData off the main thread; the RefreshTableLayout
     * message copies every entry into its view.
     */
    private HashMap<TextView, String> tableHashMap;

    /**
     * Fills the header from the intent extras and starts loading the trace. The extras date,
     * kiloMeters, dateRaw and TimeConsumeSeconds are strings. dateRaw is both a yyyyMMddHHmmss
     * timestamp and the preferences key under which the trace text is stored.
     */
    private void initData() {
        TextView tv_title = findViewById(R.id.tv_title);//标题
        TextView tv_list_title = findViewById(R.id.tv_list_title);//标题
        TextView tv_totalDistance = findViewById(R.id.tv_totalDistance);//距离
        tv_driveTime = findViewById(R.id.tv_driveTime);
        Bundle bundle = getIntent().getExtras();

        final String date_name = bundle.getString("date");
        final String kiloMeters = bundle.getString("kiloMeters");
        final String dateRaw = bundle.getString("dateRaw");
        String TimeConsumeSeconds = bundle.getString("TimeConsumeSeconds");
        Log.d("zwh", "dateRaw=" + dateRaw);
        Log.d("zwh", "kiloMeters=" + kiloMeters);
        Log.d("zwh", "date=" + date_name);
        Log.d("zwh", "TimeConsumeSeconds=" + TimeConsumeSeconds);
        // Average speed needs both distance and duration; without kiloMeters, neither speed nor
        // distance is set. The header gets getSpeed's false form and the table gets its true form.
        if (kiloMeters != null) {
            if (TimeConsumeSeconds != null) {
                String speed = GpsUtils.getSpeed(this, false, TimeConsumeSeconds, kiloMeters);
                String speed1 = GpsUtils.getSpeed(this, true, TimeConsumeSeconds, kiloMeters);
                tv_averSpeed.setText(speed);
                table_average_speed.setText(speed1);
            }

            // The table cell gets the converted distance plus its unit, while the header gets the
            // bare number.
            table_licheng.setText(GpsUtils.kmtoMph(this, kiloMeters) + GpsUtils.getDanWei(this));
            tv_totalDistance.setText(GpsUtils.kmtoMph(this, kiloMeters));
        }
        // Chinese locales show the date extra as given; other locales convert it with
        // DateUtil.toEnglishDateEx.
        if (date_name != null) {
            if (SomeUtils.isZh(this)) {
                tv_title.setText(date_name);
            } else {
                tv_title.setText(DateUtil.toEnglishDateEx(date_name));
            }
        }

        // For a Chinese locale, the date is formatted yyyy-MM-dd and its first two dashes become 年
        // and 月, giving yyyy年MM月dd inside the youji_title string; other locales get MM/dd/yyyy. A
        // ParseException is only logged and leaves the title unset.
        if (SomeUtils.isZh(this)) {
            try {
                Date date = dateFormatInput.parse(dateRaw);//yyyyMMddHHmmss日期格式
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String date1 = sdf.format(date);
                date1 = date1.replaceFirst("-", "年");
                date1 = date1.replaceFirst("-", "月");
                tv_list_title.setText(String.format(getString(R.string.youji_title), date1));
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }
        } else {
            try {
                Date date = dateFormatInput.parse(dateRaw);//yyyyMMddHHmmss日期格式
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                String date1 = sdf.format(date);
                tv_list_title.setText(date1);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e(TAG, e.toString());
            }
        }

        // On an RxJava IO thread, reads the stored trace text and parses it with GpsUtils into
        // AMap points, Google points and raw lines, then computes the statistics and chart from
        // the raw lines. onCompleted then runs on the main thread.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                String string = util.getString(dateRaw, null);
                final GpsBeanSave mGaodeBean = GpsUtils.GetGaoDeLatLngList(activity_detailed_trace.this, string.getBytes(), false, false);
                // These fields are read in onCompleted and onMapReady on the main thread.
                LatLngList = mGaodeBean.latLngs;
                LatLngListGoogle = mGaodeBean.googlelatLngs;
                // ProcessData runs here, off the main thread, and posts its results to the
                // handler.
                ProcessData(mGaodeBean.RawLines);
                //请确认此段代码是否需要在子线程开启
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        //根据时间戳查询到的图片列表
                        List<ImageSdBean> imagesInByDate = amdh.getImagesInByDate(mGaodeBean.startTime, mGaodeBean.completeTime);
                        Log.e(TAG, "获取到图片列表 : " + imagesInByDate.size());
                        ProcessImagesList(imagesInByDate);
                    }
                }.start();
                // Completes once ProcessData has returned and the photo thread has started,
                // whether or not that thread has finished.
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        // For a Chinese locale, the Google map view is hidden and the route is
                        // drawn on AMap. Otherwise the Google map view is shown and the route is
                        // drawn on it; if gMap is still null, onMapReady draws the route later
                        // because the view is now visible.
                        if (SomeUtils.isZh(activity_detailed_trace.this)) {
                            gmapView.setVisibility(View.GONE);
                            GpsUtils.GoDrawLineAndMarker(false, false, activity_detailed_trace.this, activity_detailed_trace.this.LatLngList, activity_detailed_trace.this.aMap);
                        } else {
                            gmapView.setVisibility(View.VISIBLE);
                            GpsUtils.GoDrawLineAndMarkerGoogle(false, false, activity_detailed_trace.this, activity_detailed_trace.this.LatLngListGoogle, activity_detailed_trace.this.gMap);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });

    }

    private void initAmap(Bundle bundle) {
        // The AMap view gets the saved state in onCreate before getMap is called; onResume,
        // onPause, onSaveInstanceState and onDestroy forward the rest of its lifecycle.
        amapView = findViewById(R.id.AMap_trace);
        amapView.onCreate(bundle);
        if (aMap == null)
            aMap = amapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);//去掉高德地图放大缩小按钮图标
        // Touching the map asks the scroll view not to intercept the gesture, so dragging pans the
        // map instead of scrolling the page.
        aMap.setOnMapTouchListener(new AMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                scrollview.requestDisallowInterceptTouchEvent(true);
            }
        });
        //默认位置
        CameraUpdate cameraUpdateTrail = CameraUpdateFactory.newLatLngZoom(GpsUtils.LingDian, 14f);
        aMap.moveCamera(cameraUpdateTrail);
    }

    /**
     * The Google map arrives asynchronously, and gMap stays null until onMapReady. The handler and
     * HideShowMarkers check for null, and onMapReady catches up on the route and the markers that
     * came earlier.
     */
    private void initGooglemap(Bundle bundle) {
        gmapView = (com.google.android.gms.maps.MapView) findViewById(R.id.map_en);
        gmapView.onCreate(bundle);
        gmapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The null check makes this setup run only for the first callback.
                if (gMap == null) {
                    gMap = googleMap;
                    gMap.getUiSettings().setZoomControlsEnabled(false);//去掉谷歌地图放大缩小按钮图标
                    // A map click asks the scroll view not to intercept the touch, as the AMap
                    // touch listener does.
                    gMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
                            scrollview.requestDisallowInterceptTouchEvent(true);
                        }
                    });
                    // The route and the photo markers that came before the map are drawn now;
                    // onCompleted shows this view once the route is there.
                    if (gmapView.getVisibility() == View.VISIBLE) {
                        GpsUtils.GoDrawLineAndMarkerGoogle(false, false, activity_detailed_trace.this, LatLngListGoogle, gMap);
                    }
                    // Markers posted before the map was ready are added here only if markers are
                    // meant to be shown.
                    if (MarkerShowing) {
                        for (MarkerOptions options : goptionList) {
                            gmarkerList.add(gMap.addMarker(options));
                        }
                    }
                }
            }
        });

    }

    /**
     * Created on the main thread, so its messages are handled there; the background work in
     * initData posts its view and marker changes here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Each AMap marker is added at once, and its options are kept so HideShowMarkers
                // can add it again later.
                case 1:
                    optionList.add(((com.amap.api.maps2d.model.MarkerOptions) msg.obj));
                    com.amap.api.maps2d.model.Marker aMarker = aMap.addMarker(((com.amap.api.maps2d.model.MarkerOptions) msg.obj));
                    markerList.add(aMarker);
                    break;
                case 2:
                    // Before the Google map is ready only the options are kept; onMapReady adds them.
                    if (gMap != null) {
                        Marker marker = gMap.addMarker(((MarkerOptions) msg.obj));
                        gmarkerList.add(marker);
                    }
                    goptionList.add(((MarkerOptions) msg.obj));
                    break;
                // The axis tops are set before the data, so the chart draws with the new ranges
                // after invalidate.
                case InvalidateChart:
                    if (mChart != null) {
                        ChartEntity obj = (ChartEntity) msg.obj;
                        mChart.getAxisLeft().setAxisMaxValue(obj.AxisMaxValueLeft);
                        mChart.getAxisRight().setAxisMaxValue(obj.AxisMaxValueRight);
                        mChart.setData(obj.lineData);
                        mChart.invalidate();
                    }
                    break;
                // A path message adds the path and refreshes the grid; the null message that
                // ProcessImagesList sends at the end only refreshes it.
                case RefreshSlidePanelGridView:
                    if (msg.obj != null) {
                        imagesPathList.add((String) msg.obj);
                    }
                    if (tracesImagesAdapter != null) {
                        tracesImagesAdapter.notifyDataSetChanged();
                    }
                    break;

                // Copies each text that ProcessData stored into its view here, because views can
                // be changed only on the main thread.
                case RefreshTableLayout:
                    Iterator<TextView> iterator = tableHashMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        TextView next = iterator.next();
                        next.setText(tableHashMap.get(next));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        // Both map views need the activity's lifecycle calls forwarded; the same holds in onPause,
        // onSaveInstanceState and onDestroy.
        super.onResume();
        Log.e(TAG, "onResume");
        amapView.onResume();
        gmapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        amapView.onPause();
        gmapView.onPause();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Map state goes into the same bundle that onCreate later passes to initAmap and
        // initGooglemap. super has already saved the activity's own state, and an exception from
        // the map views is dropped.
        try {
            // 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
            amapView.onSaveInstanceState(outState);
            gmapView.onSaveInstanceState(outState);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        amapView.onDestroy();
        gmapView.onDestroy();
    }

    public void back(View view) {
        finish();
    }

    /**
     * Toggles the photo markers on both maps. Hiding removes each live marker but keeps the option
     * lists, so showing again builds new markers from them: after three photos, hiding removes
     * three markers and showing adds three new ones. markerList keeps the removed markers until
     * the next show clears it.
     */
    public void HideShowMarkers(View view) {
        Log.d("zwh", "隐藏显示图片" + markerList.size());
        if (MarkerShowing) {
            //隐藏Marker
            MarkerShowing = false;
            Iterator<com.amap.api.maps2d.model.Marker> amarkerIterator = markerList.iterator();
            while (amarkerIterator.hasNext()) {
                com.amap.api.maps2d.model.Marker marker = amarkerIterator.next();
                marker.remove();
            }
            Iterator<Marker> gmarkerIterator = gmarkerList.iterator();
            while (gmarkerIterator.hasNext()) {
                Marker marker = gmarkerIterator.next();
                marker.remove();
            }
            iv_showhide_images.setImageDrawable(showImagesIcon);
        } else {
            //显示Marker
            MarkerShowing = true;
            markerList.clear();
            Iterator<com.amap.api.maps2d.model.MarkerOptions> amarkerOptionsIterator = optionList.iterator();
            while (amarkerOptionsIterator.hasNext()) {
                com.amap.api.maps2d.model.MarkerOptions next = amarkerOptionsIterator.next();
                com.amap.api.maps2d.model.Marker marker = aMap.addMarker(next);
                markerList.add(marker);
            }
            gmarkerList.clear();
            Iterator<MarkerOptions> gmarkerOptionsIterator = goptionList.iterator();
            // Before the Google map is ready, onMapReady adds these markers.
            while (gMap != null && gmarkerOptionsIterator.hasNext()) {
                MarkerOptions next = gmarkerOptionsIterator.next();
                Marker marker = gMap.addMarker(next);
                gmarkerList.add(marker);
            }

            iv_showhide_images.setImageDrawable(hideImagesIcon);
        }

    }


    /**
     * Turns the raw trace lines into the table statistics and the chart, treating each line as one
     * second. Fields are comma-separated: a line begins with a yyyyMMddHHmmss time, field 5 is a
     * speed in knots and the optional field 6 is an altitude. Results go to the handler, and any
     * exception ends the method with only a log entry.
     */
    private void ProcessData(List<String> lines) {
        try {
            tableHashMap.clear();
            Log.e(TAG, "共发现" + lines.size() + "行数据");
            // Total duration is the line count read as seconds, so 3725 lines give 01:02:05.
            int allTotalSeconds = lines.size();

            Date mDate = new Date();
            mDate.setTime(allTotalSeconds * 1000);
            //format to format "hh:mm:ss"
            String totalTime = SecondsToDuration(allTotalSeconds);

            tableHashMap.put(tv_driveTime, totalTime);
            tableHashMap.put(total_time, totalTime);

            // SimpleDateFormat.parse reads only the leading timestamp and ignores the fields after
            // it. An empty list throws here, so nothing is posted and the table and chart stay
            // empty.
            Date utc_time = dateFormatInput.parse(lines.get(0));
            String startTime = dateFormatOutput.format(utc_time);

            Date utc_time2 = dateFormatInput.parse(lines.get(lines.size() - 1));
            String completeTime = dateFormatOutput.format(utc_time2);

            List<String> chartLabels = new ArrayList<>();
            List<Float> chartSpeeds = new ArrayList<>();//放置速度值
            List<Float> chartAltitudes = new ArrayList<>();//放置海拔值

            //一次性获取
            for (int i = 0; i < lines.size(); i += 60) {
                String line = lines.get(i);
                String[] splits = line.split(",");
                // A record cut short before its speed, such as a truncated last one, is skipped.
                if (splits.length < 6) {
                    continue;
                }
                chartLabels.add(SecondsToDuration(i + 1));
                // The sampled speed is field 5 passed through GpsUtils.kmtoMph and then multiplied
                // by 1.852.
                chartSpeeds.add(Float.parseFloat(GpsUtils.kmtoMph(activity_detailed_trace.this, splits[5])) * 1.852f);
                // A bad altitude drops only that sample's altitude; the sample's speed has already
                // been added.
                try {
                    if (splits.length > 6) {
                        chartAltitudes.add(GpsUtils.getAltitudeFt(activity_detailed_trace.this, "" + Float.parseFloat(splits[6])));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "计算海拔的纵坐标");
                }
            }

            // The loop below counts every line that has at least six fields as one second. A line
            // counts as resting when its speed text starts with 0, such as 0.00 or 0.40, and as
            // driving otherwise.
            float speedSum = 0f;//速度之和
            int totalRelaxSecond = 0;//总停留时间
            int totalDriveSecond = 0;//总的行驶时间
            float totalMaxSpeedKm = 0;//最高车速
            float AltitudeMax = 0;//最大高度
            float AltitudePlus = 0;//爬升高度
            float previousAltitude = -1;//上一个点的高度
            Iterator<String> iterator = lines.iterator();
            while (iterator.hasNext()) {
                String line = iterator.next();
                // 字段5为速度，字段6为海拔
                String[] splits =
                        line.split(",");
                if (splits.length < 6) {
                    continue;
                }
                float knots = Float.parseFloat(splits[5]);
                // Knots times 1.852 gives km/h, so 10 knots is 18.52 km/h; the sum and the maximum
                // are kept in km/h.
                float kmPerHour = knots * 1.852f;
                speedSum += kmPerHour;
                if (totalMaxSpeedKm > kmPerHour) {

                } else {
                    totalMaxSpeedKm = kmPerHour;
                }
                if (splits[5].startsWith("0")) {
                    //车速为0的点
                    totalRelaxSecond += 1;
                } else {
                    totalDriveSecond += 1;
                }
                // Climb adds only the rises between consecutive altitudes: 100, 105, 103, 110
                // gives 5 + 7 = 12, with a maximum of 110. AltitudeMax starts at 0, so a trace
                // entirely below sea level reports 0, and a real altitude of exactly -1 is taken
                // as no previous point.
                if (splits.length > 6) {
                    //放置海拔的纵坐标
                    float eachAltitude = Float.parseFloat(splits[6]);
                    if (AltitudeMax > eachAltitude) {
                        //已有值大于此时
                    } else {
                        AltitudeMax = eachAltitude;
                    }
                    if (previousAltitude != -1) {
                        if (previousAltitude < eachAltitude) {
                            //此时高度大于上一个高度
                            AltitudePlus += eachAltitude - previousAltitude;
                        }
                    }
                    previousAltitude = eachAltitude;
                } else {
                    // A line without an altitude field leaves no previous altitude, so the next
                    // line that has one adds no climb.
                    previousAltitude = -1;
                }

            }

            String relaxTime = SecondsToDuration(totalRelaxSecond);
            String driveTime = SecondsToDuration(totalDriveSecond);

            String averSpeed = StringUtil.FormateFloat(speedSum / lines.size()) + "";//平均车速
            // The highest speed goes from km/h through kmtoMph and gets the per-hour unit
            // appended.
            String highestSpeed = GpsUtils.kmtoMph(activity_detailed_trace.this, totalMaxSpeedKm + "") + GpsUtils.getDanWeiHour(activity_detailed_trace.this);//最高车速
            String plusAltitude = StringUtil.FormateFloat(AltitudePlus) + "";//累积爬升量
            String MaxAltitude = StringUtil.FormateFloat(AltitudeMax) + "";//最大高度


            tableHashMap.put(start_time, startTime);
            tableHashMap.put(complete_time, completeTime);
            tableHashMap.put(relax_time, relaxTime);
            tableHashMap.put(drivie_time, driveTime);
            tableHashMap.put(table_highest_speed, highestSpeed);
            // The altitude values get their unit from getAltitudeDanwei.
            tableHashMap.put(table_max_altitude, GpsUtils.getAltitudeDanwei(activity_detailed_trace.this, MaxAltitude));
            tableHashMap.put(table_plus_altitude, GpsUtils.getAltitudeDanwei(activity_detailed_trace.this, plusAltitude));
            // The table message is posted before getData and the axis maxima run, so a failure in
            // those steps still leaves the table filled.
            handler.sendEmptyMessage(RefreshTableLayout);

            LineData data = getData(chartLabels, chartSpeeds, chartAltitudes);

            //KM数据
            float speedAxisMax = Float.parseFloat(GpsUtils.kmtoMph(activity_detailed_trace.this, (totalMaxSpeedKm + 5) + ""));
            float altitudeAxisMax = GpsUtils.getAltitudeFt(activity_detailed_trace.this, (AltitudeMax + 5) + "");

            // ChartEntity carries the two maxima and the data to the InvalidateChart case.
            ChartEntity chartEntity = new ChartEntity(speedAxisMax, altitudeAxisMax, data);
            Message InvalidateMessage = new Message();
            InvalidateMessage.what = InvalidateChart;
            InvalidateMessage.obj = chartEntity;
            handler.sendMessage(InvalidateMessage);
        } catch (Exception e) {
            Log.e(TAG, "图表ProcessData" + e.toString());
        }
    }

    /**
     * Runs on the thread started in initData. For each image, it reads the GPS position stored in
     * the file and decodes a small thumbnail. It then posts, through the handler, the grid path,
     * an AMap marker and, outside Chinese locales, a Google marker.
     */
    private void ProcessImagesList(List<ImageSdBean> list) {
        //假如原有列表中数据存在，此处清空原数据
        imagesPathList.clear();
        goptionList.clear();
        gmarkerList.clear();
        optionList.clear();
        markerList.clear();
        Iterator<ImageSdBean> iterator = list.iterator();
        while (iterator.hasNext()) {
            ImageSdBean obj = iterator.next();
            // An image whose GPS data fails is skipped, and the ones after it are still shown.
            try {
                String path = obj.getPath();
                String gpsLine = GpsUtils.extractGpsFromFile(path);
                String latiS = GpsUtils.parseLatiGPSFromReadLine(gpsLine);
                String lontiS = GpsUtils.parseLontiGPSFromReadLine(gpsLine);
                String latiSymbol = GpsUtils.getLatiSymbol(gpsLine);
                String lontiSymbol = GpsUtils.getLontiSymbol(gpsLine);
                // The file's latitude and longitude strings and hemisphere symbols become an AMap
                // LatLng, and the Google marker reuses its numbers.
                LatLng latLng = GpsUtils.turnRawToGaodeLatLngEx(latiS,
                        lontiS, latiSymbol, lontiSymbol);

                //根据最标准压缩，否则marker出来后有点大
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes at about a twentieth of the width and height so the bitmap can serve as
                // a small marker icon; the decoder rounds the factor down to a power of two, 16.
                options.inSampleSize = 20;
                // A 5 KB scratch buffer for the decoder.
                options.inTempStorage = new byte[5 * 1024];
                Bitmap bm = BitmapFactory.decodeFile(obj.getPath(), options);
                // The path is added only after its GPS position has been worked out, so an image
                // whose position fails is not shown in the grid either. The handler adds it, so the
                // grid's list changes only on the main thread, and refreshes the grid, so thumbnails
                // appear as they are processed.
                handler.obtainMessage(RefreshSlidePanelGridView, obj.getPath()).sendToTarget();
                com.amap.api.maps2d.model.MarkerOptions markerOptions = new com.amap.api.maps2d.model.MarkerOptions().
                        position(latLng).draggable(false)
                        .icon(BitmapDescriptorFactory
                                .fromBitmap(bm));
                Message message = new Message();
                message.what = 1;
                message.obj = markerOptions;
                // Message 1 is the AMap marker case in the handler.
                handler.sendMessage(message);
                // Google marker options are built only outside Chinese locales, matching the map
                // that onCompleted shows; an error here still leaves the AMap marker in place.
                if (!SomeUtils.isZh(this)) {
                    try {
                        com.google.android.gms.maps.model.LatLng latLngGoogle = new com.google.android.gms.maps.model.LatLng(latLng.latitude, latLng.longitude);
                        MarkerOptions markerOptions1 = new MarkerOptions().position(latLngGoogle)
                                .draggable(false).icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bm));
                        Message message1 = new Message();
                        message1.what = 2;
                        message1.obj = markerOptions1;
                        handler.sendMessage(message1);
                    } catch (Exception e) {

                    }
                }

                // Set once an image has markers, because the handler adds them as shown.
                MarkerShowing = true;
            } catch (Exception e) {

            }
        }

        Log.e(TAG, "图片列表处理完毕");
        // A final refresh with no path, so the grid updates even when no image was found.
        handler.sendEmptyMessage(RefreshSlidePanelGridView);
    }

    /**
     * Formats seconds as hh:mm:ss with two-digit fields: 3725 is 1 h, 2 min and 5 s, giving
     * 01:02:05, and 0 gives 00:00:00. Hours above 99 keep all their digits.
     */
    private String SecondsToDuration(int allTotalSeconds) {
        long totalSecond = allTotalSeconds;
        long getHour = totalSecond / 3600;
        long getMinute = totalSecond % 3600 / 60;
        long getSecond = totalSecond % 3600 % 60;
        String hour = String.valueOf(getHour);
        String minute = String.valueOf(getMinute);
        String second = String.valueOf(getSecond);
        if (getHour < 10 && getHour > 0) {
            hour = "0" + getHour;
        } else if (getHour == 0)
            hour = "00";

        if (getMinute < 10 && getMinute > 0) {
            minute = "0" + getMinute;
        } else if (getMinute == 0)
            minute = "00";


        if (getSecond < 10 && getSecond > 0)
            second = "0" + getSecond;
        else if (getSecond == 0)
            second = "00";

        //把格式hh:mm:ss格式返回
        return hour + ":" + minute + ":" + second;
    }

    /**
     * 切换地图大小
     */
    public void OpenHideMap(View view) {
        // Switches the map container between 225 dp and 500 dp high; mapBigger starts false, so
        // the first call makes it 500 dp.
        if (mapBigger) {
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity_detailed_trace.this, 225));
            RelativeLayout container_map = findViewById(R.id.container_map);
            container_map.setLayoutParams(layoutParams);
        } else {
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(activity_detailed_trace.this, 500));
            RelativeLayout container_map = findViewById(R.id.container_map);
            container_map.setLayoutParams(layoutParams);
        }
        mapBigger = !mapBigger;

    }

    /**
     * True while the map container is at its 500 dp height.
     */
    private boolean mapBigger = false;

    /**
     * Backed by imagesPathList, which the handler fills from ProcessImagesList's messages; each
     * refresh message reads its current size.
     */
    private class TracesImagesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return imagesPathList.size();
        }

        /**
         * The grid's click listener reads imagesPathList by position rather than through getItem.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses rows through TraceImageViewHolder and has Picasso load the file at this position
         * into a 100 by 100 image.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv_trace;
            TraceImageViewHolder traceImageViewHolder;
            if (convertView == null) {
                convertView = View.inflate(activity_detailed_trace.this, R.layout.item_trace_image, null);
                iv_trace = convertView.findViewById(R.id.iv_trace_image);
                traceImageViewHolder = new TraceImageViewHolder();
                traceImageViewHolder.iv_trace = iv_trace;
                convertView.setTag(traceImageViewHolder);
            } else {
                traceImageViewHolder = (TraceImageViewHolder) convertView.getTag();
            }
            Picasso.with(activity_detailed_trace.this).load("file://" + imagesPathList.get(position)).resize(100, 100).into(traceImageViewHolder.iv_trace);
            return convertView;
        }
    }

    /**
     * Holds the row's image view so that a reused row skips findViewById.
     */
    static class TraceImageViewHolder {
        ImageView iv_trace;
    }

}
