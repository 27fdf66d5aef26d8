package com.yz.jdd.base;

import android.app.Application;

public class MyApplication extends Application {

    public static MyApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
