package com.weltaza.astrq.gui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.lorsatia.tbird.sdk.c;
import com.weltaza.astrq.jobs.JobServiceDriver;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import unnamed.EngineService;

/**
 * What Android does around the app under Robolectric: binds the engine service, runs the
 * JobService intents the app sends, starts the activities the app starts with their intents, and
 * runs the main thread.
 */
final class StartHost {
    final Application app = RuntimeEnvironment.getApplication();
    private final JobServiceDriver jobs = new JobServiceDriver();
    private ServiceController<EngineService> engine;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    /** The engine service for the application's binding (a test host hands out no binder itself). */
    void bindEngine() {
        engine = Robolectric.buildService(EngineService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EngineService.class),
                engine.get().onBind(null));
        c.rS().N(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ends the activities still there and the engine, as Android does when the app goes. */
    void stop() {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        if (engine != null) {
            engine.destroy();
        }
    }

    /** A fresh device: usage access not granted, and a settings screen that grants it. */
    void withUsageAccessSettings() {
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccessSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
    }

    void setUsageAccess(int mode) {
        shadowOf((AppOpsManager) app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Runs the main thread and the job service until done holds. */
    void runUntil(BooleanSupplier done) {
        jobs.runUntil(done);
    }

    /** The intent the activity started another activity with, or null. */
    static Intent started(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Starts the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    <T extends Activity> ActivityController<T> start(Intent intent) {
        try {
            return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity with the intent, as Android would. */
    <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }
}
