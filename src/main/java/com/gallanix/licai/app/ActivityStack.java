/*
 * Keeps a list of live activities, which BaseActivity adds in onCreate and removes in onDestroy,
 * so that finishAllActivities can close every registered page at once.
 */
package com.gallanix.licai.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存存活的 Activity，用于一次关闭全部页面
 */
public class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivities() {
        // Iterates over a copy, so a remove call on the live list during the loop cannot break the
        // iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
    }
}
