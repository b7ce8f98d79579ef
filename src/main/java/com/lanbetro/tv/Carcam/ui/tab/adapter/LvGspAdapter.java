/*
 * Binds a list of recorded trips to rows that each show a small route map, the date, duration,
 * distance, average speed and a swipe-out delete button. getView picks the AMap view or the Google
 * MapView from SomeUtils.isZh. It parses the trip's route points on an io thread through GpsUtils,
 * from bytes kept in PreferencesUtil under the trip's dateRaw, caches them per trip, and draws
 * them on the main thread only if the row still shows that trip. A distance computed while loading
 * is written back onto the trip, so later binds skip the calculation. Deletion goes out through
 * DeleteYoujiCallBack.
 */
package com.lanbetro.tv.Carcam.ui.tab.adapter;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.MapsInitializer;
import com.amap.api.maps2d.model.LatLng;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.DateUtil;
import com.lanbetro.tv.Carcam.common.utils.ImageOptionUtils;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.common.utils.SomeUtils;
import com.lanbetro.tv.Carcam.common.utils.StringUtil;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.ui.share.dialogfragment.youji_share_delete;
import com.lanbetro.tv.Carcam.ui.trace.GpsBeanSave;
import com.lanbetro.tv.Carcam.ui.trace.activity_detailed_trace;
import com.lanbetro.tv.Carcam.ui.trace.utils.GpsUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LvGspAdapter extends BaseAdapter implements OnMapReadyCallback {
    private Context context;
    private GoogleMap mMap;

    private final String TAG = "LvGspAdapter";

    private int type = 0;
    /**
     * Scratch flags that each bind overwrites for the row being bound; the loaders never read
     * these fields, only the final copies taken from them.
     */
    private boolean NeedCalculateTimeConsume = true;
    private boolean NeedCalculateDistance = true;
    /**
     * Passed unchanged to every GpsUtils draw call, read at the moment of drawing, so a change
     * takes effect on the next cache hit or finished load.
     */
    private boolean scrollState = false;
    private boolean pullRefreshState = false;
    /**
     * usericon is drawn into every row; both values are read again from preferences in
     * notifyDataSetChanged.
     */
    private String username = "", usericon = "";

    private FragmentManager fragmentManager;


    private List<NewNotesNodatabase> dbGpsList;
    /**
     * Android's LruCache counts entries unless sizeOf is overridden, so each cache holds the point
     * lists of at most 50 trips and evicts the least recently used. The AMap cache is keyed by
     * dateRaw and the Google cache by dateRaw plus "google".
     */
    private LruCache<String, List<LatLng>> lruCache;
    private LruCache<String, List<com.google.android.gms.maps.model.LatLng>> lruCacheGoogle;


    private GpsBeanSave gpsBeanSave;
    private PreferencesUtil pre;

    /**
     * Keeps the caller's list reference rather than a copy, so the caller's edits show after
     * notifyDataSetChanged. The avatar and nickname are read once here.
     */
    public LvGspAdapter(Context context, List<NewNotesNodatabase> dbGpsList) {
        this.dbGpsList = dbGpsList;
        this.context = context;
        lruCache = new LruCache<>(50);
        lruCacheGoogle = new LruCache<>(50);

        pre = new PreferencesUtil(context);
        usericon = pre.getImage_url();
        username = pre.getNickName();
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setScrollState(boolean scrollState) {
        Log.e(TAG, "setScrollState : " + scrollState);
        this.scrollState = scrollState;
    }

    public void setPullRefreshState(boolean pullRefreshState) {
        this.pullRefreshState = pullRefreshState;
    }

    public boolean getPullRefreshState() {
        return pullRefreshState;
    }

    /**
     * Receives the position of the row whose delete was requested; it must be set before a delete
     * button is tapped, since both the row button and the share dialog call it.
     */
    public interface DeleteYoujiCallBack {
        void deleteCallBack(int position);
    }

    private DeleteYoujiCallBack deleteYoujiCallBack;

    public void setDeleteYoujiCallBack(DeleteYoujiCallBack deleteYoujiCallBack) {
        this.deleteYoujiCallBack = deleteYoujiCallBack;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.mMap = googleMap;
    }

    /**
     * Replaces the whole backing list; the caller still has to call notifyDataSetChanged to rebind
     * rows.
     */
    public void setDbGpsList(List<NewNotesNodatabase> dbGpsList) {
        this.dbGpsList = dbGpsList;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows instead of failing.
        return dbGpsList == null ? 0 : dbGpsList.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view;
        // Only a newly inflated row sets up its views; a recycled row gets its holder back from
        // the view tag. Both map views are created here and the unused one is hidden, so a row can
        // switch maps on a later bind.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.item_new_notes_with_map, null);
            holder.tv_duration = view.findViewById(R.id.tv_spend);

            holder.kiloMeter = view.findViewById(R.id.tv_kilometers);
            holder.tv_avg = view.findViewById(R.id.tv_avg);
            holder.tv_username = view.findViewById(R.id.tv_username);

            holder.profileImage = view.findViewById(R.id.profileImage);
            holder.gpsTime = view.findViewById(R.id.gpsTime);
            holder.mapView = view.findViewById(R.id.map);
            holder.googlemap = (com.google.android.gms.maps.MapView) view.findViewById(R.id.map_en);
            // The AMap is obtained once per row view, and its gestures and zoom controls are
            // turned off so the thumbnail map cannot be panned or zoomed.
            holder.amap = holder.mapView.getMap();
            // 禁用高德地图的手势和缩放控件
            holder.amap.getUiSettings().setZoomGesturesEnabled(false);
            holder.amap.getUiSettings().setScrollGesturesEnabled(false);

            holder.amap.getUiSettings().setZoomControlsEnabled(false);
            holder.amap.setTrafficEnabled(false);// 不显示实时交通状况
            // A static AMap setting, set before the map views' onCreate, shared by every AMap view
            // in the process.
            MapsInitializer.sdcardDir = Constant.SDPath.PATH_SYSTEM_ROOT + "amap";
            // Both map views need onCreate before use; a null bundle means no saved map state is
            // restored.
            holder.mapView.onCreate(null);
            holder.googlemap.onCreate(null);


            holder.container_set = view.findViewById(R.id.container_set);//点击事件
            holder.delLy = view.findViewById(R.id.delLy);
            holder.swipeLayout = view.findViewById(R.id.swip);
            holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

            if (SomeUtils.isZh(context)) {
                holder.mapView.setVisibility(View.VISIBLE);
                holder.googlemap.setVisibility(View.GONE);
            } else {
                holder.mapView.setVisibility(View.GONE);
                holder.googlemap.setVisibility(View.VISIBLE);
            }

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // The trip is taken by index, so the list must not change between getCount and this call.
        final NewNotesNodatabase bean = dbGpsList.get(position);
        if (!StringUtil.isEmpty(usericon))//为空不加载
        {
            ImageLoader.getInstance().displayImage(usericon, holder.profileImage, ImageOptionUtils.getHeadImageOption());
        }

        // Hidden on every bind, so the share and delete dialog below is only reachable if other
        // code shows this view.
        holder.container_set.setVisibility(View.GONE);
        // Updated on every bind, so the listeners added once to a recycled row act on the trip it
        // shows now.
        holder.position = position;
        // The open state is stored on the trip so it survives row recycling. The position check
        // avoids an out-of-range get if the list shrank after this row was bound. Both listeners
        // are added once per row view and read the position the row shows now.
        if (convertView == null) {
            holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onStartOpen(SwipeLayout layout) {
                    if (holder.position < dbGpsList.size()) {
                        dbGpsList.get(holder.position).setIsOpenDelete(true);
                    }
                }

                @Override
                public void onStartClose(SwipeLayout layout) {
                    if (holder.position < dbGpsList.size()) {
                        dbGpsList.get(holder.position).setIsOpenDelete(false);
                    }
                }
            });

            //布局完成后恢复该item已展开的删除状态
            holder.swipeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (holder.position < dbGpsList.size()) {
                        if (dbGpsList.get(holder.position).isOpenDelete()) {
                            holder.swipeLayout.open(false);
                        }
                    }
                }
            });
        }

        //点击删除item
        holder.delLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the swipe listeners, this listener is replaced on each bind and passes
                // the position captured at that bind; the swipe is then closed with animation.
                deleteYoujiCallBack.deleteCallBack(position);
                holder.swipeLayout.close(true);
            }
        });

        // Replaced on each bind. A tap opens the detailed trace screen, passing the trip's fields
        // in a Bundle whose keys that screen reads, for example the end position under "com".
        holder.mapView.getMap().setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                NewNotesNodatabase nodatabase = dbGpsList.get(position);
                String start = nodatabase.getStartPosition();
                String end = nodatabase.getCompletePosition();

                Bundle bundle = new Bundle();
                bundle.putString("start", start);
                bundle.putString("com", end);
                bundle.putString("duration", nodatabase.getSpend());
                bundle.putString("date", nodatabase.getDate());
                bundle.putString("timeLine", nodatabase.getDuration());
                bundle.putString("dateRaw", nodatabase.getDateRaw());
                bundle.putString("kiloMeters", nodatabase.getDistance());
                bundle.putString("TimeConsumeSeconds", nodatabase.getTimeConsumeSeconds());
                Intent intent = new Intent();
                intent.setClass(context, activity_detailed_trace.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        holder.container_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog gets the same delete callback and this row's map; fragmentManager
                // must be set before this click, because show needs it.
                youji_share_delete shareDeleteDialog = new youji_share_delete();
                shareDeleteDialog.setPosition(position);
                shareDeleteDialog.setDeleteYoujiCallBack(deleteYoujiCallBack);
                shareDeleteDialog.setAmap(holder.mapView.getMap());
                Log.d("dev", "游记分享数据" + bean.getDateRaw());
                shareDeleteDialog.setDataRaw(bean.getDateRaw());
                shareDeleteDialog.show(fragmentManager, "dialog");

            }
        });

        holder.tv_duration.setText(bean.getSpend());
        // A missing distance must be computed from the route points.
        if (bean.getDistance() == null) {
            NeedCalculateDistance = true;
        } else {
            NeedCalculateDistance = false;
        }

        // Time is recomputed when absent or when stored as the text "0"; for example "0" sets the
        // flag to true and "754" sets it to false.
        if (bean.getTimeConsumeSeconds() == null || bean.getTimeConsumeSeconds().equalsIgnoreCase("0")) {
            NeedCalculateTimeConsume = true;
        } else {
            NeedCalculateTimeConsume = false;
        }

        // The text is set here when both values are stored. Otherwise it is cleared, and the loader
        // below, given the same flags, computes the distance, sets it on the trip and then shows both.
        if (!NeedCalculateTimeConsume && !NeedCalculateDistance) {
            Log.e(TAG, "数据都存在,不需要计算里程和平均速度 ： "
                    + "路程 :" + bean.getDistance() + " 耗时 ：" + bean.getTimeConsumeSeconds());
            showDistance(holder, bean);
        } else {
            holder.kiloMeter.setText("");
            holder.tv_avg.setText("");
        }
        // The loaders below run later on an io thread, so they take this bind's flags.
        final boolean calculateTimeConsume = NeedCalculateTimeConsume;
        final boolean calculateDistance = NeedCalculateDistance;

        // dateRaw identifies the trip: it is the key of its route bytes in preferences, of its
        // cache entries, and the tag that marks which trip a map view shows.
        final String dataRaw = bean.getDateRaw();
        if (SomeUtils.isZh(context)) {
            holder.googlemap.setVisibility(View.GONE);
            holder.gpsTime.setText(bean.getDate());
            holder.mapView.setVisibility(View.VISIBLE);
            // onResume runs on every bind, because the map view can have been hidden while it was
            // showing the other map type.
            holder.mapView.onResume();
            final List<LatLng> listLatLng = lruCache.get(dataRaw);
            // On a cache hit the route is drawn at once and no load is started; the distance text
            // is then whatever the block above set.
            if (listLatLng != null) {
                //主页ListView中运动轨迹的绘制,进行缓存
                holder.mapView.setTag(bean.getDateRaw());
                if (holder.mapView.getTag() != null &&
                        holder.mapView.getTag().equals(bean.getDateRaw())) {
                    GpsUtils.GoDrawLineAndMarker(pullRefreshState, scrollState, context, listLatLng, holder.mapView.getMap());
                }
            } else {
                // Set now, so a load that ends after the row shows another trip draws nothing.
                holder.mapView.setTag(bean.getDateRaw());
                Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> subscriber) {
                        // Both flags go to the parser, which computes only what the trip lacks;
                        // the preference is expected to hold route bytes for this dateRaw.
                        GpsBeanSave save = GpsUtils.GetGaoDeLatLngList(
                                context,
                                pre.getString(bean.getDateRaw(), null).getBytes(),
                                calculateTimeConsume,
                                calculateDistance);
                        // LruCache methods are synchronized, so this put from the io thread does
                        // not race with the get on the main thread.
                        lruCache.put(dataRaw, save.latLngs);// 添加到缓存内
                        // Runs before onNext, so by the time the main thread calls showDistance
                        // the trip already holds the new distance.
                        setComputedDistance(bean, save);
                        subscriber.onNext(save.latLngs);
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(Object o) {
                                //主页ListView中运动轨迹的绘制,进行缓存
                                if (holder.mapView.getTag() != null &&
                                        holder.mapView.getTag().equals(bean.getDateRaw())) {
                                    GpsUtils.GoDrawLineAndMarker(pullRefreshState, scrollState,
                                            context, (List<LatLng>) o, holder.amap);
                                    // Shows distance and speed only when the route was drawn; a
                                    // row that moved on to another trip leaves its text to its own
                                    // bind.
                                    showDistance(holder, bean);
                                }
                            }
                        });
            }

        } else {
            // Google path: the Google map waits for getMapAsync, so the click listener, the cache
            // lookup and any load all happen inside that callback.
            holder.googlemap.setVisibility(View.VISIBLE);
            holder.mapView.setVisibility(View.GONE);
            // Dates are shown in the English format on this path and as stored on the AMap path.
            holder.gpsTime.setText(DateUtil.toEnglishDateEx(bean.getDate()));
            holder.googlemap.onResume();
            // Set now, so a map or load that is ready after the row shows another trip draws nothing.
            holder.googlemap.setTag(bean.getDateRaw());
            holder.googlemap.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
                            NewNotesNodatabase nodatabase = dbGpsList.get(position);
                            String start = nodatabase.getStartPosition();
                            String end = nodatabase.getCompletePosition();

                            Bundle bundle = new Bundle();
                            bundle.putString("start", start);
                            bundle.putString("com", end);
                            bundle.putString("duration", nodatabase.getSpend());
                            bundle.putString("date", nodatabase.getDate());
                            bundle.putString("timeLine", nodatabase.getDuration());
                            bundle.putString("dateRaw", nodatabase.getDateRaw());
                            bundle.putString("kiloMeters", nodatabase.getDistance());
                            bundle.putString("TimeConsumeSeconds", nodatabase.getTimeConsumeSeconds());
                            Intent intent = new Intent();
                            intent.setClass(context, activity_detailed_trace.class);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });

                    // The cache is checked only once the map is ready, so a load for another trip
                    // that finished earlier can already have filled it.
                    final List<com.google.android.gms.maps.model.LatLng> googleList = lruCacheGoogle.get(dataRaw + "google");
                    if (googleList != null) {
                        //主页ListView中运动轨迹的绘制,进行缓存
                        if (holder.googlemap.getTag() != null &&
                                holder.googlemap.getTag().equals(bean.getDateRaw())) {
                            GpsUtils.GoDrawLineAndMarkerGoogle(pullRefreshState, scrollState, context, googleList, googleMap);
                        }
                    } else {
                        Observable.create(new Observable.OnSubscribe<Object>() {
                            @Override
                            public void call(Subscriber<? super Object> subscriber) {
                                // The same parser serves both maps; this path reads its
                                // googlelatLngs list instead of latLngs.
                                GpsBeanSave save = GpsUtils.GetGaoDeLatLngList(
                                        context,
                                        pre.getString(bean.getDateRaw(), null).getBytes(),
                                        calculateTimeConsume,
                                        calculateDistance);
                                // The Google key carries the suffix so the two kinds of point list
                                // never share a key.
                                lruCacheGoogle.put(dataRaw + "google", save.googlelatLngs);// 添加到缓存内
                                setComputedDistance(bean, save);
                                subscriber.onNext(save.googlelatLngs);
                            }
                        })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<Object>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onNext(Object o) {
                                        //主页ListView中运动轨迹的绘制,进行缓存
                                        if (holder.googlemap.getTag() != null &&
                                                holder.googlemap.getTag().equals(bean.getDateRaw())) {
                                            // Drawn on the GoogleMap handed to this callback; the
                                            // tag check above keeps a reused row from drawing
                                            // another trip's route.
                                            GpsUtils.GoDrawLineAndMarkerGoogle(pullRefreshState, scrollState,
                                                    context, (List<com.google.android.gms.maps.model.LatLng>) o, googleMap);
                                            showDistance(holder, bean);
                                        }
                                    }
                                });
                    }


                }
            });

        }


        return view;
    }

    /** GpsUtils.kmtoMph converts the distance in km, and GpsUtils.getDanWei supplies the unit text. */
    private void showDistance(ViewHolder holder, NewNotesNodatabase bean) {
        holder.kiloMeter.setText(GpsUtils.kmtoMph(context, bean.getDistance()) + GpsUtils.getDanWei(context));
        // Average speed is worked out by GpsUtils from the trip's time in seconds and its
        // distance.
        holder.tv_avg.setText(GpsUtils.getSpeed(context, true, bean.getTimeConsumeSeconds(), bean.getDistance()));
    }

    /** total_distance is the distance in km followed by the unit text. */
    private void setComputedDistance(NewNotesNodatabase bean, GpsBeanSave save) {
        // Fills the distance only when the trip has none and the parser produced a total. The unit
        // text is stripped so the stored value is a bare number in km, which showDistance expects;
        // for example "12.5" followed by the unit text is stored as "12.5".
        if (bean.getDistance() == null && save.total_distance != null) {
            bean.setDistance(save.total_distance.replace(GpsUtils.getDanWei(context), ""));
        }
    }

    public class ViewHolder {
        TextView tv_avg; //平均速度
        TextView tv_username;//名字
        TextView gpsTime;
        TextView kiloMeter;
        TextView tv_duration;
        LinearLayout delLy;
        MapView mapView;
        com.google.android.gms.maps.MapView googlemap;
        AMap amap ;
        ImageView profileImage;
        SwipeLayout swipeLayout;
        RelativeLayout container_set;
        /**
         * The position this row view was last bound to; the listeners added once per row read it
         * rather than a captured value.
         */
        int position;
    }

    /**
     * Refreshes the nickname and avatar after the base call; rows are rebound in a later layout
     * pass, so they use the new avatar. An empty nickname is replaced by a fixed placeholder text.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (pre != null) {
            if (StringUtil.isEmpty(pre.getNickName())) {
                username = "未登录";
            } else {
                username = pre.getNickName();
            }
            usericon = pre.getImage_url();
        }

    }
}
