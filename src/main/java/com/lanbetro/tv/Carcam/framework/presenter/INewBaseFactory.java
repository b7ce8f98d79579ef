/*
 * Builds a user-data presenter whose login check reads the stored "userid" preference on every
 * call, so it reflects logins and logouts made after creation.
 */
package com.lanbetro.tv.Carcam.framework.presenter;

import android.content.Context;

import com.lanbetro.tv.Carcam.common.utils.PreferencesUtil;

/**
 * Presenter 工厂
 */
public class INewBaseFactory {

    public static IUserDataPresenter getUserDataPresenter(final Context context) {
        return new IUserDataPresenter() {
            @Override
            public boolean ifUserIsLogined() {
                return new PreferencesUtil(context).getString("userid", null) != null;
            }
        };
    }
}
