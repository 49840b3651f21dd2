/*
 * Base for long-running jobs. A job is configured through the JobControl setters; start() then
 * builds a WorkerTask that runs the subclass's runJob on a shared pool while holding the
 * JobManager's wake lock. start() moves STARTING or PAUSED to RUNNING, success moves RUNNING to
 * FINISHED, and an exception moves RUNNING to PAUSED so a later start() can run it again. cancel()
 * sets CANCELLED from any state. Events go through sendMessageWithData to attached Messengers and
 * to JobMessageReceiver, and stop once the job is cancelled. Outside commands are dispatched by
 * exact class to handlers.
 */
package com.weltaza.astrq.jobs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Message;
import android.os.Messenger;
import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.weltaza.astrq.filesystem.FileSystem;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AlreadyExistsException;
import com.weltaza.astrq.jobs.BackgroundTask;
import unnamed.CheckedJobException;
import unnamed.CredentialsRequiredException;
import unnamed.DuplicateFileException;
import unnamed.FailedOperationException;
import unnamed.FileException;
import unnamed.FileSystemException;
import unnamed.FlaggedNameException;
import unnamed.ForbiddenException;
import unnamed.ItemNotFoundException;
import unnamed.Logger;
import unnamed.NamedFileException;
import unnamed.NotImplementedException;
import unnamed.SearchQuery;
import unnamed.StateApplyJob;
import unnamed.TaskPriority;
import unnamed.UriIoErrorException;
import unnamed.UriIoFailureException;

import com.weltaza.astrq.module.facebook.v2.authentication.FacebookAuthException;
import com.weltaza.astrq.module.google.GoogleRecoverableException;
import com.weltaza.astrq.module.google.drive.DriveException;
import com.weltaza.astrq.module.one_drive.OneDriveException;

public abstract class Job<Results extends JobResult> implements JobControl {

    /**
     * Names pool threads Job #1, Job #2 and so on; the counter is static, so all jobs share it.
     */
    private final static ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        @Override
        public Thread newThread(@NonNull Runnable r) {
            return new Thread(r, "Job #" + threadCount.getAndIncrement());
        }
    };
    private final static BlockingQueue<Runnable> workQueue = new SynchronousQueue<>();
    /**
     * A core of 5 threads stays alive; the pool grows to at most 30, and extra threads end after
     * 10 idle seconds. A SynchronousQueue holds no tasks, so each submission gets an idle or new
     * thread. When all 30 are busy, CallerRunsPolicy runs the task on the submitting thread, e.g.
     * a 31st concurrent job.
     */
    public final static ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 30, 10, TimeUnit.SECONDS, workQueue, threadFactory, new ThreadPoolExecutor.CallerRunsPolicy());
    protected FileSystem fileSystem;
    protected JobManager jobManager;
    public Context context;
    JobId jobId;
    /**
     * Every read and write of state goes through a synchronized method, so it is guarded by this.
     */
    JobState state = JobState.STARTING;
    boolean background = false;
    /**
     * Set by startTask, which requires it null, and cleared by pause; finish and cancel leave it
     * set.
     */
    Job<Results>.WorkerTask runningTask = null;
    /**
     * Keyed by exact class: handleCommand looks up command.getClass(), so a subclass of a
     * registered type finds no handler.
     */
    final protected Map<Class<? extends Command>, CommandHandler<? extends Command>> handlers = new HashMap<>();

    public Job() {
        // commandHandler is already non-null here even though its field is declared further down,
        // because all field initializers run before the constructor body.
        handlers.put(StateApplyJob.class, commandHandler);
    }

    final Collection<Messenger> messengers = Lists.newArrayList();
    /**
     * The FINISHED or CANCELED message once sent (guarded by messengers): a messenger added later
     * is told it at once, so a listener that attaches after the end still hears how it ended.
     */
    Message endMessage;

    @Override
    public final synchronized void setJobId(@NonNull JobId jobId) {
        this.jobId = jobId;
    }

    public final synchronized JobState getState() {
        return state;
    }

    @Override
    public synchronized void setContext(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public void addMessenger(@NonNull Messenger messenger) {
        // Locks messengers rather than this, so a listener can attach without waiting on the job's
        // own monitor.
        synchronized (messengers) {
            messengers.add(messenger);
            if (endMessage != null) {
                // Only the new messenger gets a copy, so endMessage stays intact for listeners
                // that attach later.
                JobEventType.deliverToMessengers(Message.obtain(endMessage), Lists.newArrayList(messenger));
            }
        }
    }

    @Override
    public synchronized void setFileSystem(@NonNull FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    @Override
    public synchronized void setJobManager(@NonNull JobManager jobManager) {
        this.jobManager = jobManager;
    }

    public void sendMessage(@NonNull JobEventType type) {
        sendMessageWithData(type, null);
    }

    public void sendMessageWithData(@NonNull JobEventType type, Object data) {
        // Once cancel() has set CANCELLED, no later progress, error or finish message reaches
        // messengers or the broadcast. Callers such as start, cancel and finish hold this, so the
        // locks are taken in the order this, then messengers.
        if (!isCancelled()) {
            synchronized (messengers) {
                Message message = type.messageWith(jobId, data);
                if (type == JobEventType.JOB_FINISHED || type == JobEventType.JOB_CANCELED) {
                    // a copy: deliverToMessengers recycles the message it is given
                    endMessage = Message.obtain(message);
                }
                if (!messengers.isEmpty()) {
                    JobEventType.deliverToMessengers(message, messengers);
                }
                Logger.trace(this, "Broadcasting job message");
                // Broadcast even when messengers received the message, with a flag saying whether
                // none was attached.
                JobMessageReceiver.sendJobMessage(context, type, jobId, data, messengers.isEmpty());
            }
        }
    }

    /**
     * Unlike sendMessageWithData, it skips the cancelled check, the broadcast and endMessage: with
     * no attached messenger the message goes nowhere.
     */
    void forwardMessage(@NonNull Message message) {
        synchronized (messengers) {
            if (!messengers.isEmpty()) {
                JobEventType.deliverToMessengers(message, messengers);
                Logger.verbose(this, "Message sent");
            }
        }
    }

    public void sendError(Exception e) {
        sendMessageWithData(JobEventType.JOB_ERROR, e);
    }

    public void sendProgress(String title, String message, int primaryProgress, String unit, String shortUnit, int secondaryProgress, int maxValue) {
        ProgressInfo pi = new ProgressInfo(title, message, primaryProgress, unit, shortUnit, secondaryProgress, maxValue);
        sendMessageWithData(JobEventType.JOB_PROGRESS, pi);
    }

    @Override
    public synchronized void setBackground(boolean background) {
        this.background = background;
    }

    private void startTask() {
        // Throws IllegalStateException if a task is still recorded; pause clears it, so a PAUSED
        // job passes.
        Preconditions.checkState(runningTask == null);
        // The priority is read when the task is built, so setBackground after start() only affects
        // the next start.
        final TaskPriority priority = background ? BACKGROUND_PRIORITY
                : DEFAULT_PRIORITY;
        runningTask = new WorkerTask(priority);
    }

    @SuppressLint("FieldGetter")
    public final boolean isCancelled() {
        return getState().equals(JobState.CANCELLED);
    }

    @Override
    public synchronized boolean start() {
        Logger.debug(this, "start state:", state);
        // Only STARTING and PAUSED jobs start; RUNNING, FINISHED and CANCELLED return false and
        // change nothing.
        switch (state) {
            case STARTING:
            case PAUSED:
                Logger.verbose(this, "Starting the job");
                startTask();
                Logger.verbose(this, String.format(Locale.CANADA,"--- start(Number of items in thread pool %d)" , executor.getActiveCount()));
                // The state is set before the task is submitted, so doWork sees RUNNING whether it
                // runs on a pool thread or inline on this one.
                state = JobState.RUNNING;
                sendMessage(JobEventType.JOB_STARTED);
                // doWork ignores its params, so an empty array is passed.
                runningTask.executeOnExecutor(executor, new Void[0]);
                return true;

            default:
                return false;
        }
    }

    synchronized void pause() {
        // A job that is not RUNNING, e.g. CANCELLED or FINISHED, is left as it is.
        if (state.equals(JobState.RUNNING)) {
            state = JobState.PAUSED;
            // Cleared here, before the error is sent, so that a start() answering it passes
            // startTask's null check even while this task is still ending.
            runningTask = null;
        }
    }

    @Override
    public synchronized boolean cancel() {
        Logger.trace(this, "Canceling job");
        // This must come before the state change, because sendMessageWithData drops everything
        // once isCancelled() is true.
        sendMessage(JobEventType.JOB_CANCELED);
        state = JobState.CANCELLED;
        // jobManager must have been set through setJobManager first, or this throws
        // NullPointerException.
        jobManager.onJobDone(jobId);
        try {
            // Returns true when there is no task, otherwise the task's own cancel(true) result,
            // and false if that throws. It works from any state, even FINISHED.
            return runningTask != null ? runningTask.cancel(true) : true;
        } catch (Exception e) {
            Logger.debug(this, e);
        }
        return false;
    }

    protected synchronized void finish(Results result) {
        // Only a RUNNING job finishes, so a result that arrives after pause or cancel is
        // discarded.
        if (state.equals(JobState.RUNNING)) {
            state = JobState.FINISHED;
            sendMessageWithData(JobEventType.JOB_FINISHED, result);
        }
    }

    /**
     * Registered for StateApplyJob in the constructor. Each command is applied to fileSystem
     * inside a new CommandTask's doInBackground instead of directly on the caller.
     */
    protected final CommandHandler<StateApplyJob> commandHandler = new CommandHandler<StateApplyJob>() {

        @Override
        public void handle(StateApplyJob command) {
            applyState((StateApplyJob) command);
        }

        public void applyState(StateApplyJob cmd) {
            new CommandTask<StateApplyJob>() {
                @Override
                protected void handle(StateApplyJob command) {
                    applyState((StateApplyJob) command);
                }

                protected void applyState(StateApplyJob command) {
                    // fileSystem must have been set by setFileSystem before such a command
                    // arrives.
                    command.applyTo(fileSystem);
                }
            }.execute(new StateApplyJob[]{cmd});
        }
    };

    @Override
    public final synchronized boolean handleCommand(@NonNull Command command) {
        // A cancelled job refuses commands without sending an error.
        if (isCancelled()) {
            Logger.info(this, "Won't handle command since job is canceled");
            return false;
        }

        CommandHandler handler = handlers.get(command.getClass());
        Logger.log(this, "HANDLE COMMAND ", command.getClass(), " ", handler);

        try {
            if (handler == null) {
                // An unknown command type is thrown as a CommandRequest carrying the command and
                // job id. It is caught just below and sent as JOB_ERROR, so the listener receives
                // the unhandled command back.
                throw new CommandRequest(command, jobId);
            }

            // Returns true once the handler is called, although StateApplyJob work continues on
            // its own task.
            handler.handle(command);
            return true;
        } catch (CommandRequest request) {
            sendError(request);
            return false;
        }
    }

    private class WorkerTask extends BackgroundTask {
        WorkerTask(TaskPriority priority) {
            super(priority);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return doWork((Void[]) params);
        }

        protected Void doWork(Void... params) {
            Logger.verbose(this, "doInBackground ");
            Logger.trace(this, "Aquiring wake lock");
            // One wake lock per JobManager, shared by its jobs; the finally block releases it on
            // every path.
            jobManager.wakeLock.acquire();
            try {
                // Never runs; lets the InterruptedException handler below stand
                if (false) {
                    throw (InterruptedException) null;
                }
                Logger.verbose(this, "Getting state");
                // A job cancelled or paused between submission and this point does not run.
                if (getState().equals(JobState.RUNNING)) {
                    Logger.verbose(this, "State is running");
                    final Results results = runJob();
                    // Reported before finish(), so the manager hears the job is done whether or
                    // not it was cancelled meanwhile.
                    jobManager.onJobDone(jobId);
                    if (!isCancelled()) {
                        finish(results);
                    }
                } else {
                    Logger.warn(this, "Can't run, state is ", getState());
                }
            } catch (InterruptedException e) {
                Logger.verbose(this, "doInBackground Job was interrupted");
            } catch (Exception e) {
                Logger.error(this, e);
                // Any other failure pauses the job so that start() can run it again, then reports
                // the exception; a cancelled job reports nothing.
                if (!isCancelled()) {
                    pause();
                    sendError(e);
                }
            } finally {
                Logger.trace(this, "Releasing wake lock");
                jobManager.wakeLock.release();
            }
            return null;
        }

    }

    protected abstract Results runJob() throws PackageManager.NameNotFoundException,
            FacebookAuthException, DriveException, GoogleRecoverableException, OneDriveException, IOException, NoSuchAlgorithmException,
            CredentialsRequiredException, FailedOperationException,
            ItemNotFoundException, AlreadyExistsException,
            NamedFileException, SearchQuery, ForbiddenException,
            FileException, FlaggedNameException, CheckedJobException,
            UriIoErrorException, NotImplementedException, UriIoFailureException, DuplicateFileException, FileSystemException;


    protected abstract class CommandTask<T extends Command> extends
            BackgroundTask {

        @Override
        protected Object doInBackground(Object[] params) {
            // At runtime params must be an array of a Command type, as execute(new
            // StateApplyJob[]{...}) supplies, or the cast throws ClassCastException.
            return handleCommands((T[]) (Command[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            afterCommands((Void) result);
        }

        protected final Void handleCommands(T... commands) {
            try {
                // Only the first command is handled; an empty array throws here and is reported
                // like any other failure.
                handle(commands[0]);
            } catch (Exception e) {
                sendError(e);
                // cancel(false) resolves to the task's own cancel inherited from BackgroundTask,
                // not to Job.cancel, so the job's state is untouched.
                cancel(false);
            }
            return null;
        }

        protected final void afterCommands(Void v) {
            start();
        }

        protected abstract void handle(T command);

    }

    public abstract class ContextTask<R extends JobResult> extends JobBase<R> {
        protected ContextTask(@NonNull Context context) {
            super(context);
        }

        @Override
        protected boolean onError(Exception e) {
            // Errors from this inner task reach attached messengers only, under the id from
            // getJobId(), without the cancelled check or broadcast of sendMessageWithData.
            Message message = JobEventType.JOB_ERROR.messageWith(getJobId(), e);
            forwardMessage(message);
            return true;
        }
    }
}
