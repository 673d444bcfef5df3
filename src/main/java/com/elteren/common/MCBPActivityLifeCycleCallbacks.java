package com.elteren.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered with the Application; the app counts as running while at least one of its
 * activities is started and not yet stopped.
 */
public class MCBPActivityLifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private int startedActivities = 0;

    public boolean isAppRunning() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
