/*
 * Handles job failures of type SmbErrorException: it shows the exception's message in a cancelable
 * error dialog on the host activity, then sends a cancel for the failed job. getErrorType tells
 * the job system which exception type this handler is registered for.
 */
package unnamed;

import android.content.Context;

import com.weltaza.astrq.jobs.JobErrorHandler;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender;

public class SmbErrorDialogHandler implements JobErrorHandler<SmbErrorException> {
  static final Class<SmbErrorDialogHandler> TAG = SmbErrorDialogHandler.class;

  @Override
  public void onJobError(JobId jobId, SmbErrorException exception, HostActivity activity) {
    Logger.debug(this, "handleEvent SHOW A DIALOG event:", exception);
    showErrorDialog(activity, exception, jobId);
  }

  static void showErrorDialog(HostActivity activity, SmbErrorException exception,
                              final JobId jobId) {
    final ErrorDialogFragment dialog =
        ErrorDialogFragment.newErrorInstance(exception.getMessage(), true);
    dialog.setCancelable(true);
    dialog.show(activity.getSupportFragmentManager(), null);

    // The job is cancelled right after showing the dialog, regardless of how the dialog is later
    // dismissed.
    cancelJob(activity, jobId);
  }

  static void cancelJob(Context context, JobId jobId) {
    Logger.info(SmbErrorDialogHandler.class, "Canceling job");
    JobSender.sendCancel(context, jobId);
  }

  @Override
  public Class<SmbErrorException> getErrorType() {
    return SmbErrorException.class;
  }

}
