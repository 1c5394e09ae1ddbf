/*
 * Initialises the shared ImageLoader with default settings when the process starts, and holds one
 * selected URL string that screens can share.
 */
package com.ku6.duanku.common;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：初始化图片加载器，保存当前选中的音乐地址
 */
public class MyApplication extends Application {

    /**
     * Starts empty rather than null.
     */
    private String selecturl = "";

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public String getSelecturl() {
        return selecturl;
    }

    public void setSelecturl(String selecturl) {
        this.selecturl = selecturl;
    }
}
