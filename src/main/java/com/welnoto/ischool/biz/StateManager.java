/*
 * Holds one global flag recording whether the login screen is showing.
 */
package com.welnoto.ischool.biz;

/**
 * 应用的界面状态
 */
public class StateManager {
    /**
     * volatile so a value set on one thread is seen by reads on any other.
     */
    private static volatile boolean sLoginViewVisibled;

    /**
     * 登录界面是否在显示
     */
    public static boolean isLoginViewVisibled() {
        return sLoginViewVisibled;
    }

    public static void setLoginViewVisibled(boolean visibled) {
        sLoginViewVisibled = visibled;
    }
}
