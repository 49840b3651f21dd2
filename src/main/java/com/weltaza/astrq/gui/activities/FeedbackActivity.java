/*
 * Hosts a feedback form once an identifier arrives through ServiceListener, optionally carrying an
 * error passed in the intent. onResume hands over the listener and issues the rN call until
 * feedbackSent is set. onPreferenceChanged with key "guid" then builds FeedbackFragment from that
 * value and the stored error. Back with pending input asks for confirmation, dialog results decide
 * whether to finish, onShow closes with a success toast, and onHide opens an error dialog.
 */
package com.weltaza.astrq.gui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.lorsatia.tbird.sdk.c;
import com.weltaza.astrq.R;

import java.util.Map;

import unnamed.WrappedException;
import unnamed.FeedbackConfirmDialog;
import unnamed.FeedbackErrorDialog;
import unnamed.ConfirmDialog;
import unnamed.AppDialogFragment;
import unnamed.FeedbackFragment;
import unnamed.StateListener;
import unnamed.HostActivity;
import unnamed.ServiceListener;
import unnamed.StatusRecord;

public class FeedbackActivity extends HostActivity implements StateListener,
    ServiceListener.Callback {

  /**
   * Set to true by onSearchStateChanged, so later resumes skip the rN call.
   */
  private boolean feedbackSent;
  private ServiceListener feedbackListener;
  private WrappedException errorInfo;
  private FeedbackFragment feedbackFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feedback);

    feedbackListener = new ServiceListener(this);
    setDrawerEnabled(false);

    Bundle extras = getIntent().getExtras();
    if (extras != null && extras.containsKey("extra.error")) {
      // Stays null when the key is absent, and the fragment receives it as is.
      errorInfo = extras.getParcelable("extra.error");
    }

    setupToolbar(R.string.title_feedback, true);
    feedbackSent = false;
  }

  @Override
  protected void onResume() {
    // Paired with the b call in onPause using the same listener.
    c.rS().rT().a(feedbackListener);
    super.onResume();
    if (!feedbackSent) {
      c.rS().rT().rN();
    }
  }

  @Override
  protected void onPause() {
    c.rS().rT().b(feedbackListener);
    super.onPause();
  }

  @Override
  public void onBackPressed() {
    // feedbackFragment stays null until the guid arrives, so a back press before then simply
    // leaves.
    if (feedbackFragment != null && feedbackFragment.hasUserInput()) {
      showConfirmationDialog();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // The toolbar up button behaves like the back key, including the confirmation check.
      case android.R.id.home:
        onBackPressed();
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onStatusUpdated(Map serviceStatus) {

  }

  @Override
  public void onConsentChanged(StatusRecord consentState) {

  }

  public void showConfirmationDialog() {
    // The tag lookup keeps a second dialog from stacking if back is pressed again while one is
    // open.
    if (getSupportFragmentManager().findFragmentByTag("ZendeskConfirmation") == null) {
      AppDialogFragment dialog = FeedbackConfirmDialog.newInstance();
      // This activity receives the result through onDialogResult under the "ZendeskConfirmation"
      // tag.
      dialog.setDialogListener(this);
      dialog.show(getSupportFragmentManager(), "ZendeskConfirmation");
    }
  }

  public void showErrorDialog(String errorMessage) {
    if (getSupportFragmentManager().findFragmentByTag("ZendeskError") == null) {
      FeedbackErrorDialog.newInstance(errorMessage)
          .show(getSupportFragmentManager(), "ZendeskError");
    }

  }

  @Override
  public void onShow() {
    Toast
        .makeText(FeedbackActivity.this, R.string.feedback_submit_success, Toast.LENGTH_LONG)
        .show();
    finish();
  }

  @Override
  public void onHide() {
    showErrorDialog(getString(R.string.feedback_submit_error));
  }

  @Override
  public void
  onDialogResult(String tag, ConfirmDialog.ButtonType type) {
    switch (tag) {
      case "ZendeskConfirmation":
        switch (type) {
          // Cancels the fragment's pending request before closing. Any other button keeps the user
          // on the form.
          case Positive:
            feedbackFragment.cancelRequests();
            finish();
            return;
          default:
            break;
        }
        break;
      case "ZendeskError":
        switch (type) {
          case Positive:
            finish();
            return;
          default:
            break;
        }
        break;
      default:
        break;
    }
  }

  @Override
  public void onSearchStateChanged(boolean searching) {
    // The flag is set before rM is called, so any later resume skips the rN call.
    feedbackSent = true;
    c.rS().rT().rM();
  }

  @Override
  public void onPreferenceChanged(final String key, final String value) {
    // Other keys are ignored. Each "guid" update replaces the fragment with a new one, which drops
    // any input in the old one.
    if ("guid".equals(key)) {
      feedbackFragment = FeedbackFragment.newInstance(value, errorInfo);
      getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, feedbackFragment)
          .commit();
    }
  }

}
