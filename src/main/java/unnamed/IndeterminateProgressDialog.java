/*
 * Shows a buttonless progress dialog with a caller-supplied title and closes it when a broadcast
 * says the job is done. newInstance stores the title in the arguments, and onViewCreated puts it
 * into textView1. A private receiver is registered in onResume and unregistered in onPause, so
 * broadcasts are handled only while the dialog is resumed.
 */
package unnamed;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.widget.WidgetIntents;

import unnamed.DialogManager.ButtonType;

public class IndeterminateProgressDialog extends AppDialogFragment {

	/**
	 * A single receiver instance is used for every register/unregister pair, because unregistering
	 * needs the same object that was registered.
	 */
	private final JobStatusReceiver receiver = new JobStatusReceiver();
	private static final String TITLE_KEY = "com.weltaza.astrq.TITLE_KEY";

	public IndeterminateProgressDialog() {
	}

	public static IndeterminateProgressDialog newInstance(String title) {
		Bundle args = new Bundle();
		args.putString(TITLE_KEY, title);
		IndeterminateProgressDialog f = new IndeterminateProgressDialog();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final Bundle args = getArguments();
		final TextView textView = (TextView) view.findViewById(R.id.textView1);
		textView.setText(args.getString(TITLE_KEY));
	}

	@Override
	public void onResume() {
		super.onResume();
		receiver.register();
	}

	@Override
	public void onPause() {
		super.onPause();
		receiver.unregister();
	}

	/**
	 * Listens on the application instance with the filter built by WidgetIntents. Only the
	 * job-status extra is inspected.
	 */
	private final class JobStatusReceiver extends Broadcaster {

		void register() {
			IntentFilter filter = WidgetIntents.createIntentFilter();
			registerReceiver(ASTRO.getInstance(), this, filter);
		}

		void unregister() {
			unregisterReceiver(ASTRO.getInstance(), this);
		}

		@Override
		protected void onBroadcast(ReceiverContext source, Intent intent) {
			Bundle bundle = intent.getExtras();
			// An intent with no extras at all is treated as the end of the work and closes the
			// dialog.
			if (bundle == null) {
				dialogManager.dismiss();
				return;
			}
			// If the status key is absent, or present but false, the dialog stays open. Only a
			// true value dismisses it.
			if (bundle.containsKey("com.metagao.astro.JOB_STATUS_KEY")) {
				boolean finished = bundle.getBoolean("com.metagao.astro.JOB_STATUS_KEY");
				if (finished) {
					dialogManager.dismiss();
				}
			}
		}
	}

	@Override
	public void onButtonClicked(ButtonType id) {
		super.onButtonClicked(id);
	}

	@Override
	public int[] getButtonLabels() {
		// No button labels are supplied, so closing normally comes from the receiver above.
		return new int[] {};
	}

	@Override
	public int getLayoutResId() {
		return R.layout.delete_progress_layout;
	}

	@Override
	public String getDialogTag() {
		return "IndeterminateSync";
	}

	@Override
	public int getIconResId() {
		return 0;
	}

	@Override
	public int getTitleResId() {
		return 0;
	}
}
