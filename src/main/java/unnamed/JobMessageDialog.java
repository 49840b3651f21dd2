/*
 * Shows a message about a job with a single OK button. Pressing it reports "JobMessage" to the
 * listener, sends a cancel for the job and dismisses. newInstance packs the title resource,
 * message and JobId into the arguments, and onCreate reads them back. onViewCreated finds the
 * message view and onViewStateRestored fills it, so the text is set only after the view exists.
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

public class JobMessageDialog extends AppDialogFragment {
	/**
	 * Static, so one value is shared by every instance. newInstance and onCreate both overwrite
	 * it, and getTitleResId returns whichever write came last.
	 */
	private static int titleResId;
	private TextView messageView;
	private JobId jobId;
	private String message;

	public JobMessageDialog() {
	}

	public static JobMessageDialog newInstance(final JobId id, int title,
			String msg) {
		final JobMessageDialog f = new JobMessageDialog();
		Bundle args = new Bundle();
		args.putInt("com.weltaza.astrq.TITLE", title);
		args.putString("com.weltaza.astrq.MSG", msg);
		args.putParcelable("com.weltaza.astrq.JOBID", id);
		f.setArguments(args);
		titleResId = title;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		// Throws NullPointerException when the dialog was not created through newInstance.
		Preconditions.checkNotNull(args);
		titleResId = args.getInt("com.weltaza.astrq.TITLE");
		message = args.getString("com.weltaza.astrq.MSG");
		jobId = args.getParcelable("com.weltaza.astrq.JOBID");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		messageView = (TextView) view.findViewById(R.id.tv_message);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		messageView.setText(message);
	}

	/**
	 * Replaces the id read from the arguments. The OK button cancels whichever id is current.
	 */
	public void setJobId(JobId jobId) {
		this.jobId = jobId;
	}

	@Override
	public void onButtonClicked(ButtonType id) {
		switch (id) {
		case Positive:
			if (resultListener != null) {
				resultListener.onDialogResult("JobMessage", id);
			}
			// The cancel is sent after the listener is told, even when no listener is set.
			JobSender.sendCancel(getActivity(), jobId);
			dialogManager.dismiss();
			break;
		default:
			super.onButtonClicked(id);
		}
	}

	@Override
	public int[] getButtonLabels() {
		return new int[] { R.string.ok };
	}

	@Override
	public int getIconResId() {
		return 0;
	}

	@Override
	public int getTitleResId() {
		return titleResId;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_basic_message;
	}

	@Override
	public String getDialogTag() {
		return "JobMessage";
	}
}
