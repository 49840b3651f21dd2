/*
 * Settles a name conflict in a running job by offering Rename, Cancel or Skip. The arguments carry
 * the JobId and a SearchQuery describing the conflict, and onCreate reads them back. onViewCreated
 * builds a two-line message from the conflict's name and terms, and disables the neutral Skip
 * button when the conflict's recursive flag is false. Rename hands over to a
 * RenameJobCommandDialog, Skip sends a SkipCommand, and Cancel cancels the job.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender;
import com.google.common.base.Preconditions;

import java.text.MessageFormat;

import unnamed.DialogManager.ButtonType;

public class NameConflictDialog2 extends AppDialogFragment {

	private SearchQuery conflict;
	private JobId jobId;

	public NameConflictDialog2() {
		super();
	}

	public static NameConflictDialog2 newInstance(final JobId jobId,
			final SearchQuery exception) {
		final Bundle args = new Bundle();
		args.putParcelable("com.weltaza.astrq.ID", jobId);
		args.putParcelable("com.weltaza.astrq.EXCEPTION", exception);
		NameConflictDialog2 f = new NameConflictDialog2();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		// Throws NullPointerException when the dialog was not created through newInstance.
		Preconditions.checkNotNull(args);
		jobId = args.getParcelable("com.weltaza.astrq.ID");
		conflict = args.getParcelable("com.weltaza.astrq.EXCEPTION");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final TextView tv = (TextView) view.findViewById(R.id.tv_message);
		// The result is two lines: the conflict label followed by the name, then the
		// invalid-characters label followed by the joined terms.
		String dialogText = MessageFormat.format("{0}{1}\n{2}{3}",
				getActivity().getString(R.string.conflict_with), conflict.name,
				getActivity().getString(R.string.invalid_characters),
				conflict.joinTerms());
		tv.setText(dialogText);

		// Skip is only offered when the conflict allows it
		if (!conflict.recursive) {
			dialogManager.setButtonEnabled(ButtonType.Neutral, false);
		}
	}

	private void skipConflict() {
		// The skip goes to the job with the same id, and the dialog closes without waiting for a
		// reply.
		JobSender.sendCommand(getActivity(), jobId, new SkipCommand());
		dialogManager.dismiss();
	}

	private void renameConflict() {
		RenameJobCommandDialog f = RenameJobCommandDialog.newInstance(jobId,
				conflict.name, conflict.uri);
		// The rename dialog is shown in the same fragment manager under this dialog's tag, before
		// this one is dismissed.
		f.show(getFragmentManager(), getTag());
		dialogManager.dismiss();
	}

	@Override
	public void onButtonClicked(ButtonType id) {
		switch (id) {
		case Positive:
			renameConflict();
			break;
		case Negative:
			JobSender.sendCancel(getActivity(), jobId);
			dialogManager.dismiss();
			break;
		case Neutral:
			skipConflict();
			break;
		default:
			super.onButtonClicked(id);
		}
	}

	@Override
	public int[] getButtonLabels() {
		return new int[] { R.string.rename, R.string.cancel, R.string.skip };
	}

	@Override
	public int getIconResId() {
		return 0;
	}

	@Override
	public int getTitleResId() {
		return R.string.name_conflict;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_basic_message;
	}

	@Override
	public String getDialogTag() {
		return "NameConflict";
	}
}
