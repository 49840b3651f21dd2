package com.weltaza.astrq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

import unnamed.EngineService;
import unnamed.ShadowTetheringManager;
import unnamed.StatusRecord;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class EngineConnectedServiceTest {

    public static class ConnectingService extends EngineConnectedService {
        Boolean connected;

        @Override public void onSyncDone(boolean success) {
            connected = success;
            finishService();
        }
        @Override public void onValueReceived(String key, String value) { }
        @Override public void onConfigReceived(StatusRecord record) { }
        @Override public void onCountReceived(int count) { }
        @Override public void onMapReceived(Map values) { }
        @Override public void onFlagResult(boolean value) { }
    }

    public static class ConnectingJob extends EngineConnectedJob {
        Boolean connected;

        @Override public void onSyncDone(boolean success) {
            connected = success;
            jobRunning = false;
            finishJob();
        }
        @Override public void onValueReceived(String key, String value) { }
        @Override public void onConfigReceived(StatusRecord record) { }
        @Override public void onCountReceived(int count) { }
        @Override public void onMapReceived(Map values) { }
        @Override public void onFlagResult(boolean value) { }
    }

    private static ServiceController<EngineService> engineIn(int importance) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        ServiceController<EngineService> engine = Robolectric.buildService(EngineService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EngineService.class), engine.get().onBind(null));
        return engine;
    }

    private static ConnectingService run(int importance) {
        ServiceController<EngineService> engine = engineIn(importance);
        ConnectingService service = Robolectric.buildService(ConnectingService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        engine.destroy();
        return service;
    }

    @Test
    public void connectsInTheBackgroundAndFinishes() {
        ConnectingService service = run(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        assertEquals(Boolean.TRUE, service.connected);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void leavesTheEngineAloneInTheForeground() {
        ConnectingService service = run(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        assertEquals(null, service.connected);
        assertFalse(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void jobConnectsOnlyInTheBackgroundAndFinishes() {
        ServiceController<EngineService> engine = engineIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        ConnectingJob job = Robolectric.buildService(ConnectingJob.class).create().get();
        assertFalse(job.onStartJob(null));
        engine.destroy();

        engine = engineIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        job = Robolectric.buildService(ConnectingJob.class).create().get();
        assertTrue(job.onStartJob(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Boolean.TRUE, job.connected);
        assertTrue(shadowOf(job).getIsJobFinished());
        engine.destroy();
    }
}
