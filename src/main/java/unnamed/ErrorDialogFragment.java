/*
 * Shows a single-button message dialog, which can be marked as an error (error icon) or as fatal
 * (the host activity finishes when the dialog is dismissed). The static show helpers post the work
 * through ASTRO.getInstance().post and build the fragment with newInstanceFull. The message and
 * flags travel in the arguments bundle. readArguments copies them into fields in onCreate, and
 * again in onViewStateRestored when there is no saved state; saved state can replace the two
 * flags.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.R;

import unnamed.DialogManager.ButtonType;

public class ErrorDialogFragment extends AppDialogFragment {

  private static final String MESSAGE_DIALOG_KEY = "message_dialog_key";
  private static final String IS_ERROR_KEY = "is_error_key";
  private static final String IS_FATAL_ERROR_KEY = "is_fatal_error_key";

  /**
   * Applied through setRetainInstance in onCreate, so setShouldRetainInstance only takes effect if
   * it is called before the fragment is created.
   */
  private boolean retainInstance;
  private boolean mIsError = false;
  private boolean fatalError = false;
  private String message = "";

  public static final void showMessage(final HostActivity hostActivity, final String message) {
    ASTRO.getInstance().post(new Runnable() {
      // Captured at posting time so a failure reports the caller's stack.
      final StackTraceElement[] callerStackTrace = Thread.currentThread().getStackTrace();

      @Override
      public void run() {
        ErrorDialogFragment dialog = newInstance(message);
        try {
          dialog.show(hostActivity.getSupportFragmentManager(), (String) null);
        } catch (IllegalStateException e) {
          Logger.error(this,
              "IllegalStateException.  Dialog could not be shown.  Message:", message);
          // The captured frames are wrapped in an anonymous Exception that becomes the cause; the
          // failure is logged first and then rethrown, so a dialog that cannot be shown still
          // surfaces as an exception.
          Exception ex = new Exception() {
            @Override
            public StackTraceElement[] getStackTrace() {
              return callerStackTrace;
            }
          };
          throw new IllegalStateException("Message: " + message, ex);
        }
      }
    });
  }

  public static final void showDeferred(final HostActivity hostActivity,
                                        final String message, final boolean isError,
                                        final boolean isFatalError) {
    ASTRO.getInstance().post(new Runnable() {
      @Override
      public void run() {
        // Showing stops once the host has saved its state, because committing a fragment after
        // that throws IllegalStateException; unlike showMessage, the message is then dropped
        // without any error.
        if (!hostActivity.isStateSaved()) {
          ErrorDialogFragment dialog = newInstanceFull(message, isError, isFatalError);
          dialog.show(hostActivity.getSupportFragmentManager(), (String) null);
        }
      }
    });
  }

  /**
   * newInstance and newErrorInstance set the flags they do not take to false.
   */
  public static ErrorDialogFragment newInstance(String message) {
    return newInstanceFull(message, false, false);
  }

  public static ErrorDialogFragment newErrorInstance(String message, boolean isError) {
    return newInstanceFull(message, isError, false);
  }

  public static ErrorDialogFragment newInstanceFull(String message, boolean isError,
                                                    boolean isFatal) {
    Bundle args = new Bundle();
    args.putString(MESSAGE_DIALOG_KEY, message);
    args.putBoolean(IS_ERROR_KEY, isError);
    args.putBoolean(IS_FATAL_ERROR_KEY, isFatal);
    ErrorDialogFragment frag = new ErrorDialogFragment();
    frag.setArguments(args);
    return frag;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setRetainInstance(retainInstance);
    readArguments(getArguments());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (mIsError) {
      dialogManager.setIcon(R.drawable.error_icon);
    }

    TextView messageView = view.findViewById(R.id.tv_message);
    messageView.setText(message);
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    // With no saved state the arguments are read again; with saved state, only the flags that are
    // present replace the fields, and the message keeps the value onCreate read from the
    // arguments.
    if (savedInstanceState == null) {
      readArguments(getArguments());
    } else {
      if (savedInstanceState.containsKey(IS_ERROR_KEY)) {
        mIsError = savedInstanceState.getBoolean(IS_ERROR_KEY);
      }
      if (savedInstanceState.containsKey(IS_FATAL_ERROR_KEY)) {
        fatalError = savedInstanceState.getBoolean(IS_FATAL_ERROR_KEY);
      }
    }
  }

  @Override
  public void onDialogButton(ButtonType type) {
    dialogManager.dismiss();
    // Any button dismisses the dialog, and a fatal one also finishes the activity that shows it.
    if (fatalError) {
      getActivity().finish();
    }
  }

  @Override
  public int[] getButtonLabels() {
    return new int[]{R.string.cancel};
  }

  /**
   * Each key is copied only when present, so a missing key leaves the field at its default: false,
   * false and the empty message.
   */
  private void readArguments(Bundle args) {
    if (args.containsKey(IS_ERROR_KEY)) {
      mIsError = args.getBoolean(IS_ERROR_KEY);
    }
    if (args.containsKey(IS_FATAL_ERROR_KEY)) {
      fatalError = args.getBoolean(IS_FATAL_ERROR_KEY);
    }
    if (args.containsKey(MESSAGE_DIALOG_KEY)) {
      message = args.getString(MESSAGE_DIALOG_KEY);
    }
  }

  public void setShouldRetainInstance(boolean retainInstance) {
    this.retainInstance = retainInstance;
  }

  @LayoutRes
  @Override
  public int getLayoutId() {
    return R.layout.dialog_basic_message;
  }

  @NonNull
  @Override
  public String getDialogTag() {
    return "GenericMessage";
  }

  @DrawableRes
  @Override
  public int getIconId() {
    return 0;
  }

  @StringRes
  @Override
  public int getTitleId() {
    return R.string.error;
  }

}
