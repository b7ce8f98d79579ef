/*
 * Fixes the creation order for subclasses. onCreate stores the saved state, calls setRootView,
 * binds every @BindView field against the window's view tree, then runs initWidget and initData.
 * Because binding searches the decor view, setRootView must set the content view first, or the
 * fields stay null. KJFragment reuses bindViews against its own inflated view.
 */
package com.lanbetro.tv.Carcam.framework.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.lang.reflect.Field;

/**
 * Activity 基类：setRootView() → 绑定 @BindView 控件 → initWidget() → initData()
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    protected final String TAG = getClass().getSimpleName();
    /**
     * Lets initWidget and initData restore state; it is null on a first launch.
     */
    protected Bundle savedInstanceState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        setRootView();
        bindViews(this, getWindow().getDecorView());
        initWidget();
        initData();
    }

    /** 设置界面布局 */
    public abstract void setRootView();

    public void initWidget() {
    }

    public void initData() {
    }

    @Override
    public void onClick(View v) {
    }

    public void showActivity(Activity aty, Class<?> cls) {
        aty.startActivity(new Intent(aty, cls));
    }

    public void showActivity(Activity aty, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(aty, cls);
        intent.putExtras(extras);
        aty.startActivity(intent);
    }

    /** 为 target 中所有 @BindView 字段从 root 查找控件 */
    static void bindViews(Object target, View root) {
        // Walks up to, but not including, Object, so annotated fields declared in superclasses are
        // bound too.
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                BindView bind = field.getAnnotation(BindView.class);
                if (bind == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    // findViewById gives null for an id missing from root, and that null is stored
                    // in the field.
                    field.set(target, root.findViewById(bind.id()));
                } catch (IllegalAccessException e) {
                    // An access failure is rethrown as an unchecked exception rather than skipped.
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
