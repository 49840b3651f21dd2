package unnamed;

import com.weltaza.astrq.R;
import com.weltaza.astrq.jobs.JobErrorHandler;
import com.weltaza.astrq.jobs.JobEventType;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobMessageReceiver;
import com.weltaza.astrq.jobs.JobSender;
import com.weltaza.astrq.module.dropbox.DropboxException;
import com.weltaza.astrq.module.google.drive.DriveNotFoundException;

/**
 * Shows a job error: through the first JobErrorHandler of its type, else in the dialog of its type
 * (name conflict, invalid name, folder not made, credentials wanted, no connection, Drive account
 * gone, Dropbox login, operation not supported), one that offers feedback on an unexpected failure
 * (WrappedException), one that retries the paused job (AppException) or one that cancels it.
 */
public class JobErrorReceiver extends JobMessageReceiver {
    private final HostActivity activity;

    public JobErrorReceiver(HostActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onJobMessage(ReceiverContext receiverContext, JobEventType eventType, JobId jobId, Object data) {
        showError(jobId, (Exception) data);
    }

    @SuppressWarnings("unchecked")
    public void showError(JobId jobId, Exception e) {
        for (JobErrorHandler handler : activity.getJobErrorHandlers()) {
            if (handler.getErrorType().isInstance(e)) {
                handler.onJobError(jobId, e, activity);
                return;
            }
        }
        AppDialogFragment dialog = e instanceof DuplicateFileException ? CopyConflictDialog.newInstance(jobId, (DuplicateFileException) e)
                : e instanceof SearchQuery ? NameConflictDialog2.newInstance(jobId, (SearchQuery) e)
                : e instanceof NamedUriException ? MkDirFailedDialog.newInstance(jobId, (NamedUriException) e)
                : e instanceof CredentialsRequiredException ? PasswordDialog.newInstance(((CredentialsRequiredException) e).uri,
                        jobId, ((CredentialsRequiredException) e).promptIds)
                : e instanceof UriIoErrorException ? NoConnectionDialog.newInstance(jobId, (UriIoErrorException) e)
                : e instanceof DriveNotFoundException && ((DriveNotFoundException) e).errorType == DriveNotFoundException.ErrorType.AccountDoesntExist
                        ? DriveAccountErrorDialog.newInstance((DriveNotFoundException) e)
                : e instanceof DriveNotFoundException ? DriveErrorDialog.newInstance(jobId, (DriveNotFoundException) e)
                : e instanceof WrappedException ? UncaughtExceptionDialog.newInstance((WrappedException) e)
                : e instanceof DropboxException ? DropboxLoginDialog.newInstance(jobId, (DropboxException) e)
                : e instanceof NotImplementedException ? UnsupportedOperationDialog.newInstance()
                : e instanceof AppException ? RetryDialog.newInstance(jobId)
                : JobMessageDialog.newInstance(jobId, R.string.error, e.getLocalizedMessage());
        dialog.show(activity.getSupportFragmentManager(), dialog.getDialogTag());
        // These dialogs hold no job to retry or cancel: the paused job ends now.
        if (dialog instanceof UnsupportedOperationDialog || dialog instanceof UncaughtExceptionDialog
                || dialog instanceof DriveAccountErrorDialog) {
            JobSender.sendCancel(activity, jobId);
        }
    }
}
