/*
 * Holds one eagerly created instance that gives the rest of the app a shared user store, the
 * current API root and a scheduled thread pool. getBaseUrl reads UserPreferences on every call, so
 * switching environment takes effect on the next request. Work given to execute or scheduleDelayed
 * runs on pool threads, not on the UI thread.
 */
package com.gallanix.licai;

import com.gallanix.licai.util.GesturePasswordManager;
import com.gallanix.licai.util.UserPreferences;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 全局入口：用户登录与手势状态、当前环境的接口根地址、后台任务
 */
public class AppController {
    private static final AppController instance = new AppController();
    private final GesturePasswordManager userStore = new GesturePasswordManager();
    /**
     * Two threads, so at most two submitted tasks run at once and the rest wait in the pool's
     * queue.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(2);

    public static AppController getInstance() {
        return instance;
    }

    public GesturePasswordManager getUserStore() {
        return userStore;
    }

    /**
     * @return 环境设置选中的接口根地址
     */
    public String getBaseUrl() {
        UserPreferences preferences = UserPreferences.getInstance();
        return preferences.getApiRoot(preferences.isProductEnvironment());
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public void scheduleDelayed(Runnable runnable, long delayMillis) {
        executor.schedule(runnable, delayMillis, TimeUnit.MILLISECONDS);
    }
}
