package unnamed;

import com.weltaza.astrq.jobs.CommandHandler;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobResult;

import java.io.IOException;

/**
 * Runs the steps of a {@link JobRequest}. A step that fails pauses the job with the step still at
 * the front; the commands of the conflict and retry dialogs change that step and resume.
 */
public class QueueJob extends com.weltaza.astrq.jobs.Job<JobResult> {
    private JobQueue queue;

    public QueueJob() {
        handlers.put(SkipCommand.class, (CommandHandler<SkipCommand>) command -> {
            queue.pollFirst();
            start();
        });
        handlers.put(OverwriteCommand.class, (CommandHandler<OverwriteCommand>) command -> {
            ((FileOperation) queue.peekFirst()).replace = true;
            start();
        });
        handlers.put(RenameCommand.class, (CommandHandler<RenameCommand>) command -> {
            ((FileOperation) queue.peekFirst()).newName = command.newName;
            start();
        });
        handlers.put(ErrorJob.class, (CommandHandler<ErrorJob>) command -> start());
        handlers.put(JobHolder.class, (CommandHandler<JobHolder>) command -> {
            queue.pushFirst(command.job);
            start();
        });
    }

    @Override
    public void setJobArgs(JobArgs args) {
        queue = ((JobRequest) args).queue;
    }

    @Override
    protected JobResult runJob() throws IOException {
        while (queue.size() > 0 && !isCancelled()) {
            final String name = queue.peekFirst() instanceof FileOperation
                    ? ((FileOperation) queue.peekFirst()).getSourceUri().getLastPathSegment() : null;
            // Bar one: the current file; bar two: all the bytes of the request.
            queue.runNext(fileSystem, (done, total) -> sendProgress(name, null, percent(done, total), null, null,
                    percent(queue.bytesDone, queue.bytesDone + queue.pendingBytes), 100), null);
        }
        return new JobResult.EmptyResult();
    }

    private static int percent(long done, long total) {
        return total > 0 ? (int) (done * 100 / total) : 100;
    }
}
