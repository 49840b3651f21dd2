/*
 * Shows a file's properties as a list of label and value pairs that load in the background.
 * onStart starts loader 0 with the fragment arguments. onCreateLoader builds a JobLoader around a
 * details job for the uri stored by newInstance. Each onLoadFinished replaces the rows and the
 * icon, and keeps the progress bar visible until the details report that they are finished.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.weltaza.astrq.R;
import com.weltaza.astrq.jobs.JobArgs;

import unnamed.DialogManager.ButtonType;
import unnamed.JobLoader.Callbacks;

public class FileDetailsDialog extends AppDialogFragment implements Callbacks<FileDetailsJob.Details> {

  private DetailsAdapter<Pair<String, String>> detailsAdapter;
  private RecyclerView detailsView;
  private ProgressBar mProgressBar;

  public static FileDetailsDialog newInstance(Uri fileUri) {
    final Bundle args = new Bundle();
    // checkNotNull rejects a null uri here, when the dialog is created, instead of later inside
    // the loader.
    args.putParcelable("com.weltaza.astrq.FILE_URI", Preconditions.checkNotNull(fileUri));

    FileDetailsDialog frag = new FileDetailsDialog();
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    detailsView = view.findViewById(R.id.lv_details);
    mProgressBar = view.findViewById(R.id.progress_bar);
    detailsAdapter = new DetailsAdapter<>(getContext());
    detailsView.setAdapter(detailsAdapter);
    detailsView.setClickable(false);
    detailsView.setLongClickable(false);
    detailsView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
  }

  @Override
  public void onStart() {
    super.onStart();

    // initLoader reuses the loader with id 0 if one already exists, so a second onStart after a
    // stop does not create a second details job.
    getLoaderManager().initLoader(0, getArguments(), this);
  }

  @Override
  public JobLoader<FileDetailsJob.Details> onCreateLoader(int id, Bundle args) {
    Uri uri = args.getParcelable("com.weltaza.astrq.FILE_URI");
    JobArgs jobArgs = FileDetailsJob.create(uri);

    return new JobLoader<FileDetailsJob.Details>(getActivity(), jobArgs).withUri(uri);
  }

  @Override
  public void onLoadFinished(Loader<Optional<FileDetailsJob.Details>> loader, Optional<FileDetailsJob.Details> detailsOpt) {

    // An absent result means the job was canceled or failed; the progress bar is hidden and any
    // rows already listed stay.
    if (detailsOpt.isPresent()) {
      FileDetailsJob.Details details = detailsOpt.get();

      dialogManager.setIcon(details.iconId);
      // Clearing before addAll makes each delivery a full replacement, so repeated unfinished
      // results do not duplicate rows.
      detailsAdapter.clear();
      detailsAdapter.addAll(details.entries);

      mProgressBar.setVisibility(details.finished ? View.GONE : View.VISIBLE);
    } else {
      Logger.info("FileDetails", "DetailsJob either canceled or had an error");
      mProgressBar.setVisibility(View.GONE);
    }
  }

  @Override
  public void onLoaderReset(Loader<Optional<FileDetailsJob.Details>> loader) {
    // On reset the rows are dropped and the progress bar is shown again, ready for a new load.
    detailsAdapter.clear();
    mProgressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void onDialogButton(ButtonType type) {
    switch (type) {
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
    return R.layout.dialog_basic_details;
  }

  @NonNull
  @Override
  public String getDialogTag() {
    return "FileDetails";
  }

  @DrawableRes
  @Override
  public int getIconId() {
    return 0;
  }

  @StringRes
  @Override
  public int getTitleId() {
    return R.string.properties;
  }
}
