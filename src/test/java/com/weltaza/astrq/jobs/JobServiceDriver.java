package com.weltaza.astrq.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * What Android does for JobService under Robolectric: hands it each Intent the app sends to it,
 * parcelled as the system does, and runs the main thread.
 */
public final class JobServiceDriver {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<JobService> service;
    private int startId;

    /** The service, created on first use. */
    public ServiceController<JobService> service() {
        if (service == null) {
            service = Robolectric.buildService(JobService.class).create();
        }
        return service;
    }

    /** Runs the main thread and the job service until done holds. */
    public void runUntil(BooleanSupplier done) {
        // A time limit, not a count of rounds: a loaded machine runs the jobs' threads slower.
        for (long end = System.nanoTime() + 30_000_000_000L; !done.getAsBoolean(); ) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out");
            }
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (intent.getComponent().getClassName().equals(JobService.class.getName())) {
                    Parcel parcel = Parcel.obtain();
                    intent.writeToParcel(parcel, 0);
                    parcel.setDataPosition(0);
                    service().withIntent(Intent.CREATOR.createFromParcel(parcel)).startCommand(0, ++startId);
                    parcel.recycle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** True once the service stopped itself after its last start. */
    public boolean stopped() {
        return shadowOf(service().get()).isStoppedBySelf() && shadowOf(service().get()).getStopSelfId() == startId;
    }
}
