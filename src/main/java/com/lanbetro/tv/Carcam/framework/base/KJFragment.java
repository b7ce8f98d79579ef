/*
 * Fixes the fragment's view setup: the subclass inflates its layout, bindViews fills the @BindView
 * fields from that view, and initData runs before the view is returned. initData therefore sees
 * bound views, but the view is not yet attached.
 */
package com.lanbetro.tv.Carcam.framework.base;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：inflaterView() → 绑定 @BindView 控件 → initData()
 */
public abstract class KJFragment extends Fragment implements View.OnClickListener {

    protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflaterView(inflater, container, savedInstanceState);
        BaseActivity.bindViews(this, view);
        initData();
        return view;
    }

    @Override
    public void onClick(View v) {
    }
}
