/*
 * Asks the user to confirm deletion of a list of files or URIs, and on confirmation starts a job
 * for those items and replaces itself with a progress dialog. newInstance chooses the argument key
 * from the type of the first element, and onCreate reads whichever key is present into
 * filesToDelete or urisToDelete, setting at most one of them. The message lists each item's name
 * or last path segment. When the job reports its id through onJobEvent, a JobProgressDialog for
 * that id is shown and this dialog dismisses.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.gui.JobRunner;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender;

import java.util.ArrayList;
import java.util.List;

import unnamed.DialogManager.ButtonType;

public final class DeleteConfirmDialog extends AppDialogFragment implements
		JobSender.JobListener {
	private List<FileInfo> filesToDelete;
	private List<Uri> urisToDelete;

	public static DeleteConfirmDialog newInstance(ArrayList<?> elems) {
		DeleteConfirmDialog dialog = new DeleteConfirmDialog();

		Bundle args = new Bundle();
		// A null or empty list, or a first element that is neither FileInfo nor Uri, leaves the
		// arguments empty, so the message shows only the prompt and Positive starts no job.
		if (elems != null && elems.size() > 0) {
			if (elems.get(0) instanceof FileInfo) {
				args.putParcelableArrayList("com.weltaza.astrq.TODELETE",
						(ArrayList<? extends Parcelable>) elems);
			} else if (elems.get(0) instanceof Uri) {
				args.putParcelableArrayList("com.weltaza.astrq.TODELETE_URI",
						(ArrayList<? extends Parcelable>) elems);
			}
		}
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The FileInfo key is checked first, so if both keys were present the URI list would be
		// ignored.
		if (getArguments().getParcelableArrayList("com.weltaza.astrq.TODELETE") != null) {
			filesToDelete = getArguments().getParcelableArrayList(
					"com.weltaza.astrq.TODELETE");
		} else if (getArguments().getParcelableArrayList("com.weltaza.astrq.TODELETE_URI") != null) {
			urisToDelete = getArguments().getParcelableArrayList(
					"com.weltaza.astrq.TODELETE_URI");
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TextView message = (TextView) view.findViewById(R.id.tv_message);
		StringBuilder sb = new StringBuilder();
		sb.append(getActivity().getString(R.string.confirm_delete_message));
		if (filesToDelete != null) {
			for (FileInfo info : filesToDelete) {
				sb.append("\n").append(info.name);
			}
		} else if (urisToDelete != null) {
			for (Uri uri : urisToDelete) {
				sb.append("\n").append(uri.getLastPathSegment());
			}
		}

		message.setText(sb.toString());
	}

	@Override
	public void onDialogButtonClick(ButtonType bType) {
		switch (bType) {
		case Positive:

			// The listener hears of the confirmation before the job is built.
			if (resultListener != null) {
				resultListener.onResult("ConfirmDelete", bType);
			}

			try {
					// Positive does not dismiss here; the dialog closes in onJobEvent once the
					// started job reports its id.
					if ( urisToDelete != null ) {
						final JobRunner job = new JobRunner(getActivity(), new JobRequest.Builder().setItems(
								urisToDelete).build());
						job.setListener(this);
						job.start();
					} else if ( filesToDelete != null ) {
						final JobRunner job = new JobRunner(getActivity(), new JobRequest.Builder().setItems(
								filesToDelete).build());
						job.setListener(this);
						job.start();
					}
			} catch (NullPointerException e) {
				Logger.debug("ConfirmDelete", e.toString(), e);
			}

			break;

		case Negative:
			if (resultListener != null) {
				resultListener.onResult("ConfirmDelete", bType);
			}
			dialogManager.dismiss();
			break;
		}
	}

	@Override
	public int[] getButtonLabels() {
		return new int[] { R.string.delete, R.string.cancel };
	}

	@Override
	public int getLayoutId() {
		return R.layout.dialog_message;
	}

	@Override
	public String getDialogTag() {
		return "ConfirmDelete";
	}

	@Override
	public int getIconRes() {
		return R.drawable.delete;
	}

	@Override
	public int getTitleRes() {
		return R.string.confirm_delete_title;
	}

	@Override
	public void onJobEvent(JobId jobId, JobArgs args) {
		// Start the job progress dialog
		final JobProgressDialog jobProgress = JobProgressDialog
				.newInstance(jobId);
		// The progress dialog gets the inherited jobListener and is shown under this dialog's tag.
		jobProgress.setListener(jobListener);
		jobProgress.show(getActivity().getSupportFragmentManager(), getDialogTag());
		dialogManager.dismiss();
	}
}
