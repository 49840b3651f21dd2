/*
 * Tells the user that a file could not be written to the external SD card, and cancels the job
 * that tried. The cancel is sent from onCreate only when there is no saved state, so it runs when
 * the dialog first appears and not after recreation. The message text lets links be followed, and
 * the single OK button just dismisses.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.google.common.collect.Maps;
import com.weltaza.astrq.R;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender;

import java.util.Map;

import unnamed.DialogManager.ButtonType;

public class ExternalSdCardDialog extends AppDialogFragment {

  public static ExternalSdCardDialog newInstance(JobId id, Uri uri) {
    final Bundle args = new Bundle();
    args.putParcelable("com.weltaza.astrq.JobId", id);
    args.putParcelable("com.weltaza.astrq.Uri", uri);

    ExternalSdCardDialog frag = new ExternalSdCardDialog();
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState == null) {
      // Kill the job that's currently pending.
      JobId jobId = getArguments().getParcelable("com.weltaza.astrq.JobId");
      JobSender.sendCancel(getActivity(), jobId);
      Uri uri = getArguments().getParcelable("com.weltaza.astrq.Uri");
      Map<String, String> params = Maps.newHashMapWithExpectedSize(1);
      params.put("File", uri.toString());
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    TextView msgText = view.findViewById(R.id.tv_message);
    msgText.setText(R.string.cannot_write_to_external_sdcard_message);
    // LinkMovementMethod makes link spans in the message clickable; without it, links in the
    // string would show but not respond to taps.
    msgText.setMovementMethod(LinkMovementMethod.getInstance());
  }

  @Override
  public void onDialogButton(ButtonType type) {
    switch (type) {
      // Only Positive is handled here; any other button type goes to the base class.
      case Positive:
        dialogManager.dismiss();
        break;
      default:
        super.onDialogButton(type);
        break;
    }
  }

  @Override
  public int[] getButtonLabels() {
    return new int[]{R.string.ok};
  }

  @LayoutRes
  @Override
  public int getLayoutId() {
    return R.layout.dialog_basic_message;
  }

  @NonNull
  @Override
  public String getDialogTag() {
    return "ExternalSDCard";
  }

  @DrawableRes
  @Override
  public int getIconId() {
    return 0;
  }

  @StringRes
  @Override
  public int getTitleId() {
    return R.string.cannot_write_to_external_sdcard_title;
  }
}
