/*
 * Shows a Google Drive error for a job and lets the user restart or cancel that job. newInstance
 * packs the job id and the exception into the fragment arguments, and onCreate reads them back
 * into fields. onViewCreated shows the exception's error-type message. onDialogButton turns the
 * positive button into a start request and the negative button into a cancel request for the same
 * job id, and dismisses the dialog after either.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender;
import com.weltaza.astrq.module.google.drive.DriveNotFoundException;
import com.google.common.base.Preconditions;

import unnamed.DialogManager.ButtonType;

public class DriveErrorDialog extends AppDialogFragment {

  private DriveNotFoundException driveError;
  private JobId jobId;

  /**
   * Both values go into the arguments bundle rather than straight into fields, so they come back
   * when the framework recreates the fragment; the keys must match the ones read in onCreate.
   */
  public static DriveErrorDialog newInstance(JobId jobId, DriveNotFoundException ex) {
    final Bundle args = new Bundle();
    args.putParcelable("com.weltaza.astrq.ID", jobId);
    args.putParcelable("com.weltaza.astrq.EXCEPTION", ex);

    DriveErrorDialog frag = new DriveErrorDialog();
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    // Fails at once when the fragment was built without newInstance, since otherwise both fields
    // would stay null and onViewCreated would throw on driveError.
    Preconditions.checkNotNull(args);

    driveError = args.getParcelable("com.weltaza.astrq.EXCEPTION");
    jobId = args.getParcelable("com.weltaza.astrq.ID");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    TextView content = view.findViewById(R.id.tv_message);
    content.setText(driveError.errorType.message);
  }

  private void retry() {
    JobSender.sendStart(getActivity(), jobId);
    dialogManager.dismiss();
  }

  @Override
  public void onDialogButton(ButtonType type) {
    switch (type) {
      case Positive:
        retry();
        break;
      case Negative:
        JobSender.sendCancel(getActivity(), jobId);
        dialogManager.dismiss();
        break;
      default:
        super.onDialogButton(type);
        break;
    }
  }

  /**
   * Retry comes first and cancel second, the same order as the Positive and Negative cases in
   * onDialogButton.
   */
  @Override
  public int[] getButtonLabels() {
    return new int[]{R.string.retry, R.string.cancel};
  }

  @LayoutRes
  @Override
  public int getLayoutId() {
    return R.layout.dialog_basic_message;
  }

  @NonNull
  @Override
  public String getDialogTag() {
    return "DriveError";
  }

  @DrawableRes
  @Override
  public int getIconId() {
    return R.drawable.google_drive_icon_color_small;
  }

  @StringRes
  @Override
  public int getTitleId() {
    return R.string.google_drive;
  }
}
