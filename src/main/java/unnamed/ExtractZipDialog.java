/*
 * Confirms extracting a zip archive into the current directory, showing the file's name, entry
 * count and size, with Extract, Cancel and Preview buttons. Extract builds an extract request from
 * a zip-scheme uri that wraps the file, and runs it through JobRunner with this dialog as the
 * listener. When the runner reports a job event, onJobEvent opens a progress dialog for that job
 * id on the fragment manager saved at start. Preview opens the archive in browse mode instead.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.gui.FileLauncher;
import com.weltaza.astrq.gui.JobRunner;
import com.weltaza.astrq.gui.filepanel.FilePanelOptions;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender.JobListener;
import com.weltaza.astrq.util.UriUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipFile;

import unnamed.DialogManager.ButtonType;

public class ExtractZipDialog extends AppDialogFragment implements JobListener {

  private FileInfo fileInfo;
  private Uri zipUri;
  private Uri currentDir;
  /**
   * Saved in startExtraction while the fragment is still attached; the dialog is dismissed right
   * after the job starts, so onJobEvent uses this manager rather than looking one up then.
   */
  private FragmentManager hostFragmentManager;

  public static ExtractZipDialog newInstance(Uri currentDir, FileInfo fileInfo) {
    final Bundle args = new Bundle();
    args.putParcelable("file.info", fileInfo);
    args.putParcelable("com.weltaza.astrq.curDir", currentDir);

    ExtractZipDialog frag = new ExtractZipDialog();
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    currentDir = args.getParcelable("com.weltaza.astrq.curDir");
    fileInfo = args.getParcelable("file.info");
    // Wraps the file's uri in a zip-scheme uri rooted at "/", which the extract request takes as
    // its source.
    zipUri = UriUtils.buildUri("zip", fileInfo.uri(), "/");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    TextView nameView = view.findViewById(R.id.tv_file_name);
    TextView quantityView = view.findViewById(R.id.tv_num_files);
    TextView fileSizeView = view.findViewById(R.id.tv_file_size);

    nameView.setText(fileInfo.name);

    int numFiles = 0;

    // The archive is opened only to count its entries; on an IOException the error is logged and
    // the count stays 0, so the dialog still shows, with zero files.
    try {
      ZipFile zipFile = new ZipFile(new File(fileInfo.uri().getPath()));
      numFiles = zipFile.size();
      zipFile.close();
    } catch (IOException e) {
      Logger.error("Extract", e.getMessage(), e);
    }

    // numFiles picks the plural form and is then formatted into it, so 1 picks the singular
    // quantity string; the result is put into the total string.
    String quantityString = String.format(Locale.getDefault(),
        getContext().getResources().getQuantityString(R.plurals.files_quantity, numFiles), numFiles);
    quantityView.setText(String.format(Locale.getDefault(), getString(R.string.new_usb_total), quantityString));

    String sizesString = getString(R.string.package_act_size) + " %s";
    fileSizeView.setText(String.format(Locale.getDefault(), sizesString,
        FileSizeFormatter.format(getContext(), fileInfo.size)));
  }

  @Override
  public void onDialogButton(ButtonType type) {
    switch (type) {
      case Positive:
        startExtraction();
        dialogManager.dismiss();
        break;
      case Negative:
        dialogManager.dismiss();
        break;
      case Neutral:
        FileLauncher.open((HostActivity) getActivity(),
            fileInfo, false, fileInfo.name, FilePanelOptions.Mode.BROWSE);
        dialogManager.dismiss();
        break;
      default:
        super.onDialogButton(type);
    }
  }

  @Override
  public int[] getButtonLabels() {
    return new int[]{R.string.extract, R.string.cancel, R.string.preview};
  }

  @Override
  public void onJobEvent(JobId id, JobArgs args) {
    JobProgressDialog jobDialog = JobProgressDialog.newInstance(id);
    // The progress dialog is shown under this dialog's tag on the saved manager, and this dialog
    // is then dismissed.
    jobDialog.show(hostFragmentManager, getDialogTag());
    dialogManager.dismiss();
  }

  private void startExtraction() {
    JobRequest req = new JobRequest.Builder()
        .extractTo(zipUri, currentDir, false)
        .build();
    hostFragmentManager = getActivity().getSupportFragmentManager();
    JobRunner task = new JobRunner(getContext(), req);
    task.setListener(this);
    task.start();
  }

  @LayoutRes
  @Override
  public int getLayoutId() {
    return R.layout.dialog_extract_zip;
  }

  @NonNull
  @Override
  public String getDialogTag() {
    return "Extract";
  }

  @DrawableRes
  @Override
  public int getIconId() {
    return R.drawable.ic_extract;
  }

  @StringRes
  @Override
  public int getTitleId() {
    return R.string.extract;
  }
}
