/*
 * A started Service doing the same sequence as EngineConnectedJob, outside JobScheduler. When the
 * app is not in the foreground it takes a partial wake lock, calls N on c.rS() with the
 * application context, then passes itself to a and calls rN on c.rS().rT(). A subclass calls
 * finishService when done, which calls b with this, releases the lock and stops the service;
 * onDestroy runs the same cleanup. acquireWakeLock, releaseWakeLock and finishService share the
 * wakeLock field, and at most one lock is held at a time.
 */
package com.weltaza.astrq.jobs;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.List;

public abstract class EngineConnectedService extends Service implements com.lorsatia.tbird.sdk.a {

    private PowerManager.WakeLock wakeLock;
    /**
     * Set only in onDestroy; it tells finishService that the service is already going away.
     */
    private boolean destroyed = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("EngineConnService", "--> start()");
        //Connect to the engine if the client isn't already in the foreground
        if (!isClientInForeground()) {
            try {
                // Taken before connecting; if the connection throws, finishService() releases it.
                acquireWakeLock();
                Log.d("EngineConnService", "Client process not in foreground");

                com.lorsatia.tbird.sdk.c.rS().N(getApplicationContext());
                com.lorsatia.tbird.sdk.c.rS().rT().a(this);
                com.lorsatia.tbird.sdk.c.rS().rT().rN();
            } catch (SecurityException e) {
                Log.w("EngineConnService", "Application does not have permission to access services");
                finishService();
            }
        } else {
            Log.d("EngineConnService", "Client process in foreground. Postponing job");
        }
        Log.d("EngineConnService", "<-- start()");
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service for
        // this start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Set before finishService(), so it skips stopSelf() on a service that is already being
        // destroyed.
        destroyed = true;
        finishService();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A start-only service; binding returns no interface.
        return null;
    }

    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            // Each start releases any earlier lock before creating a new one in the field.
            releaseWakeLock();
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake.lock.engineConnected.service");
            // Expires after 300000 ms (5 minutes) even if finishService() is never called.
            wakeLock.acquire(300000L);
        }
    }

    private void releaseWakeLock() {
        // The isHeld check makes a second release a no-op, e.g. onDestroy after finishService has
        // already released the lock.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private boolean isClientInForeground() {
        // SDK 21 and up checks the process importance; older versions compare the top task's
        // package.
        if (android.os.Build.VERSION.SDK_INT > 20) {
            return isProcessInForeground(getApplicationContext().getPackageName());
        } else {
            return isTopActivity(getApplicationContext().getPackageName());
        }
    }

    private boolean isTopActivity(String packageName) {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        String topApp = null;

        if (activityManager != null) {
            // getRunningTasks(1) gives at most the single top task. An empty list leaves topApp
            // null, which never equals a package name.
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
            if (tasks != null && tasks.size() > 0) {
                topApp = tasks.get(0).topActivity.getPackageName();
            }
        }

        return packageName.equals(topApp);
    }

    private boolean isProcessInForeground(String processName) {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        if (activityManager != null) {
            List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

            if (procInfos != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : procInfos) {
                    // The first process named exactly as given decides. No match, or no
                    // ActivityManager, means not in the foreground.
                    if (appProcess.processName.equals(processName)) {
                        return (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
                    }
                }
            }
        }

        return false;
    }

    protected void finishService() {
        com.lorsatia.tbird.sdk.c.rS().rT().b(this);
        releaseWakeLock();
        if (!destroyed) {
            stopSelf();
        }
    }
}
