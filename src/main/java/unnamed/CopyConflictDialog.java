/*
 * Shows a conflict prompt for a running copy or move job and sends the user's choice back to that
 * job. newInstance packs the conflict and job id into the arguments, and onCreate reads them back.
 * onStart starts a loader that fetches file info for the source and destination URIs. When the
 * load finishes, showConflict sets the title and the positive label according to whether both
 * sides are directories, both are files, or they are mixed. Overwrite and skip send a command to
 * the job by its id, while rename hands off to a separate dialog; messageView is set in
 * onViewCreated, which runs before onStart starts the load.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.jobs.Command;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender;
import com.weltaza.astrq.tools.app_manager.AppManagerJobs;
import com.weltaza.astrq.tools.app_manager.AppManagerJobs.ConflictResult;
import com.google.common.base.Preconditions;

import unnamed.DialogManager.ButtonType;

public class CopyConflictDialog extends AppDialogFragment implements
		JobLoader.Callbacks<ConflictResult> {

	/**
	 * Parcelable conflict description; its source and destination URIs drive the loader, and its
	 * flags decide which buttons start enabled.
	 */
	private DuplicateFileException conflict;
	private JobId jobId;
	private TextView messageView;

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		return createLoader(id, args);
	}

	@Override
	public void onLoadFinished(Loader<Optional<ConflictResult>> loader, Optional<ConflictResult> data) {
		onConflictLoaded(loader, data);
	}

	public static CopyConflictDialog newInstance(JobId jobId,
			DuplicateFileException conflict) {
		Bundle args = new Bundle();
		args.putParcelable("com.weltaza.astrq.COPY_CONFLICT", conflict);
		args.putParcelable("com.weltaza.astrq.ID", jobId);

		CopyConflictDialog dialog = new CopyConflictDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		Preconditions.checkNotNull(args);
		conflict = args.getParcelable("com.weltaza.astrq.COPY_CONFLICT");
		jobId = args.getParcelable("com.weltaza.astrq.ID");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		messageView = (TextView) view.findViewById(R.id.tv_message);

		// When a flag is true it disables one button: sameLocation disables positive, fromMove
		// disables negative, and allowRetry disables neutral.
		dialogManager.setButtonEnabled(ButtonType.Positive,
				!conflict.sameLocation);
		dialogManager.setButtonEnabled(ButtonType.Negative, !conflict.fromMove);
		dialogManager.setButtonEnabled(ButtonType.Neutral, !conflict.allowRetry);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loader id 0 with null args; createLoader ignores the args and builds the request from
		// the conflict fields instead.
		getLoaderManager().initLoader(0, null, this);
	}

	private void skipFile() {
		Logger.debug("CopyConflict", "Skipping file");
		runJob(new SkipCommand());
		// The dialog closes right after the command is sent and does not wait for the job to
		// react.
		dialogManager.dismiss();
	}

	private void overwriteFile() {
		Logger.debug("CopyConflict", "Overwriting file");
		runJob(new OverwriteCommand());
		dialogManager.dismiss();
	}

	private void renameFile() {
		Logger.debug("CopyConflict", "Renaming file");
		// The rename prompt is shown through the owner fragment's manager and receives the job id,
		// the conflicting name and the source URI.
		RenameJobCommandDialog
				.newInstance(jobId, conflict.name, conflict.source).show(
						dialogManager.getOwnerFragment().getFragmentManager(),
						"RenameJobCommand");
		dialogManager.dismiss();
	}

	private void runJob(Command command) {
		JobSender.sendCommand(getActivity(), jobId, command);
	}

	private void showConflict(FileInfo source, FileInfo dest) {
		messageView.setText(String.format("%s %s",
				getString(R.string.conflict_copying), source.name));

		// When one side is a directory and the other is a file, neither merge nor overwrite is
		// offered. The positive button is disabled and the title reports a name conflict.
		if (source.isDir && dest.isDir) {
			dialogManager.setButtonLabel(ButtonType.Positive,
					getString(R.string.merge));
			dialogManager.setTitle(getString(R.string.directory_conflict));
		} else if (source.isFile && dest.isFile) {
			dialogManager.setButtonLabel(ButtonType.Positive,
					getString(R.string.overwrite));
			dialogManager.setTitle(getString(R.string.file_conflict));
		} else {
			dialogManager.setButtonEnabled(ButtonType.Positive, false);
			dialogManager.setTitle(getString(R.string.name_conflict));
		}
	}

	public JobLoader<ConflictResult> createLoader(int id, Bundle args) {
		// The array order is source first, then destination; onConflictLoaded later looks up the
		// same two URIs in the result map.
		final Uri[] conflicts = new Uri[] { conflict.source,
				conflict.destination };
		JobArgs jobArgs = AppManagerJobs.createJobArgs(conflicts);
		return new JobLoader<ConflictResult>(getActivity(), jobArgs)
				.withUri(conflicts);
	}

	public void onConflictLoaded(
			Loader<Optional<ConflictResult>> conflictResponseLoader,
			Optional<ConflictResult> conflictResult) {

		// An absent result leaves the dialog with its initial, empty positive label and empty
		// title.
		if (conflictResult.isPresent()) {
			final ConflictResult cr = conflictResult.get();
			FileInfo source = cr.fileInfoByUri.get(conflict.source);
			FileInfo dest = cr.fileInfoByUri.get(conflict.destination);

			showConflict(source, dest);
		}

	}

	@Override
	public void onDialogButtonClick(ButtonType bType) {
		switch (bType) {
		case Positive:
			overwriteFile();
			break;

		case Negative:
			skipFile();
			break;

		case Neutral:
			renameFile();
			break;

		default:
			super.onDialogButtonClick(bType);
			break;
		}
	}

	@Override
	public int[] getButtonLabels() {
		// The positive label starts as the empty string because showConflict fills it in with
		// merge or overwrite once the file info arrives.
		return new int[] { R.string.empty_string, R.string.skip,
				R.string.rename };
	}

	@Override
	public int getLayoutId() {
		return R.layout.dialog_basic_message;
	}

	@Override
	public String getDialogTag() {
		return "CopyConflict";
	}

	@Override
	public int getIconRes() {
		return R.drawable.ic_properties;
	}

	@Override
	public int getTitleRes() {
		return R.string.empty_string;
	}

	@Override
	public void onLoaderReset(Loader<Optional<ConflictResult>> loader) {
	}
}
