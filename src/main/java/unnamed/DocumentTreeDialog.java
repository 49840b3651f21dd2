/*
 * Guides the user through the system folder picker to grant access to the root of a storage
 * volume, on behalf of a job identified in the arguments. onCreate finds the volume that holds the
 * file URI. The view shows instructions and a looping video, which plays, pauses and stops with
 * the fragment lifecycle. The positive button launches ACTION_OPEN_DOCUMENT_TREE, and the result
 * is compared with the volume's expected root tree URI; only a match sends the job a start and
 * dismisses. Cancelling, backing out of the picker, a volume that cannot be found, or an unlabeled
 * removable volume sends the job a cancel instead.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.weltaza.astrq.R;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender;
import com.weltaza.astrq.util.AppResources;

import unnamed.DialogManager.ButtonType;

/*
 * Displays a dialog for opening a document tree
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DocumentTreeDialog extends AppDialogFragment {
  private TextView messageView;
  private StorageVolume volume;
  private VideoView videoView;

  /**
   * Because it is a static nested class, it holds no reference to the fragment; it loops the video
   * and does not keep the screen on.
   */
  private static class VideoPreparedListener implements OnPreparedListener {
    public VideoPreparedListener() {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
      Logger.debug(this, "onPrepared");
      mp.setLooping(true);
      mp.setScreenOnWhilePlaying(false);
    }
  }

  /**
   * Used by onActivityResult to recognise the picker's result among other activity results.
   */
  private final static int TREE_REQUEST_CODE = 125;

  public static DocumentTreeDialog newInstance(Uri fileUri, JobId jobId) {
    final DocumentTreeDialog dialog = new DocumentTreeDialog();
    final Bundle args = new Bundle();
    args.putParcelable("com.weltaza.astrq.FILE_URI", fileUri);
    args.putParcelable("com.weltaza.astrq.JOB_ID", jobId);
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Logger.verbose(this, "onCreate savedInstanceState: ", savedInstanceState);
    super.onCreate(savedInstanceState);
    Uri fileUri = getArguments().getParcelable("com.weltaza.astrq.FILE_URI");

    // A null file URI leaves volume null, so the title keeps the layout's message and the video is
    // hidden.
    if (fileUri != null) {
      Optional<StorageVolume> opt = DocumentsResolver.getInstance().findVolume(fileUri.getPath(), true);
      if (opt.isPresent()) {
        volume = opt.get();

        // A label is required only for removable volumes; primary or emulated volumes pass without
        // one. The missing-label path cancels the job and dismisses during onCreate before showing
        // the label dialog.
        if (Strings.isNullOrEmpty(volume.getLabel()) && !volume.isPrimary() && !volume.isEmulated()) {
          Logger.notice(this, "Volume is missing a label. Informing user they need to add a label");
          showVolumeLabelDialog();
        }
      } else {
        Logger.error(this, "Couldn't find a root volume for file uri ", fileUri);
        cancel();
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    messageView = (TextView) view.findViewById(R.id.tv_message);

    if (volume != null) {
      String name = volume.getLabel();
      // A blank label is replaced by the empty string resource wrapped in parentheses and then
      // trimmed.
      if (name == null || name.trim().length() == 0) {
        name = "(" + getString(R.string.empty) + ")";
      }
      name = name.trim();
      final String msg = getResources().getString(R.string.select_document_location_title, name);
      dialogManager.setTitle(msg);

      if (savedInstanceState == null) {
        final String mess = getResources().getString(R.string.choose_sd_card_device, name);
        messageView.setText(mess);
      }

    }

    videoView = (VideoView) view.findViewById(R.id.video);

    if (volume != null) {
      Uri video = AppResources.rawResourceUri(R.raw.document_picker);
      videoView.setVideoURI(video);
      videoView.setOnPreparedListener(new VideoPreparedListener());
      // Places the video surface above the dialog window so it is not hidden behind it.
      videoView.setZOrderOnTop(true);
    } else {
      videoView.setVisibility(View.GONE);
      // Nulling the view makes onStart, onResume, onPause and onStop skip playback calls.
      videoView = null;
    }
  }

  @Override
  public void onStart() {
    Logger.debug(this, "onStart");
    super.onStart();
    if (videoView != null) {
      videoView.start();
    }
  }

  @Override
  public void onResume() {
    Logger.debug(this, "onResume");
    super.onResume();
    if (videoView != null) {
      videoView.resume();
    }
  }

  @Override
  public void onPause() {
    Logger.debug(this, "onPause");
    super.onPause();
    if (videoView != null) {
      videoView.pause();
    }
  }

  @Override
  public void onStop() {
    Logger.debug(this, "onStop");
    super.onStop();
    if (videoView != null) {
      videoView.stopPlayback();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Results for other request codes are passed to the superclass and otherwise ignored here.
    if (requestCode == TREE_REQUEST_CODE) {
      Logger.info(this, "Received open document tree result");
      if (resultCode != Activity.RESULT_OK) {
        Logger.info(this, "Document activity was canceled");
        cancel();
      } else {
        Logger.info(this, "Getting a tree uri was successful");
        final Uri treeUri = data.getData();
        Logger.trace(this, "Document tree chosen uri: ", treeUri);

        onTreeUriReceived(treeUri);
      }
    }
  }

  /**
   * Cancel and dismiss this dialog
   */
  private void cancel() {
    cancelJob();
    dialogManager.dismiss();
  }

  protected void cancelJob() {
    updateJob(true);
  }

  protected void resumeJob() {
    updateJob(false);
  }

  /**
   * Cancel sends sendCancel and resume sends sendStart; when no job id is stored, neither is sent.
   */
  protected void updateJob(boolean cancel) {
    final JobId jobId = getArguments().getParcelable("com.weltaza.astrq.JOB_ID");

    if (jobId != null) {
      if (cancel) {
        Logger.debug(this, "Canceling job");
        JobSender.sendCancel(getActivity(), jobId);
      } else {
        Logger.info(this, "Resuming job");
        JobSender.sendStart(getActivity(), jobId);
      }
    }
  }

  /**
   * Launch Intent.ACTION_OPEN_DOCUMENT_TREE
   */
  public void openDocumentTree() {
    Logger.debug(this, "Starting document activity");

    final Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
    // Asks the picker to show advanced devices and to offer local content only.
    intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
    startActivityForResult(intent, TREE_REQUEST_CODE);
  }

  /**
   * Cancel this dialog and show the volume label dialog
   */
  protected void showVolumeLabelDialog() {
    Logger.debug(this, "onMissingLabel");
    cancel();
    VolumeLabelDialog.newInstance().show(getFragmentManager(), "VolumeLabel");
  }

  /**
   * User chose a tree uri from Intent.ACTION_OPEN_DOCUMENT_TREE
   */
  protected void onTreeUriReceived(Uri treeUri) {
    // take persistable read/write access
    Logger.verbose(this, "Taking persistent permissions on uri ", treeUri);
    // The grant is taken before the check below, so a wrongly chosen tree still keeps its
    // persisted permission.
    getActivity().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

    if (volume != null) {

      // verify that the tree uri received is for the expected volume
      final Uri expectedTreeUri = DocumentsResolver.getInstance().getRootTreeUri(volume);

      // On a mismatch the dialog stays open with an error message, so the user can press OK and
      // pick again.
      if (!expectedTreeUri.equals(treeUri)) {

        // make sure the correct directory was selected
        Logger.warn(this, "Incorrect directory selected, must select root of volume ", volume);
        Logger.dump(this, "tree uri received: ", treeUri, " expected tree uri: ", expectedTreeUri);
        Logger.info(this, "incorrect device was selected. Using incorrect device string");
        final String error = getResources().getString(R.string.incorrect_device_selected, volume.getLabel());
        setMessage(error);
        return;
      } else {
        Logger.info(this, "User selected correct root from documents activity");
      }
    }

    // With no volume the check is skipped and the job is resumed on any returned tree.
    resumeJob();
    dialogManager.dismiss();
  }

  protected void setMessage(String msg) {
    messageView.setText(msg);
  }

  @Override
  public void onDialogButtonClick(ButtonType buttonType) {
    switch (buttonType) {
      case Positive:
        openDocumentTree();
        break;
      case Negative:
        cancel();
        break;
      default:
        super.onDialogButtonClick(buttonType);
        break;
    }
  }

  @Override
  public int[] getButtonLabels() {
    return new int[] { R.string.ok, R.string.cancel };
  }

  @Override
  public int getLayoutId() {
    return R.layout.document_chooser_dialog;
  }

  @Override
  public String getDialogTag() {
    return "DocumentTree";
  }

  @Override
  public int getIconRes() {
    return R.drawable.card_dark;
  }

  @Override
  public int getTitleRes() {
    return 0;
  }
}
