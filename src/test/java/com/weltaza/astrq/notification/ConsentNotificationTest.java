package com.weltaza.astrq.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lorsatia.tbird.sdk.c;
import com.weltaza.astrq.gui.activities.ConsentActivity;

import java.util.Collections;

import org.junit.After;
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
public class ConsentNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final ServiceController<EngineService> engine = Robolectric.buildService(EngineService.class).create();

    private void appIn(int importance) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.importance = importance;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EngineService.class), engine.get().onBind(null));
    }

    private void runJob() {
        ConsentNotificationJob job = Robolectric.buildService(ConsentNotificationJob.class).create().get();
        assertTrue(job.onStartJob(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    @After
    public void stopEngine() {
        engine.destroy();
    }

    @Test
    public void bootSchedulesTheJobThatRemindsAnUnconfirmedUserUntilConsentIsConfirmed() {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        new ConsentNotificationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(1001, scheduler.getAllPendingJobs().get(0).getId());
        appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        assertFalse(Robolectric.buildService(ConsentNotificationJob.class).create().get().onStartJob(null));

        appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        runJob();
        Intent tap = shadowOf(shadowOf(notifications).getNotification(1122).contentIntent).getSavedIntent();
        assertEquals(ConsentActivity.class.getName(), tap.getComponent().getClassName());
        assertFalse(tap.getBooleanExtra("is.new.user", true));

        // within the interval nothing is posted; once the consent is confirmed the reminders stop
        notifications.cancelAll();
        runJob();
        assertNull(shadowOf(notifications).getNotification(1122));
        StatusRecord confirmed = new StatusRecord();
        confirmed.setConfirmed(true);
        c.rS().rT().updateConsent(confirmed);
        SharedPreferences firstStart = app.getSharedPreferences("firststart", Context.MODE_PRIVATE);
        firstStart.edit().putLong("last_consent_notification_show_time", 1).commit();
        runJob();
        assertNull(shadowOf(notifications).getNotification(1122));
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
        new ConsentNotificationReceiver().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    @Test
    public void theAlarmsServiceRemindsAndStops() {
        appIn(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        ConsentNotificationService service = Robolectric.buildService(ConsentNotificationService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(notifications).getNotification(1122));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
