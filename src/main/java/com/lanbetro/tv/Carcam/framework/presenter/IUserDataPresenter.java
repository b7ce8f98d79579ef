package com.lanbetro.tv.Carcam.framework.presenter;

/**
 * 用户数据
 */
public interface IUserDataPresenter {
    /** 已登录：preferences 中有 userid */
    boolean ifUserIsLogined();
}
