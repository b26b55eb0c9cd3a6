/*
 * Keeps the application context in a static field and installs the crash handler at startup;
 * getAppContext returns null until onCreate has run.
 */
package com.gallanix.licai.app;

import android.app.Application;
import android.content.Context;

import com.gallanix.licai.util.CrashHandler;

/**
 * 应用入口：保存全局 Context，安装崩溃处理器
 */
public class MissLuApplication extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        CrashHandler.getInstance().init(appContext);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
