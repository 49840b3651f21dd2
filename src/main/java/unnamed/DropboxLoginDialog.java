/*
 * Runs a Dropbox OAuth2 sign-in for a job that failed with a Dropbox error, then hands the token
 * to the job and restarts it. On the first resume with no token, it launches the Dropbox auth
 * activity. When the user comes back, onResume runs again and either submits the token or shows a
 * failure text, leaving Retry and Cancel. The firstRun flag is saved and restored, so recreating
 * the fragment does not launch the login a second time.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.dropbox.core.android.Auth;
import com.weltaza.astrq.R;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender;
import com.weltaza.astrq.module.dropbox.DropboxConfig;
import com.weltaza.astrq.module.dropbox.DropboxException;
import com.google.common.base.Preconditions;

import unnamed.DialogManager.ButtonType;

public class DropboxLoginDialog extends AppDialogFragment {

  private DropboxException dropboxError;
  private JobId jobId;
  private String accessToken;
  /**
   * True until the login flow has been started once; it is kept under the FIRST_RUN key so the
   * automatic launch in onResume happens once per dialog, not once per recreated fragment.
   */
  private boolean firstRun = true;
  private TextView messageView;

  public static DropboxLoginDialog newInstance(JobId jobId, DropboxException ex) {
    final Bundle args = new Bundle();
    args.putParcelable("com.weltaza.astrq.ID", jobId);
    args.putParcelable("com.weltaza.astrq.EXCEPTION", ex);

    DropboxLoginDialog frag = new DropboxLoginDialog();
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    Preconditions.checkNotNull(args);

    dropboxError = args.getParcelable("com.weltaza.astrq.EXCEPTION");
    jobId = args.getParcelable("com.weltaza.astrq.ID");
    if (savedInstanceState != null) {
      firstRun = savedInstanceState.getBoolean("com.weltaza.astrq.FIRST_RUN", true);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    messageView = view.findViewById(R.id.tv_message);
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    // Runs after each view creation, so the text starts as the preparing message even if a failure
    // text was showing before recreation; onResume comes later and may replace it.
    messageView.setText(R.string.preparing_to_open);
  }

  @Override
  public void onSaveInstanceState(Bundle bundle) {
    super.onSaveInstanceState(bundle);

    bundle.putBoolean("com.weltaza.astrq.FIRST_RUN", firstRun);
  }

  @Override
  public void onResume() {
    super.onResume();

    // Auth.getOAuth2Token gives back the token delivered by the Dropbox auth activity, or null
    // when no sign-in has finished, which is why this check runs on every resume.
    accessToken = Auth.getOAuth2Token();
    Log.d(getClass().toString(), "DBLE AUTH SUCC " + (accessToken != null) + " FIRST RUN " + firstRun);
    // A non-empty token is submitted. With no token on the first resume, login is launched. With
    // no token after that, the user came back without signing in, so only the failure text is
    // shown and Retry can launch login again.
    if (accessToken != null && accessToken.length() != 0) {
      submitPassword();
    } else if (firstRun) {
      firstRun = false;
      startLogin();
    } else {
      messageView.setText(getString(R.string.dropbox_auth_failed_text));
    }
  }

  private void startLogin() {
    Auth.startOAuth2Authentication(getActivity(), DropboxConfig.getAppKey());
  }

  private void submitPassword() {
    SparseArray<String> passInfo = new SparseArray<>();
    // The token is keyed by the password string resource id and sent with the error's uri; the
    // state message goes out before the start message for the same job id.
    passInfo.put(R.string.password, accessToken);
    JobSender.sendState(getActivity(), jobId, new StateApplyJob(dropboxError.uri, passInfo, true));
    JobSender.sendStart(getActivity(), jobId);

    dialogManager.dismiss();
  }

  @Override
  public void onDialogButton(ButtonType type) {
    switch (type) {
      case Positive:
        startLogin();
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
    return "DropboxLogin";
  }

  @DrawableRes
  @Override
  public int getIconId() {
    return 0;
  }

  @StringRes
  @Override
  public int getTitleId() {
    return R.string.dropbox;
  }
}
