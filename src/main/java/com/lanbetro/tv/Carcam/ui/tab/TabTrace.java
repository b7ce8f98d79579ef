/*
 * Keeps the trip list in step with the notes database. loadTrips rereads all notes, swaps in the
 * objects already shown under the same dateRaw, registers this fragment for geocode results,
 * starts geocoding, and gives the list to the adapter. The adapter's delete flow calls back with a
 * row index. deleteCallBack removes that note and its preference entry, then reloads.
 */
package com.lanbetro.tv.Carcam.ui.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanbetro.common.Carcam.R;
import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;
import com.lanbetro.tv.Carcam.framework.base.BindView;
import com.lanbetro.tv.Carcam.framework.base.KJFragment;
import com.lanbetro.tv.Carcam.framework.presenter.model.NewNotesNodatabase;
import com.lanbetro.tv.Carcam.framework.presenter.modelImpl.NotesDataHelper;
import com.lanbetro.tv.Carcam.ui.tab.adapter.LvGspAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行程页：notes.db 中的行程，新的在前（LvGspAdapter）；每段行程的起止点交给 goGaoDeCode 解析出地名。
 * 删除时从 notes.db 和以 dateRaw 为键的原始轨迹偏好中一并删掉。每次显示时重新读取
 */
public class TabTrace extends KJFragment implements LvGspAdapter.DeleteYoujiCallBack,
        NewNotesNodatabase.CallBackGeoDecodeResult {
    @BindView(id = R.id.lv_tab)
    private ListView listView;

    private NotesDataHelper notesDataHelper;
    /**
     * Replaced on every load, so the adapter sees the new list only after setDbGpsList.
     */
    private List<NewNotesNodatabase> trips = new ArrayList<NewNotesNodatabase>();
    private LvGspAdapter adapter;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_list, container, false);
    }

    @Override
    protected void initData() {
        notesDataHelper = new NotesDataHelper(getActivity());
        adapter = new LvGspAdapter(getActivity(), trips);
        adapter.setFragmentManager(getFragmentManager());
        adapter.setDeleteYoujiCallBack(this);
        listView.setAdapter(adapter);
        loadTrips();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadTrips();
        }
    }

    /**
     * 已显示过的行程沿用原对象，保留算出的里程和解析出的地名；goGaoDeCode 只查询还没有地名的起止点
     */
    private void loadTrips() {
        // Keyed by dateRaw. If two shown trips share one key, the later one wins.
        Map<String, NewNotesNodatabase> shown = new HashMap<String, NewNotesNodatabase>();
        for (NewNotesNodatabase trip : trips) {
            shown.put(trip.getDateRaw(), trip);
        }
        // getAllNotes decides the order, and trips removed from the database drop out here.
        trips = notesDataHelper.getAllNotes();
        for (int i = 0; i < trips.size(); i++) {
            // Reuses a trip already shown. A trip appearing for the first time keeps its freshly
            // loaded object.
            if (shown.containsKey(trips.get(i).getDateRaw())) {
                trips.set(i, shown.get(trips.get(i).getDateRaw()));
            }
            trips.get(i).setCallBackGeoDecodeResult(this);
            // Started for every trip, reused or not. Per the method comment, reused trips skip the
            // points that already have names.
            trips.get(i).goGaoDeCode(getActivity());
        }
        adapter.setDbGpsList(trips);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void deleteCallBack(int position) {
        // Read before the reload, while the position still matches the list the adapter shows.
        String dateRaw = trips.get(position).getDateRaw();
        notesDataHelper.deleteNote(dateRaw);
        // The raw track is stored under the same dateRaw key, so both are removed together.
        new PreferencesUtil(getActivity()).getPreferences().edit().remove(dateRaw).apply();
        loadTrips();
    }

    /** goGaoDeCode 已把地名存进行程，行的地图点击把它交给详情页，这里无需再做什么 */
    @Override
    public void getGeoDecodeResult(String dateRaw, String startPosition, String completePosition, String startCity,
                                   String completeCity) {
    }

    /**
     * Geocode failures are ignored, and the trip keeps whatever names it already had.
     */
    @Override
    public void getGeoDecodeFail() {
    }
}
