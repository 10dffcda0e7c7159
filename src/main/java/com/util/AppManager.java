package com.util;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * Keeps the open activities so the whole app can be closed at once.
 */
public class AppManager {

    /**
     * Static, so activities stay referenced until removeActivity is called. Each activity must
     * remove itself when it is destroyed.
     */
    private static Stack<Activity> activityStack = new Stack<Activity>();
    private static AppManager instance;

    private AppManager() {
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes every activity still kept.
     */
    public void AppExit(Context context) {
        // finish() only requests closing, so the stack is not changed during this loop.
        for (Activity activity : activityStack) {
            activity.finish();
        }
        // Emptied right away, so later removeActivity calls from closing activities find nothing.
        activityStack.clear();
    }
}
