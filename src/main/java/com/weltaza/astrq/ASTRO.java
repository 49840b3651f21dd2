package com.weltaza.astrq;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * The application: reachable from anywhere, and posts work to the main thread.
 */
public class ASTRO extends Application {
    private static ASTRO instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static ASTRO getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }
}
