/*
 * Reports that a job could not create a folder and offers Retry or Cancel. newInstance stores the
 * exception and JobId as parcelables, and onCreate reads them back. onViewCreated shows a fixed
 * failure text plus the exception's text. Retry sends the job an ErrorJob that wraps the
 * exception, Cancel sends the job a cancel, and both then dismiss.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender;
import com.google.common.base.Preconditions;

import unnamed.DialogManager.ButtonType;

public class MkDirFailedDialog extends AppDialogFragment {

	private NamedUriException exception;
	private JobId jobId;

	public MkDirFailedDialog() {
	}

	public static MkDirFailedDialog newInstance(final JobId jobId,
			final NamedUriException exception) {
		Bundle args = new Bundle();
		args.putParcelable("com.weltaza.astrq.EXCEPTION", exception);
		args.putParcelable("com.weltaza.astrq.ID", jobId);
		MkDirFailedDialog f = new MkDirFailedDialog();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		// Throws NullPointerException when the dialog was not created through newInstance.
		Preconditions.checkNotNull(args);
		exception = args.getParcelable("com.weltaza.astrq.EXCEPTION");
		jobId = args.getParcelable("com.weltaza.astrq.ID");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final TextView tv = (TextView) view.findViewById(R.id.tv_message);
		// The fixed resource text and the exception text are joined with one space.
		tv.setText(getString(R.string.failed_to_create_folder) + " "
				+ exception.text);
	}

	private void retryMakeDirectory() {
		Logger.warn(this, "Retrying making directory ", exception.uri);
		// The wrapped exception goes back to the job identified by jobId, which decides how to
		// retry. The dialog closes right after sending.
		final ErrorJob command = new ErrorJob(exception);
		JobSender.sendCommand(getActivity(), jobId, command);
		dialogManager.dismiss();
	}

	@Override
	public void onButtonClicked(ButtonType id) {
		switch (id) {
		case Positive:
			retryMakeDirectory();
			break;
		case Negative:
			// The cancel goes to the job before the dialog closes, so the job does not keep
			// waiting on this prompt.
			JobSender.sendCancel(getActivity(), jobId);
			dialogManager.dismiss();
			break;
		default:
			super.onButtonClicked(id);
		}
	}

	@Override
	public int[] getButtonLabels() {
		return new int[] { R.string.retry, R.string.cancel };
	}

	@Override
	public int getIconResId() {
		return 0;
	}

	@Override
	public int getTitleResId() {
		return R.string.operation_failed;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_basic_message;
	}

	@Override
	public String getDialogTag() {
		return "MkDirFailed";
	}
}
