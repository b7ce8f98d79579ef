/*
 * Shows the share categories from the server as a list the user picks from; the tapped category is
 * posted on EventBus and the screen closes. initData first shows any JSON cached under the
 * "GetShareType" preference key, then requests fresh data, and pull-to-refresh repeats that
 * request. A response that parses is put into the list behind a placeholder row at position 0 and
 * saved as the new cache. The request paths end with handler message 1 or 2, both of which stop
 * the refresh indicator, while message 0 redraws the list.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareType;
import com.lanbetro.tv.Carcam.ui.share.adapter.TypeAdapter;
import com.lanbetro.tv.Carcam.ui.share.pojo.ShareTypeResult;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 类型选择
 * select a type
 */
public class activity_vlook_select extends BaseActivity implements XRefreshView.XRefreshViewListener {
    private TypeAdapter adapter;
    /**
     * The list the adapter shows; refreshData replaces this reference with the parsed list, so it
     * also gives the new list to the adapter through setSquareTypes.
     */
    private List<SquareType> squareTypes;

    @BindView(id = R.id.squareRefreshView)
    XRefreshView xRefreshView;

    @BindView(id = R.id.titleTv)
    TextView titleTv;
    @BindView(id = R.id.listview)
    ListView listview;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_vlook_select);
    }

    @Override
    public void initData() {
        super.initData();
        squareTypes = new ArrayList<SquareType>();
        // This has to run before getTypeCache, because the field starts out null.
        preferencesUtil = new PreferencesUtil(this);
        xRefreshView.setXRefreshViewListener(this);
        adapter = new TypeAdapter(this, squareTypes);
        listview.setAdapter(adapter);

        // Cached JSON makes the list appear at once; the network request then replaces it if a
        // newer response parses.
        String cachedJson = getTypeCache();
        if (cachedJson != null) {
            refreshData(cachedJson);
            getTypeData();
        } else {
            getTypeData();
        }
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the id -1 placeholder that refreshData inserts, so tapping it does
                // nothing.
                if (position == 0) {
                    return;
                }
                SquareType squareType = squareTypes.get(position);

                EventBus.getDefault().post(squareType);

                finish();
            }
        });
    }

    PreferencesUtil preferencesUtil = null;

    private void getTypeData() {
        // Without a network, or while Constant.CarRecordContant.bConnected is true, no request is
        // made and message 2 shows the no-internet toast.
        if (NetUtil.hasNet(getApplicationContext()) && !Constant.CarRecordContant.bConnected) {
            ApiUtils.GetShareType(new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    if (responseInfo == null) {
                        handler.sendEmptyMessage(1);
                        return;
                    }
                    String s = responseInfo.result;
                    Log.d("zwh", "请求成功" + s);
                    if (s == null) {
                        handler.sendEmptyMessage(1);
                    } else {
                        try {
                            refreshData(s);
                            preferencesUtil.setString("GetShareType", s);
                        } catch (JSONException e) {
                            // Not JSON, e.g. an error page: the list and the cache stay as they were.
                        }
                        handler.sendEmptyMessage(1);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Log.d("zwh", "请求失败");

                    handler.sendEmptyMessage(1);
                }
            });
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    private String getTypeCache() {
        return preferencesUtil.getString("GetShareType", null);
    }

    /**
     * Parses the JSON into ShareTypeResult; a null string or null data leaves the list unchanged.
     * Example: data [A, B] becomes [placeholder, A, B], so tapping row 1 posts A. Message 0 is
     * sent in both cases.
     */
    private void refreshData(String s) {
        ShareTypeResult squareTypeResult = null;
        if (null != s) {
            squareTypeResult = JSON.parseObject(s, ShareTypeResult.class);
        }
        if (null != squareTypeResult && null != squareTypeResult.getData()) {
            SquareType addSquareType = new SquareType();
            addSquareType.id = -1;
            squareTypes = squareTypeResult.getData();
            squareTypes.add(0, addSquareType);
            adapter.setSquareTypes(squareTypes);
        }
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onRefresh() {
        getTypeData();
    }

    /**
     * Code 0 redraws the list, 1 ends the pull-to-refresh, and 2 ends it after a no-internet
     * toast.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    xRefreshView.stopRefresh();
                    break;
                case 2:
                    String string = getResources().getString(R.string.you_not_have_internet);
                    Toast.makeText(activity_vlook_select.this, string, Toast.LENGTH_SHORT).show();
                    xRefreshView.stopRefresh();
                    break;
            }
        }
    };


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
