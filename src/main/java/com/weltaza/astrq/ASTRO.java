package com.weltaza.astrq;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.common.base.Optional;
import com.lorsatia.tbird.sdk.c;
import com.weltaza.astrq.preference.TypedPreferences;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import unnamed.AstroDatabase;

/**
 * The application: reachable from anywhere, posts work to the main thread, binds the engine client
 * and sets up the support SDK at start, and knows the resumed activity and whether the main screen runs.
 */
public class ASTRO extends Application implements Application.ActivityLifecycleCallbacks {
    private static ASTRO instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity currentActivity;
    private int mainActivities;
    private AstroDatabase database;
    private HandlerThread backgroundThread;

    public static ASTRO getInstance() {
        return instance;
    }

    public static boolean isMainActivityRunning() {
        return instance.mainActivities > 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        c.rS().N(this);
        ZendeskConfig.INSTANCE.init(getString(R.string.zendesk_url));
    }

    public synchronized AstroDatabase getDatabase() {
        if (database == null) {
            database = new AstroDatabase(this);
        }
        return database;
    }

    /** The app's background thread: work queued on it runs in order (the file index's writes). */
    public synchronized HandlerThread getBackgroundThread() {
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("background");
            backgroundThread.start();
        }
        return backgroundThread;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public TypedPreferences getTypedPreferences(String name, int mode) {
        return new TypedPreferences(getSharedPreferences(name, mode));
    }

    public Optional<Activity> getCurrentActivity() {
        return Optional.fromNullable(currentActivity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof MainActivity2) {
            mainActivities++;
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof MainActivity2) {
            mainActivities--;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
