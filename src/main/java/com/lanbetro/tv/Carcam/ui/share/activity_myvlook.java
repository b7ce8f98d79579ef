/*
 * Shows the stored user's shared items in a pull-to-refresh XListView, under a header with the
 * profile picture and an empty-state layout. At start it displays any cached JSON saved under
 * "MyShareList" plus the user id, then requests a fresh copy; a refresh pull repeats the request.
 * Network callbacks and the parse step reach the UI through the handler's message codes 0 to 3.
 * refreshData is the one place that parses, caches and swaps the entry list, and an EventBus
 * SquareEntity event removes the entry with the matching id.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.DensityUtil;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.framework.presenter.INewBaseFactory;
import com.lanbetro.tv.Carcam.framework.presenter.IUserDataPresenter;
import com.lanbetro.tv.Carcam.ui.share.adapter.TypeSquareAdapter;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareListResult;
import com.lanbetro.tv.Carcam.ui.view.dialog.WeiPaiHelpDialog;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class activity_myvlook extends BaseActivity {
    @BindView(id = R.id.listview)
    private XListView listview;

    private TypeSquareAdapter adapter;
    /**
     * Replaced as a whole by refreshData and handed to the adapter; message 3 removes from it in
     * place.
     */
    private List<SquareEntity> squareEntities = new ArrayList<SquareEntity>();
    private int MYLIST = 1;
    private FrameLayout mHeaderContainer;


    protected IUserDataPresenter uPresenter;
    private RelativeLayout headRl;
    private PreferencesUtil preferencesUtil;
    @BindView(id = R.id.rightAswBtn)
    private RelativeLayout rightAswBtn;
    @BindView(id = R.id.titleTv)
    private TextView title;
    private ImageView profile_picture;
    private LinearLayout nullDataLy;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_myvlook);
    }
    
    @Override
    public void initData() {
        super.initData();

        // Paired with the unregister in onDestroy; onEventMainThread receives the posted events.
        EventBus.getDefault().register(this);
        preferencesUtil = new PreferencesUtil(this);
        // uid is null when no id is stored; string concatenation then builds the cache key
        // "MyShareListnull", and null is passed to the request.
        uid  = preferencesUtil.getString("userid", null);
        rightAswBtn.setVisibility(View.VISIBLE);
        rightAswBtn.setOnClickListener(this);
        Log.d("zwh", "我的用户id="+uid);
        mHeaderContainer =  (FrameLayout)View.inflate(this, R.layout.framelayout_person_index_header, null);
        headRl = mHeaderContainer.findViewById(R.id.headRl);
        nullDataLy = mHeaderContainer.findViewById(R.id.nullDataLy);
        profile_picture = mHeaderContainer.findViewById(R.id.profile_image);

        uPresenter = INewBaseFactory.getUserDataPresenter(this);
        String headpath = Constant.SDPath.PATH_PROFILE_IMAGE;
        // The local profile image file is shown only for a logged-in user whose file exists; every
        // other case gets the default drawable.
        if(uPresenter.ifUserIsLogined()) {
            File f = new File(headpath);
            if (f.exists()) {
                ImageLoader.getInstance().displayImage("file://" + headpath, profile_picture);
            } else {
                ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_profile_image, profile_picture);
            }
        }else{
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.default_profile_image, profile_picture);
        }
        listview.addHeaderView(mHeaderContainer);
        // Fixes the header's height at 150 dp, converted to pixels for this screen.
        headRl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this,150)));
        // Load-more is turned off and onLoadMore is empty, so only a refresh pull fetches again.
        listview.setPullLoadEnable(false);
        adapter = new TypeSquareAdapter(activity_myvlook.this, squareEntities, MYLIST);
        listview.setAdapter(adapter);
        listview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getSquareList(uid);
            }

            @Override
            public void onLoadMore() {

            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d("zwh", "跳转");
                // The first two list positions are not entries, so the entry index is position
                // minus 2: position 2 opens entry 0. The entry goes to the detail screen together
                // with type 1.
                if (position != 0 && position != 1) {
                    Bundle b = new Bundle();
                    b.putSerializable("object", squareEntities.get(position - 2));
                    b.putSerializable("type",1);
                    showActivity(activity_myvlook.this, activity_vlook_detail.class, b);
                }
            }
        });
        // Cached JSON fills the list before the network answers; both branches then fetch fresh
        // data.
        String data = preferencesUtil.getString("MyShareList"+uid,null);
        if(data != null ){
            refreshData(data);
            getSquareList(uid);
        }else {
            getSquareList(uid);
        }
    }

    String uid=null;

    private void getSquareList(String uid) {
        // No request is made without a network or while Constant.CarRecordContant.bConnected is
        // true; message 0 then shows a toast and stops the refresh.
        if (!NetUtil.hasNet(activity_myvlook.this) || Constant.CarRecordContant.bConnected) {
            handler.sendEmptyMessage(0);
            return;
        }
        ApiUtils.GetMyShareList(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // A null response or result only stops the refresh and leaves the list and the
                // cache as they are.
                if(responseInfo != null && responseInfo.result != null){
                    Log.d("zwh", "请求成功："+responseInfo.result);
                    refreshData(responseInfo.result);
                }
                else{
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                Log.d("zwh","请求失败：");
                handler.sendEmptyMessage(1);
            }
        },uid);
    }

    
    /**
     * Parses the text, caches it under the user's key, replaces the entries, then posts message 2.
     * A null json skips parsing, passes null to the cache write, leaves the entries alone and
     * still posts 2.
     */
    private void refreshData(String json){
        SquareListResult squareListResult = null;
        if(json != null){
            try {
                squareListResult = JSON.parseObject(json,SquareListResult.class);
            } catch (JSONException e) {
                // Not JSON, e.g. an error page: the refresh stops and nothing is cached.
                handler.sendEmptyMessage(1);
                return;
            }
        }
        // The text is cached once it parses, before its content is checked, so a reply without
        // data is cached too and comes back as an empty list on the next start.
        preferencesUtil.setString("MyShareList"+uid,json);
        if(squareListResult != null) {
            if(squareListResult.getData() != null){
                // A list, an empty one too, replaces the entries, and missing data clears them.
                if(squareListResult.getData().list != null){
                    // When data is present but its list is null, the current entries stay
                    // unchanged.
                    squareEntities = squareListResult.getData().list;
                    adapter.setSquareEntities(squareEntities);
                }
            }else{
                squareEntities = new ArrayList<SquareEntity>();
                adapter.setSquareEntities(squareEntities);
            }
        }
        // Sent on every path past the parse so the refresh indicator always stops and the
        // empty-state view is updated.
        handler.sendEmptyMessage(2);
    }

    // 消息
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0: // 无网络
                    String toast;
                    toast = activity_myvlook.this.getResources().getString(R.string.you_not_have_internet);
                    Toast.makeText(activity_myvlook.this, toast, Toast.LENGTH_SHORT).show();
                    listview.stopRefresh();
                    break;
                case 1: // 请求失败
                    listview.stopRefresh();
                    break;
                case 2: // refrish UI
                    adapter.notifyDataSetChanged();
                    listview.stopRefresh();
                    // The empty-state layout shows when the entry list is null or empty and hides
                    // otherwise.
                    if(squareEntities != null && squareEntities.size() >0){
                        nullDataLy.setVisibility(View.GONE);
                    }else{
                        nullDataLy.setVisibility(View.VISIBLE);
                    }
                    break;
                case 3: // 删除条目
                    // A message without an id removes nothing; onEventMainThread sends one like
                    // that when the entity has no id.
                    if (null == msg.obj)
                        return;
                    // location counts entries before the first one with a matching id; when none
                    // matches it ends equal to the size and nothing is removed. With ids a, b, c
                    // and id b, location is 1 and entry b is removed.
                    int location = 0;
                    String id = (String) msg.obj;
                    if (squareEntities != null && squareEntities.size() > 0) {
                        for (SquareEntity entity : squareEntities) {
                            if (id != null && id.equals(entity.getId())) {
                                break;
                            }
                            location++;
                        }
                        if (location < squareEntities.size()) {
                            squareEntities.remove(location);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };



    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the help button is handled here; any other id is left to the base class call above.
        switch (v.getId()){
            case R.id.rightAswBtn:{
                WeiPaiHelpDialog weiPaiHelpDialog = new WeiPaiHelpDialog(this);

                weiPaiHelpDialog.show();
                break;
            }

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops event delivery, so SquareEntity events posted after this no longer reach this
        // activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted SquareEntity; it turns the event into
     * message 3 carrying the entity's id, or no id when the entity has none.
     */
    public void onEventMainThread(SquareEntity entity) {
        if (null != entity) {
            Message msg = new Message();
            if (entity.getId() != null) {
                msg.obj = entity.getId();
            }
            msg.what = 3;
            handler.sendMessage(msg);
        }
    }

}
