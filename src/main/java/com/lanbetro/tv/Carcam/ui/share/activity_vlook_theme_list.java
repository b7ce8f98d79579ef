/*
 * Shows a pull-to-refresh, paged list of share entries for one category, whose title and numeric
 * type arrive as the "name" and "type" intent extras. initData wires up the list, item clicks and
 * refresh gestures, shows any cached first-page JSON at once, then requests page 1. getTypeData
 * calls ApiUtils, caches each reply in preferences and advances page. refreshData parses the JSON
 * and posts a coded Message to handler, which is the only place squareEntities, the adapter, the
 * spinners and the empty view change. Codes 0 and 3 carry a parsed list for refresh and load-more;
 * codes 1, 2 and 4 only stop spinners or report no network.
 */
package com.lanbetro.tv.Carcam.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.bean.Data;
import com.lanbetro.tv.Carcam.common.constants.Constant;
import com.lanbetro.tv.Carcam.common.utils.NetUtil;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BaseActivity;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.preview.activity_gif_preview;
import com.lanbetro.tv.Carcam.ui.preview.activity_video_preview;
import com.lanbetro.tv.Carcam.ui.share.adapter.TypeSquareAdapter;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareListResult;
import com.lanbetro.tv.Carcam.ui.view.xrefresh.XRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class activity_vlook_theme_list extends BaseActivity {

    /**
     * Made visible by checkNull when squareEntities is null or empty, and hidden otherwise.
     */
    @BindView(id = R.id.noDataLy)
    private FrameLayout noDataLayout;

    private String name;
    private int type;
    private TextView title;
    private ListView listView;
    @BindView(id = R.id.squareRefreshView)
    private XRefreshView xRefreshView;
    private TypeSquareAdapter adapter;
    /**
     * Backs both the adapter and item clicks. Code 0 replaces this reference with the fetched
     * page, so the adapter is handed the new list each time; code 3 appends to it in place.
     */
    private List<SquareEntity> squareEntities = new ArrayList<SquareEntity>();
    /**
     * Page number the next load-more requests. It starts at 1, becomes 2 after any successful
     * page-1 reply, and rises by one after each successful load-more reply.
     */
    private int page = 1;
    private PreferencesUtil preferencesUtil;
    /**
     * Created without a Looper, so it runs on the thread that builds the activity, which is the
     * main thread. All later list and view changes therefore happen here, in arrival order.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    xRefreshView.stopRefresh();
                    xRefreshView.setPullLoadEnable(true);
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        // A null list, such as a refresh reply with no list, leaves the current
                        // entries in place instead of clearing them.
                        List<SquareEntity> tempList = (List<SquareEntity>) bundle.getSerializable("tempSList");
                        if (tempList != null) {
                            squareEntities = tempList;
                        }
                    }
                    // Needed because squareEntities may now be a different object from the one the
                    // adapter was built with.
                    adapter.setSquareEntities(squareEntities);
                    adapter.notifyDataSetChanged();
                    checkNull();
                    break;
                case 1:
                    xRefreshView.stopRefresh();
                    break;
                case 2:
                    String strNet = getResources().getString(
                            R.string.you_not_have_internet);
                    Toast.makeText(activity_vlook_theme_list.this, strNet, Toast.LENGTH_SHORT).show();
                    xRefreshView.stopRefresh();
                    xRefreshView.stopLoadMore();
                    adapter.notifyDataSetChanged();
                    checkNull();
                    break;
                case 3:
                    xRefreshView.stopLoadMore();
                    // The size before appending is the index of the first new row. With 20 rows
                    // shown and 10 fetched it is 20, and the list then scrolls there.
                    firstNewIndex = squareEntities.size();
                    Bundle b = msg.getData();
                    if (b != null) {
                        List<SquareEntity> nextPage = (List<SquareEntity>) b
                                .getSerializable("tempSList");
                        if (nextPage != null && nextPage.size() > 0) {
                            xRefreshView.setPullLoadEnable(true);
                            squareEntities.addAll(nextPage);
                        } else {
                            // An empty or missing next page turns off pull-to-load.
                            xRefreshView.setPullLoadEnable(false);
                        }
                    }
                    // Skipped when the list was empty before the append, so a first load-more onto
                    // an empty list keeps its scroll position.
                    if (firstNewIndex - 1 >= 0) {
                        listView.setSelection(firstNewIndex);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case 4:
                    xRefreshView.stopLoadMore();
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sets the empty-state layout from the current list. It is called after refresh results and
     * no-network messages, but not after load-more.
     */
    private void checkNull() {
        if (squareEntities == null || squareEntities.size() <= 0) {
            noDataLayout.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_vlook_theme_list);
    }

    @Override
    public void initData() {
        super.initData();
        name = getIntent().getStringExtra("name");
        // Is -1 when the extra is absent; the value still goes into the cache key and the request.
        type = getIntent().getIntExtra("type", -1);

        preferencesUtil = new PreferencesUtil(this);
        title = findViewById(R.id.titleTv);
        if (name != null) {
            title.setText(name);
        }
        listView = findViewById(R.id.squareList);
        adapter = new TypeSquareAdapter(this, squareEntities, OTHER_LIST);
        listView.setAdapter(adapter);
        xRefreshView.setPullLoadEnable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // Opening an entry needs network and the Constant.CarRecordContant.bConnected flag
                // to be false; otherwise only a no-network toast is shown.
                if (NetUtil.hasNet(activity_vlook_theme_list.this)
                        && !Constant.CarRecordContant.bConnected) {
                    SquareEntity entity = squareEntities.get(position);
                    if (entity == null) {
                        return;
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    Data data = new Data();
                    data.setUrl(entity.getUrl());
                    data.setDesc(entity.getDesc());
                    data.setDate(entity.getTime());
                    data.setUser(entity.getUsername());
                    data.setName(entity.getName());
                    data.setIcon(entity.getUsericon());
                    data.setType(entity.getType());
                    bundle.putSerializable("item", data);
                    intent.putExtras(bundle);
                    // Image entries open activity_vlook_detail with the whole SquareEntity under
                    // "object". Gif and video entries open their preview with the Data built above
                    // under "item". Any other type opens nothing.
                    if (entity.getType().equalsIgnoreCase("image")) {
                        Bundle bundle1 = new Bundle();
                        bundle1.putSerializable("object", squareEntities.get(position));
                        showActivity(activity_vlook_theme_list.this, activity_vlook_detail.class, bundle1);
                    } else if (entity.getType().equalsIgnoreCase("gif")) {
                        intent.setClass(activity_vlook_theme_list.this,
                                activity_gif_preview.class);
                        startActivity(intent);
                    } else if (entity.getType().equalsIgnoreCase("video")) {
                        intent.setClass(activity_vlook_theme_list.this,
                                activity_video_preview.class);
                        startActivity(intent);
                    }

                } else {
                    String strNet = getResources().getString(
                            R.string.you_not_have_internet);
                    Toast.makeText(getApplicationContext(), strNet,
                            Toast.LENGTH_SHORT).show();

                }
            }
        });

        xRefreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {

            @Override
            public void onRefresh() {
                // A pull-down always refetches page 1 with the 2-second delay, since isStart is
                // false here.
                getTypeData(1, 1, false);

            }

            @Override
            public void onRelease(float direction) {

            }

            @Override
            public void onHeaderMove(double headerMovePercent, int offsetY) {

            }

            @Override
            public void onLoadMore(boolean isSilence) {
                // Fetches the page held in page, which getTypeData advances only when a reply
                // arrives.
                getTypeData(2, page, false);
            }
        });

        // A cached page-1 reply for this type is rendered first with no delay, then a fresh page 1
        // is fetched and replaces it. Both branches issue the same request.
        String cachedJson = preferencesUtil.getString("GetShareTypeWithId" + type, null);
        if (cachedJson != null) {
            refreshData(cachedJson, 1, true);
            getTypeData(1, 1, true);
        } else {
            getTypeData(1, 1, true);
        }

    }


    /**
     * Passed as the third TypeSquareAdapter argument. Field initializers run in the constructor,
     * so the field is already -1 when initData reads it.
     */
    private int OTHER_LIST = -1;

    /**
     * Set and read only by handler code 3.
     */
    int firstNewIndex;

    /** refreshType: 1 = refresh, 2 = load more */
    private void refreshData(final String json, final int refreshType, final boolean isStart) {
        /** 延迟2秒刷新 **/
        handler.post(new Runnable() {

            // Posted to the handler so parsing runs on its thread, after any messages already
            // queued.
            @Override
            public void run() {
                List<SquareEntity> tempList = new ArrayList<>();
                SquareListResult result = null;
                if (json != null) {
                    try {
                        result = JSON.parseObject(json, SquareListResult.class);
                    } catch (JSONException e) {
                        // Not JSON, e.g. an error page: only the gesture's spinner stops.
                        handler.sendEmptyMessage(refreshType == 2 ? 4 : 1);
                        return;
                    }
                }
                if (result != null && result.getData() != null) {
                    // A refresh takes the reply's list as it is. An empty page 1 therefore clears
                    // the screen, while a null list keeps the old entries. A load-more keeps its
                    // empty list unless the reply has entries.
                    if (refreshType == 1) {
                        tempList = result.getData().list;
                    } else {
                        if (result.getData().list != null && result.getData().list.size() > 0) {
                            tempList = result.getData().list;
                        }
                    }
                }

                Bundle b = new Bundle();
                b.putSerializable("tempSList", (Serializable) tempList);
                Message message = new Message();
                if (refreshType == 2) {
                    message.what = 3;
                } else if (refreshType == 1) {
                    message.what = 0;
                }
                message.setData(b);
                // Startup results are delivered at once. Gesture-driven results wait 2000 ms, and
                // the spinner stays visible until that message is handled.
                if (isStart) {
                    handler.sendMessage(message);
                } else {
                    handler.sendMessageDelayed(message, 2000);
                }

            }
        });

    }


    /**
     * refreshType chooses both the message codes and the cache key. pageNo is sent to ApiUtils
     * along with type, while isStart is only forwarded to refreshData.
     */
    private void getTypeData(final int refreshType, int pageNo, final boolean isStart) {

        // Without network, or with the bConnected flag set, no request is made, and code 2 shows
        // the toast and stops both spinners.
        if (NetUtil.hasNet(getApplicationContext())
                && !Constant.CarRecordContant.bConnected) {
            Log.d("zwh", "page=" + pageNo);
            ApiUtils.GetSquareListWithType(new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String result = "";
                    // A missing response or body stops only the spinner of the gesture in
                    // progress: code 4 for load-more and code 1 for refresh.
                    if (responseInfo == null) {
                        if (refreshType == 2) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(1);
                        }

                        return;
                    }

                    result = responseInfo.result;
                    Log.d("zwh", "请求成功" + result);
                    if (result == null) {
                        if (refreshType == 2) {
                            handler.sendEmptyMessage(4);
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                        return;
                    }
                    // Load-more replies are cached under the current page, "_" and the type, so they
                    // never take a page-1 key. For example, page 3 with type 12 gives
                    // "GetShareTypeWithId3_12". Only the page-1 key is read back at startup.
                    if (refreshType == 2) {
                        preferencesUtil.setString("GetShareTypeWithId" + page + "_" + type, result);
                        page++;
                    } else {
                        preferencesUtil.setString("GetShareTypeWithId" + type, result);
                        // After any page-1 reply the next load-more asks for page 2, even when
                        // page had already gone further.
                        page = 2;
                    }
                    // The raw body is cached before parsing, so a body that fails to parse is
                    // still stored and read back at the next startup.
                    refreshData(result, refreshType, isStart);

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.d("zwh", "请求失败");
                    // HTTP failures leave the list and page untouched and only stop the active
                    // spinner.
                    if (refreshType == 2) {
                        handler.sendEmptyMessage(4);
                    } else {
                        handler.sendEmptyMessage(1);
                    }
                }
            }, pageNo, type);
        } else {
            handler.sendEmptyMessage(2);
        }
    }
}
