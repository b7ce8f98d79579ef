/*
 * Loads the square in two stages. One request fetches the share types, then one request per type
 * fetches page 1 of that type's shares. Each type gets a SquareData row with an empty list, and
 * all rows go to the adapter at once. Each per-type reply later replaces its row's list and
 * refreshes the adapter, so rows appear first and fill in as replies arrive. A reply that is not
 * JSON or lacks data leaves the rows or that row unchanged, and failed requests are ignored.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.base.KJFragment;
import com.lanbetro.tv.Carcam.framework.net.ApiUtils;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareAdapter;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareData;
import com.lanbetro.tv.Carcam.ui.share.adapter.SquareType;
import com.lanbetro.tv.Carcam.ui.share.pojo.ShareTypeResult;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareEntity;
import com.lanbetro.tv.Carcam.ui.share.pojo.SquareListResult;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * 广场页：每个分享类型一行（SquareAdapter），带该类型的第一页分享；每次显示时重新读取
 */
public class TabSquare extends KJFragment {
    @BindView(id = R.id.lv_tab)
    private ListView listView;

    private SquareAdapter adapter;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_list, container, false);
    }

    @Override
    protected void initData() {
        // Starts with no rows. setSquares supplies them once the types arrive.
        adapter = new SquareAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        loadSquare();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads each time the tab becomes visible again. Hiding the tab does nothing.
        if (!hidden) {
            loadSquare();
        }
    }

    private void loadSquare() {
        ApiUtils.GetShareType(new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ShareTypeResult types;
                try {
                    types = JSON.parseObject(responseInfo.result, ShareTypeResult.class);
                } catch (JSONException e) {// 不是 json，如错误页：列表保持原样
                    return;
                }
                if (types == null || types.getData() == null) {
                    return;
                }
                // A fresh list per load replaces the old rows entirely, so a type no longer
                // returned disappears.
                List<SquareData> squares = new ArrayList<SquareData>();
                for (SquareType type : types.getData()) {
                    // Final so that the per-type callback below fills this exact row, whatever
                    // order the replies come back in.
                    final SquareData square = new SquareData();
                    square.typeName = type.name;
                    square.typeid = type.id;
                    square.squareEntities = new ArrayList<SquareEntity>();
                    squares.add(square);
                    // The last two arguments ask for page 1 of this type's id.
                    ApiUtils.GetSquareListWithType(new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            SquareListResult list;
                            try {
                                list = JSON.parseObject(responseInfo.result, SquareListResult.class);
                            } catch (JSONException e) {// 不是 json，如错误页：该行保持空
                                return;
                            }
                            if (list != null && list.getData() != null && list.getData().list != null) {
                                // Replaces the empty list set above. The adapter already holds
                                // this row, so a redraw is enough.
                                square.squareEntities = list.getData().list;
                                adapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                        }
                    }, 1, type.id);
                }
                // The rows reach the adapter only here, after every per-type request has been
                // sent.
                adapter.setSquares(squares);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
}
