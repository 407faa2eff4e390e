/*
 * Plain holder for one row of the cooling and ranking lists: the app's icon, its name, and its CPU
 * share as display text ending in "%". There are no constructor arguments, so each field stays
 * null until its setter is called.
 */
package com.android.batteryinfo.model;

import android.graphics.drawable.Drawable;

/**
 * 降温列表的一行
 */

public class CoolingPo {
    private Drawable icon;
    private String appName;
    private String cpu;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }
}
