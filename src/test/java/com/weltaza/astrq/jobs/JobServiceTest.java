package com.weltaza.astrq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IMessenger;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.net.Uri;
import android.util.SparseArray;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.Uninterruptibles;
import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import unnamed.AppDialogFragment;
import unnamed.FileSystemException;
import unnamed.HostActivity;
import unnamed.JobProgressDialog;
import unnamed.RetryDialog;
import unnamed.StateApplyJob;
import unnamed.StorageInfoJob;

@RunWith(RobolectricTestRunner.class)
public class JobServiceTest {

    /** Fails the first {@code failures} runs, then sends progress until cancelled while {@code hold}. */
    public static class TestJob extends Job<JobResult.EmptyResult> {
        static volatile int failures, runs;
        static volatile boolean hold;

        @Override
        public void setJobArgs(JobArgs args) {
        }

        @Override
        protected JobResult.EmptyResult runJob() {
            runs++;
            if (failures-- > 0) {
                throw new FileSystemException();
            }
            try {
                do {
                    sendProgress("Copying", "a.txt", 40, "2 of 5", null, 20, 5);
                    Thread.sleep(20);
                } while (hold && !isCancelled());
            } catch (InterruptedException e) {
                return null;
            }
            return new JobResult.EmptyResult();
        }
    }

    /** Shows a job's error through a JobErrorHandler that resumes the job with a command. */
    public static class HandlerActivity extends HostActivity implements JobErrorHandler<FileSystemException> {
        JobId failedJob;

        @Override
        protected Iterable<JobErrorHandler<?>> getJobErrorHandlers() {
            return ImmutableSet.<JobErrorHandler<?>>of(this);
        }

        @Override
        public Class<FileSystemException> getErrorType() {
            return FileSystemException.class;
        }

        @Override
        public void onJobError(JobId jobId, FileSystemException e, HostActivity activity) {
            failedJob = jobId;
            JobSender.sendCommand(activity, jobId, new StateApplyJob(Uri.parse("file:///x"), new SparseArray<String>(), false));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final JobServiceDriver jobs = new JobServiceDriver();

    @Before
    public void setUp() {
        jobs.service();
        TestJob.failures = TestJob.runs = 0;
        TestJob.hold = false;
    }

    private static JobArgs testArgs(boolean attachClient) {
        JobArgs args = new JobArgs(new JobClass(TestJob.class), false);
        args.attachClient = attachClient;
        return args;
    }

    private void runUntil(BooleanSupplier done) {
        jobs.runUntil(done);
    }

    private boolean stopped() {
        return jobs.stopped();
    }

    private static <T extends Fragment> T findDialog(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void storageInfoResultReachesCallerAndServiceStops() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 30, 20);
        final StorageInfoJob.Result[] result = {null};
        new JobBase<StorageInfoJob.Result>(app, StorageInfoJob.createArgs(null)) {
            @Override
            protected void onFinished(StorageInfoJob.Result r) {
                assertTrue(Looper.getMainLooper().isCurrentThread());
                result[0] = r;
            }
        }.start();
        runUntil(() -> result[0] != null);
        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, result[0].getTotalSpace());
        assertEquals(20L * ShadowStatFs.BLOCK_SIZE, result[0].getFreeSpace());
        runUntil(this::stopped);
    }

    @Test
    public void progressDialogFollowsJobAndCancelsIt() throws Exception {
        TestJob.hold = true;
        final boolean[] canceled = {false};
        JobBase<JobResult.EmptyResult> job = new JobBase<JobResult.EmptyResult>(app, testArgs(true)) {
            @Override
            protected void onFinished(JobResult.EmptyResult r) {
            }

            @Override
            protected void onCanceled() {
                canceled[0] = true;
            }
        };
        job.start();
        runUntil(() -> job.getJobId() != null && TestJob.runs > 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        runUntil(() -> shadowOf(nm).size() == 1);
        Notification progress = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Copying", progress.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(40, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        assertNotNull(nm.getNotificationChannel(JobNotifier.CHANNEL_ID));

        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        JobProgressDialog dialog = JobProgressDialog.newInstance(job.getJobId());
        dialog.show(activity.getSupportFragmentManager(), "progress");
        shadowOf(Looper.getMainLooper()).idle();
        runUntil(() -> "a.txt".equals(((TextView) dialog.getDialog().findViewById(R.id.tv_progress_one)).getText().toString()));
        assertEquals(40, ((ProgressBar) dialog.getDialog().findViewById(R.id.pb_progress_one)).getProgress());
        assertEquals("2 of 5", ((TextView) dialog.getDialog().findViewById(R.id.tv_progress_two)).getText().toString());

        dialog.getDialog().findViewById(R.id.dialog_negative).performClick();
        runUntil(() -> canceled[0] && dialog.getDialog() == null && stopped());
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void failedJobPausesAndRetryFromItsErrorNotificationResumesIt() throws Exception {
        TestJob.failures = 1;
        TestJob.hold = true;
        JobId id = JobSender.sendSubmit(app, testArgs(true), null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        runUntil(() -> shadowOf(nm).size() == 1 && TestJob.runs == 1);
        Notification error = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("An error occurred", error.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(!stopped());

        Intent tapped = shadowOf(error.contentIntent).getSavedIntent();
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, tapped).setup().get();
        assertNotNull(findDialog(activity, RetryDialog.class));

        final JobResult[] result = {null};
        JobProgressDialog progress = JobProgressDialog.newInstance(id);
        progress.setListener(r -> result[0] = r);
        progress.show(activity.getSupportFragmentManager(), "progress");
        findDialog(activity, RetryDialog.class).getDialog().findViewById(R.id.dialog_positive).performClick();
        runUntil(() -> TestJob.runs == 2 && progress.getDialog() != null
                && ((ProgressBar) progress.getDialog().findViewById(R.id.pb_progress_one)).getProgress() == 40);
        TestJob.hold = false;
        runUntil(() -> result[0] instanceof JobResult.EmptyResult && progress.getDialog() == null && stopped());
    }

    @Test
    public void cancelInTheRetryDialogEndsThePausedJob() throws Exception {
        TestJob.failures = 1;
        JobSender.sendSubmit(app, testArgs(true), null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        runUntil(() -> shadowOf(nm).size() == 1 && TestJob.runs == 1);
        Intent tapped = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class, tapped).setup().get();
        findDialog(activity, RetryDialog.class).getDialog().findViewById(R.id.dialog_negative).performClick();
        runUntil(() -> stopped() && shadowOf(nm).size() == 0);
        assertEquals(1, TestJob.runs);
    }

    @Test
    public void errorHandlerOfTheErrorTypeResumesJobWithCommand() throws Exception {
        TestJob.failures = 1;
        HandlerActivity activity = Robolectric.buildActivity(HandlerActivity.class).setup().get();
        JobId id = JobSender.sendSubmit(app, testArgs(false), null);
        runUntil(this::stopped);
        assertEquals(id, activity.failedJob);
        assertEquals(2, TestJob.runs);
        assertTrue(findDialog(activity, AppDialogFragment.class) == null);
    }

    @Test
    public void aRetryThatAnswersTheErrorAtOnceRunsTheJobAgain() throws Exception {
        TestJob.failures = 1;
        JobManager manager = new JobManager(jobs.service().get(), com.weltaza.astrq.filesystem.FileSystem.getInstance());
        JobId id = new JobId();
        // Delivered on the job's own thread as it reports the error, before its task has ended.
        Messenger retry = new Messenger(new IMessenger.Stub() {
            @Override
            public void send(Message message) {
                if (message.what == JobEventType.JOB_ERROR.ordinal()) {
                    manager.startJob(id);
                }
            }
        });
        manager.createJobForMessenger(id, testArgs(false), retry);
        manager.startJob(id);
        runUntil(() -> TestJob.runs == 2 && manager.jobs.isEmpty());
    }

    @Test
    public void aJobStartedWhileEveryPoolThreadIsBusyRunsOnTheCallerAndFinishes() throws Exception {
        Thread caller = Thread.currentThread();
        CountDownLatch release = new CountDownLatch(1);
        AtomicBoolean full = new AtomicBoolean();
        // busy tasks until the pool has no free thread and runs one on the caller
        while (!full.get()) {
            Job.executor.execute(() -> {
                if (Thread.currentThread() == caller) {
                    full.set(true);
                } else {
                    Uninterruptibles.awaitUninterruptibly(release);
                }
            });
        }
        try {
            JobManager manager = new JobManager(jobs.service().get(), com.weltaza.astrq.filesystem.FileSystem.getInstance());
            JobId id = new JobId();
            manager.createJobForMessenger(id, testArgs(false), null);
            manager.startJob(id);
            runUntil(() -> TestJob.runs == 1 && manager.jobs.isEmpty());
        } finally {
            release.countDown();
        }
    }
}
