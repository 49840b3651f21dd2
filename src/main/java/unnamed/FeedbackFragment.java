/*
 * Drives a feedback form whose email, category and message inputs each gate a shared submit
 * button, then files the entry as a Zendesk support request. Text watchers and the spinner
 * listener set three validity flags and show or hide check marks, and updateSubmitState enables
 * submit only when all three flags hold. Pressing submit sets an anonymous identity from the email
 * and runs SubmitTask. SubmitTask builds the request with buildRequest in onPreExecute and hands
 * it to the request provider in the background. The request callback hides the progress bar and
 * reports to the attached StateListener: onShow on success, onHide on failure.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.SafeZendeskCallback;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The view controller for the feedback form.
 */
public class FeedbackFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private static final String LOG_TAG = "FeedbackFragment";

    /**
     * Argument keys that newInstance writes and onCreate reads back.
     */
    private static final String EXTRA_GUID = "guid";

    private static final String EXTRA_ERROR = "extra.error";

    private AppCompatSpinner categorySpinner;

    private StateListener delegate;

    private ProgressBar progressBar;

    private SafeZendeskCallback<UploadResponse> uploadCallback;

    private SafeZendeskCallback<CreateRequest> requestCallback;

    private EditText emailField;

    private EditText messageField;

    private Button submitButton;

    private TextView emailHeader;

    private TextView messageHeader;

    private View emailCheck;

    private View messageCheck;

    private View categoryCheck;

    /**
     * Each flag below mirrors the state of one input and is read by updateSubmitState. Because the
     * instance is retained, the flags survive when the view is recreated.
     */
    private boolean emailValid = false;

    private boolean categorySelected = false;

    private boolean messageValid = false;

    private boolean submitting = false;

    /**
     * Computed once in onCreate and sent as the rooted tag.
     */
    private boolean rooted = false;

    private Animation showAnimation;

    private Animation hideAnimation;

    /**
     * Taken from the arguments and written into the did tag, so a null value yields did:null.
     */
    private String deviceId;

    /**
     * Set in onAttach from the telephony network operator string, trimmed.
     */
    private String carrier;

    private String[] categoryNames;

    private String[] categoryTags;

    /**
     * Tag for the chosen category, set by selectCategory. It stays null until a row past the hint
     * is picked, and submitting requires such a pick.
     */
    private String selectedTag;

    private String appName;

    /**
     * Optional error from the arguments. When present, buildRequest appends its stack trace to the
     * description.
     */
    private WrappedException error;

    /**
     * Puts the values in the argument Bundle, so the framework restores them with the fragment
     * instead of them being passed through a constructor.
     */
    public static FeedbackFragment newInstance(String did, WrappedException error) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_GUID, did);
        bundle.putParcelable(EXTRA_ERROR, error);

        FeedbackFragment f = new FeedbackFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two arrays are paired by index: categoryNames fills the spinner, and the same
        // position picks the entry in categoryTags.
        categoryNames = getResources().getStringArray(R.array.zendesk_category_names);
        categoryTags = getResources().getStringArray(R.array.zendesk_category_tags);
        // A retained instance keeps its fields, flags and callbacks across configuration changes.
        // onCreate does not run again then, but the view is rebuilt through onViewCreated.
        setRetainInstance(true);

        Bundle bundle = getArguments();
        // The error is read only when the guid key is present, and newInstance always writes that
        // key.
        if (bundle != null && bundle.containsKey(EXTRA_GUID)) {
            deviceId = bundle.getString(EXTRA_GUID);
            error = bundle.getParcelable(EXTRA_ERROR);
        }

        // Scales the check marks from zero to full size around their centre over 500 ms,
        // overshooting slightly. This one instance is shared by all three check views.
        showAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        showAnimation.setDuration(500);
        showAnimation.setInterpolator(new OvershootInterpolator());

        hideAnimation = new AlphaAnimation(1, 0);
        hideAnimation.setDuration(500);

        rooted = AppUtils.isRooted(getContext());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feedback, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emailField = (EditText) view.findViewById(R.id.feedback_email);
        messageField = (EditText) view.findViewById(R.id.feedback_message);

        progressBar = (ProgressBar) view.findViewById(com.zendesk.sdk.R.id.progress_circular);

        emailCheck = view.findViewById(R.id.img_email_check);
        categoryCheck = view.findViewById(R.id.img_category_check);
        messageCheck = view.findViewById(R.id.img_message_check);

        categorySpinner = (AppCompatSpinner) view.findViewById(R.id.feedback_selected_category);

        emailHeader = (TextView) view.findViewById(R.id.feedback_email_header);
        messageHeader = (TextView) view.findViewById(R.id.feedback_message_header);

        setupListeners();

        // Row 0 of categoryNames acts as a hint; the adapter greys it and disables it.
        FeedbackAdapter adapter = new FeedbackAdapter(getActivity(), Arrays.asList(categoryNames), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        categorySpinner.setAdapter(adapter);
        categorySpinner.setOnItemSelectedListener(this);
        // Hides the keyboard when the spinner is touched. Returning false leaves the event to the
        // spinner, so it still opens.
        categorySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager m = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE
                );
                m.hideSoftInputFromWindow(emailField.getWindowToken(), 0);
                return false;
            }
        });

        submitButton = (Button) view.findViewById(R.id.feedback_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });

        // Sets the button from the current flags, which may already be true after a retained
        // recreation.
        updateSubmitState();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the progress bar when the fragment pauses.
        setProgressVisible(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels and drops both callbacks when the fragment is destroyed.
        cancelRequests();
        if (requestCallback != null) {
            requestCallback = null;
        }
        if (uploadCallback != null) {
            uploadCallback = null;
        }
    }

    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        //this zero position is "select a category"
        if (position > 0) {
            selectCategory(position);
            categoryCheck.setVisibility(View.VISIBLE);
            categoryCheck.startAnimation(showAnimation);
            // Nothing here ever clears this flag. The hint row cannot be chosen again because the
            // adapter disables it.
            categorySelected = true;
            updateSubmitState();
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    private void setupListeners() {
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Shows the error header only when focus leaves an invalid email. Gaining focus,
                // or leaving with a valid email, restores the normal header.
                if (!hasFocus && !isEmailValid()) {
                    setHeaderText(emailHeader, getString(R.string.feedback_email_error), true);
                } else {
                    setHeaderText(emailHeader, getString(R.string.feedback_email), false);
                }
            }
        });

        emailField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Acts only when validity and the check's visibility disagree, so the animation
                // plays once per change and emailValid follows the check mark.
                if (isEmailValid() && emailCheck.getVisibility() != View.VISIBLE) {
                    emailCheck.setVisibility(View.VISIBLE);
                    emailCheck.startAnimation(showAnimation);
                    emailValid = true;
                } else if (!isEmailValid() && emailCheck.getVisibility() != View.GONE) {
                    emailCheck.setVisibility(View.GONE);
                    emailCheck.startAnimation(hideAnimation);
                    emailValid = false;
                }
                updateSubmitState();
            }

            @Override public void afterTextChanged(Editable s) {}
        });

        messageField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && messageField.getText().toString().trim().length() <= 0) {
                    setHeaderText(messageHeader, getString(R.string.feedback_message_error), true);
                } else {
                    setHeaderText(messageHeader, getString(R.string.feedback_message), false);
                }
            }
        });

        messageField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty: "  " trims to length 0, hides the check
                // and clears messageValid. This hide branch runs on every such edit, while the
                // show branch runs only when the check is not yet visible.
                if (messageField.getText().toString().trim().length() <= 0) {
                    messageCheck.setVisibility(View.GONE);
                    messageCheck.startAnimation(hideAnimation);
                    messageValid = false;
                } else if (messageCheck.getVisibility() != View.VISIBLE) {
                    messageCheck.setVisibility(View.VISIBLE);
                    messageCheck.startAnimation(showAnimation);
                    messageValid = true;
                }
                updateSubmitState();
            }

            @Override public void afterTextChanged(Editable s) {}
        });
    }

    private void selectCategory(int index) {
        // Handles having fewer tags than names: with five names and four tags, index 4 gives N/A
        // instead of an out-of-bounds read.
        if (index < categoryTags.length) {
            selectedTag = categoryTags[index];
        } else {
            selectedTag = "N/A";
        }
    }

    private boolean isEmailValid() {
        // Requires non-empty text and a true result from AppUtils.isEmptyMatch. Both must hold for
        // the check mark to appear.
        return emailField.getText().length() != 0 && AppUtils.isEmptyMatch(emailField.getText().toString());
    }

    private void setHeaderText(TextView textView, String text, boolean error) {
        textView.setText(text);
        // Error headers use the alert colour and normal headers use black_a30.
        textView.setTextColor(
                error ? ContextCompat.getColor(getContext(), R.color.alert) : ContextCompat.getColor(
                        getContext(),
                        R.color.black_a30
                )
        );
    }

    private void setProgressVisible(final boolean visible) {
        // Posts the change to the UI thread so callers need not be on it. When the fragment has no
        // activity, the change is skipped.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    private void updateSubmitState() {
        submitButton.setEnabled(categorySelected && emailValid && messageValid);
    }

    /**
     * Unlike updateSubmitState, this ignores the flags. submitFeedback uses it to lock the button,
     * and the error callback uses it to unlock it.
     */
    private void setSubmitEnabled(boolean enabled) {
        submitButton.setEnabled(enabled);
    }

    public boolean hasUserInput() {
        // Any typed email counts, even an invalid one, while the message counts only when it has
        // non-blank text.
        return (categorySelected || emailField.getText().length() > 0 || messageValid);
    }

    /**
     * Submits the entered information to the Zendesk network.
     */
    private void submitFeedback() {
        // Locks the button first so a second tap cannot start another request. It is unlocked
        // again only on error.
        setSubmitEnabled(false);
        setProgressVisible(true);

        //create an anonymous identity from the entered email
        String email = emailField.getText().toString();
        Identity identity = new AnonymousIdentity.Builder()
                .withEmailIdentifier(email)
                .build();
        // The identity is set on the shared config before SubmitTask asks that config for a
        // provider.
        ZendeskConfig.INSTANCE.setIdentity(identity);

        // Success calls onShow and failure calls onHide on the delegate set in onAttach.
        new SubmitTask(new FeedbackListener() {
            @Override
            public void onSubmitSuccess() {
                delegate.onShow();
            }

            @Override
            public void onSubmitFailure() {
                delegate.onHide();
            }
        }).execute();
    }

    /**
     * Only callbacks still referenced can be cancelled. onDestroy clears both fields.
     */
    public void cancelRequests() {
        cancelCallback(requestCallback);
        cancelCallback(uploadCallback);
    }

    /**
     * Null callbacks are skipped, so calling this after onDestroy has cleared the fields does
     * nothing.
     */
    private void cancelCallback(SafeZendeskCallback callback) {
        if (callback != null) {
            callback.cancel();
        }
    }

    private CreateRequest buildRequest(UploadResponse uploadResponse) {
        // Holds at most one attachment token, taken from uploadResponse. SubmitTask passes null,
        // so the list stays empty.
        List<String> attachments = new ArrayList<>();
        if (uploadResponse != null) {
            attachments.add(uploadResponse.getToken());
        }

        // Tags are key:value strings. Spaces are stripped from the model, so a model "AB 12"
        // becomes "model:AB12", and the country comes from the current locale.
        List<String> tags = new ArrayList<>();
        tags.add("app-name:astro-android");
        tags.add("app-version:7.0.0");
        tags.add("os-version:" + Build.VERSION.RELEASE);
        tags.add("model:" + Build.MODEL.replace(" ", ""));
        tags.add("did:" + deviceId);
        tags.add("subject:" + selectedTag);
        tags.add("platform:Android");
        tags.add("carrier:" + carrier);
        tags.add("rooted:" + Boolean.toString(rooted));
        tags.add("country:" + getResources().getConfiguration().locale.getCountry());


        CreateRequest request = new CreateRequest();
        // With an error, the description is the message, a newline, an ERROR LOG header, one stack
        // frame per line, and then the error message. For example, "App froze" with two frames
        // gives "App froze\nERROR LOG:\n<frame1>\n<frame2>\n<message>".
        if (error != null) {
            StringBuilder sb = new StringBuilder(messageField.getText().toString());
            sb.append("\n");
            sb.append("ERROR LOG:\n");
            for (StackTraceElement element : error.getStackTrace()) {
                sb.append(element.toString());
                sb.append("\n");
            }
            sb.append(error.getMessage());
            request.setDescription(sb.toString());
        } else {
            request.setDescription(messageField.getText().toString());
        }
        request.setEmail(emailField.getText().toString());
        // The subject is the app name set in onAttach, not the chosen category; the category
        // travels only as a tag.
        request.setSubject(appName);
        request.setTags(tags);
        request.setAttachments(attachments);
        return request;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast runs first, so if the host does not implement StateListener, carrier and
        // appName also stay null. They then appear as carrier:null and a null subject.
        try {
            delegate = (StateListener) context;
            carrier = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator().trim();
            appName = getString(com.zendesk.sdk.R.string.app_name);
        } catch (ClassCastException e) {
            Log.w(LOG_TAG, "Activity must implement IAbstractBaseDialogDelegate!");
        }
    }

    /**
     * Lets SubmitTask report the outcome without knowing about the delegate.
     */
    public interface FeedbackListener {

        public void onSubmitSuccess();

        public void onSubmitFailure();
    }


    /**
     * The request and its callback are built on the main thread; the background work only hands
     * them to the provider. The result arrives later through requestCallback and is relayed to the
     * listener: onShow on success, onHide on failure.
     */
    private class SubmitTask extends AsyncTask<Void, Void, Void> {

        private FeedbackListener listener;

        /**
         * provider, request and callback are set in onPreExecute on the main thread and read in
         * doInBackground. AsyncTask makes those writes visible to the worker thread.
         */
        private RequestProvider provider;

        private CreateRequest request;

        private SafeZendeskCallback<CreateRequest> callback;

        protected SubmitTask(FeedbackListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            // Builds everything here with no upload, so buildRequest reads views and resources on
            // the main thread.
            sendRequest(null);
        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Only starts the call: the result comes back through callback, and the task itself
            // returns nothing.
            provider.createRequest(request, callback);
            return null;
        }

        private void sendRequest(UploadResponse uploadResponse) {
            provider = ZendeskConfig.INSTANCE.provider().requestProvider();
            request = buildRequest(uploadResponse);

            // Also stored in the fragment field, so cancelRequests and onDestroy can reach it
            // after the task has finished.
            requestCallback = new SafeZendeskCallback<>(new ZendeskCallback<CreateRequest>() {
                @Override
                public void onSuccess(CreateRequest result) {
                    Logger.info(LOG_TAG, "Zendesk ticket sent successfully");
                    setProgressVisible(false);
                    listener.onSubmitSuccess();
                }

                @Override
                public void onError(ErrorResponse error) {
                    Logger.error(LOG_TAG, "Zendesk ticket submission failed: " + error.getResponseBody());
                    setProgressVisible(false);
                    // Only the error path re-enables submit, so the user can retry. On success the
                    // button stays disabled.
                    setSubmitEnabled(true);
                    listener.onSubmitFailure();
                }
            });
            callback = requestCallback;
        }
    }

    private class FeedbackAdapter extends ArrayAdapter<String> {

        FeedbackAdapter(Context context, List<String> objects, int layout) {
            super(context, layout, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The colour is set in both branches because convertView may be a recycled row that
            // was grey before.
            View view = super.getDropDownView(position, convertView, parent);
            TextView tv = (TextView) view;
            if (position == 0) {
                // Set the greyed out text-colour for the first, 'hint' item.
                tv.setTextColor(Color.GRAY);
            } else {
                tv.setTextColor(Color.BLACK);
            }
            return view;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling row 0 keeps the hint from being chosen in the dropdown.
            return position != 0;
        }
    }
}
