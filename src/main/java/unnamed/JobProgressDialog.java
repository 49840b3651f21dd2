/*
 * Shows live progress of a background job from loader results, which arrive as Android Messages
 * and are decoded into job events. The factories store the JobId plus an optional title and
 * message in the arguments. getIdKey returns the key under which that id is stored. On first
 * display, onViewStateRestored applies the title and message and leaves one indeterminate bar.
 * Progress events then switch it to real values. Finished or cancelled events end the dialog, and
 * a finished job's result goes to the optional listener first.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.weltaza.astrq.R;
import com.weltaza.astrq.jobs.JobEventType;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobResult;
import com.weltaza.astrq.jobs.JobSender;
import com.weltaza.astrq.jobs.ProgressInfo;
import com.weltaza.astrq.tools.app_manager.JobResultListener;

import unnamed.DialogManager.ButtonType;

public class JobProgressDialog extends LoaderDialogFragment {

	private TextView messageView;
	private TextView progressOneView;
	private TextView progressTwoView;
	private ProgressBar progressOneBar;
	private ProgressBar progressTwoBar;
	private JobResultListener listener;

	public JobProgressDialog() {
	}

	public static JobProgressDialog newInstance(final JobId jobId) {
		return newInstanceWithTitle(jobId, null);
	}

	public static JobProgressDialog newInstanceWithTitle(
			final JobId jobId, String title) {
		// A null title and message skip the title change and hide the message view on first
		// display.
		return newInstanceWithTitleAndMessage(jobId, title, null);
	}

	public static JobProgressDialog newInstanceWithTitleAndMessage(
			final JobId jobId, String title, String message) {
		final Bundle args = new Bundle();
		args.putParcelable("com.weltaza.astrq.id", jobId);
		args.putString("com.weltaza.astrq.title", title);
		args.putString("com.weltaza.astrq.message", message);
		JobProgressDialog f = new JobProgressDialog();
		f.setArguments(args);
		return f;
	}

	/**
	 * Told the job's result when it finishes.
	 */
	public void setListener(JobResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		messageView = (TextView) view.findViewById(R.id.tv_message);
		progressOneView = (TextView) view.findViewById(R.id.tv_progress_one);
		progressTwoView = (TextView) view.findViewById(R.id.tv_progress_two);
		progressOneBar = (ProgressBar) view.findViewById(R.id.pb_progress_one);
		progressTwoBar = (ProgressBar) view.findViewById(R.id.pb_progress_two);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
		Logger.debug("JobProgress", "onViewStateRestored savedInstance:",
				savedInstanceState);
		// Runs only on first creation. After recreation the arguments are not applied again, so
		// the initial title and indeterminate bar do not replace what was shown before.
		if (savedInstanceState == null) {
			final Bundle args = getArguments();
			String title = args.getString("com.weltaza.astrq.title");
			String message = args.getString("com.weltaza.astrq.message");
			if (!Strings.isNullOrEmpty(title)) {
				Logger.debug(this, "onViewStateRestored  setting title to ",
						title);
				dialogManager.setTitle(title);
			}
			if (Strings.isNullOrEmpty(message)) {
				messageView.setVisibility(View.GONE);
			} else {
				messageView.setVisibility(View.VISIBLE);
				messageView.setText(message);
			}
			// We don't know how big the job is yet
			progressOneView.setVisibility(View.GONE);
			progressTwoView.setVisibility(View.GONE);
			progressTwoBar.setVisibility(View.GONE);
			progressOneBar.setIndeterminate(true);
		}
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The loader must deliver Message objects; anything else fails this cast.
		handleLoaderMessage(loader, (Message) data);
	}

	public void handleLoaderMessage(
			Loader<Message> loader, Message msg) {
		Logger.trace(this, "onLoadFinishedSuccess", "msg: ", msg);
		JobEventType type = JobEventType.fromMessage(msg);

		switch (type) {
		case JOB_FINISHED:
			if (listener != null) {
				// The event data is optional, and orNull passes null to the listener when the
				// finished job carried no result.
				listener.onJobResult((JobResult) ((JobEventType.JobEvent) msg.obj).data.orNull());
			}
			// falls through: a finished job ends the dialog as a cancelled one does
		case JOB_CANCELED:
			onJobEnded(type);
			// Allows dismissal even after the host's state has been saved, which a loader callback
			// can arrive after.
			dialogManager.dismissAllowingStateLoss();
			break;
		case JOB_PROGRESS:
			ProgressInfo progress = (ProgressInfo) ((JobEventType.JobEvent) msg.obj).data
					.get();
			updateProgress(progress);
			break;
		default:
			break;
		}
	}

	@Override
	protected String getIdKey() {
		return "com.weltaza.astrq.id";
	}

	@Override
	public void onButtonClicked(ButtonType id) {
		switch (id) {
		case Positive:
			dialogManager.dismiss();
			break;
		case Negative:
			Logger.info(this, "Canceling job");
			// Only sends the cancel; the dialog stays open until a later cancelled or finished
			// event dismisses it.
			JobSender.sendCancel(getActivity(), jobId);
			break;
		// Any other button id is ignored here and is not passed to the superclass.
		default:
		}
	}

	@Override
	public int[] getButtonLabels() {
		return new int[] { R.string.background, R.string.cancel };
	}

	public void updateProgress(ProgressInfo progress) {
		dialogManager.setTitle(progress.title);
		// The progress total is passed to the dialog manager on every update, along with the
		// title.
		dialogManager.setValue(progress.total);

		if (Strings.isNullOrEmpty(progress.message)) {
			// INVISIBLE keeps the text's space in the layout, so the bars don't shift when a
			// message comes and goes.
			progressOneView.setVisibility(View.INVISIBLE);
		} else {
			progressOneView.setVisibility(View.VISIBLE);
			progressOneView.setText(progress.message);
		}

		// A negative primaryProgress hides the first bar; otherwise it leaves the indeterminate mode set on
		// first display.
		if (progress.primaryProgress >= 0) {
			progressOneBar.setProgress(progress.primaryProgress);
			progressOneBar.setIndeterminate(false);
		} else {
			progressOneBar.setVisibility(View.GONE);
		}

		// A negative value leaves the second bar untouched. For example, -1 on every update keeps
		// it GONE as set on first display.
		if (progress.secondaryProgress >= 0) {
			if (Strings.isNullOrEmpty(progress.unit)) {
				progressTwoView.setVisibility(View.INVISIBLE);
			} else {
				progressTwoView.setVisibility(View.VISIBLE);
				progressTwoView.setText(progress.unit);
			}
			progressTwoBar.setVisibility(View.VISIBLE);
			progressTwoBar.setProgress(progress.secondaryProgress);
		}
	}

	@Override
	public int getIconResId() {
		return 0;
	}

	@Override
	public int getTitleResId() {
		return 0;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_progress;
	}

	@Override
	public String getDialogTag() {
		return "JobProgress";
	}
}
