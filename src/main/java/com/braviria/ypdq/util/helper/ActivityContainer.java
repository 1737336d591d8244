/*
 * Keeps one app-wide list of live activities, which BaseActivity fills and empties, so that
 * finishAllActivity can close every screen at once.
 */
package com.braviria.ypdq.util.helper;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open screens (BaseActivity adds itself on create and leaves on destroy).
 */
public class ActivityContainer {
    private static final ActivityContainer INSTANCE = new ActivityContainer();
    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivityContainer getInstance() {
        return INSTANCE;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    public void finishAllActivity() {
        // Iterating a copy keeps removeActivity calls from changing the list under the loop;
        // activities already finishing are skipped, and the list is emptied afterwards.
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        mActivities.clear();
    }
}
