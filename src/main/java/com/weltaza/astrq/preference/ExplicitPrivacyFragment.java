/*
 * Screen for the explicit privacy choice. It shows links to the privacy policy and terms and a
 * switch for market-data collection, which is on when the consent record's intel value is 2.
 * Turning the switch on tells the hosting activity to continue with back visible. Turning it off
 * first asks for confirmation: confirming logs an opt-out and continues with back hidden, and
 * cancelling turns the switch back on. The activity callback is held only between onResume and
 * onPause, so choices made outside that window do not reach it.
 */
package com.weltaza.astrq.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.weltaza.astrq.R;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.NavigationCallbacks;
import unnamed.StatusRecord;

public class ExplicitPrivacyFragment extends Fragment {

    private static final String KEY_CONSENT_STATE = "arg.data.consent.state";

    private Switch marketDataSwitch;
    private StatusRecord consentState;
    private NavigationCallbacks listener;
    private AlertDialog optOutDialog;

    /**
     * The consent record is passed through the fragment arguments, which the framework keeps when
     * it recreates the fragment.
     */
    public static ExplicitPrivacyFragment newInstance(StatusRecord statusRecord) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_CONSENT_STATE, statusRecord);

        ExplicitPrivacyFragment fragment = new ExplicitPrivacyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null && args.containsKey(KEY_CONSENT_STATE)) {
            // newInstance is the only path that sets consentState. onViewCreated reads it without
            // a null check, so the arguments must carry the record.
            consentState = args.getParcelable(KEY_CONSENT_STATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preference_privacy_explicit_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.privacy_policy_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("http://www.vendor.example/privacy-policy-eu/");
            }
        });

        view.findViewById(R.id.terms_of_use_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("http://www.vendor.example/terms-of-service-eu/");
            }
        });

        marketDataSwitch = (Switch) view.findViewById(R.id.market_data_opt_out_switch);

        // The initial state is set before the listener is attached, so it does not trigger a
        // callback.
        marketDataSwitch.setChecked(consentState.getIntelConsent() == 2);
        marketDataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    // Switching off does not continue directly; the dialog decides.
                    confirmOptOut();
                } else {
                    // listener is null while paused, and then the toggle has no effect beyond the
                    // switch state.
                    if (listener != null) {
                        listener.setBackVisible(isChecked);
                        listener.onContinueClicked();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        final Activity activity = getActivity();
        // Only an activity that implements NavigationCallbacks receives the callbacks.
        if (activity instanceof NavigationCallbacks) {
            listener = (NavigationCallbacks) getActivity();
        }
    }

    @Override
    public void onPause() {
        listener = null;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps a dialog from outliving the view it belongs to.
        if (optOutDialog != null) {
            optOutDialog.dismiss();
            optOutDialog = null;
        }
        super.onDestroyView();
    }

    private void openUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    // Asks the user to confirm stopping the collection of market data.
    private void confirmOptOut() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.Consent_Stop_Collection_Title);
        builder.setMessage(R.string.Consent_Stop_Collection_Body);

        builder.setPositiveButton(R.string.Consent_Stop_Collection_Stop, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // With no listener attached, confirming does nothing and the switch stays off.
                if (listener != null) {
                    Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_SETTINGS_PRIVACY_OPT_OUT);
                    listener.setBackVisible(false);
                    listener.onContinueClicked();
                }
            }
        });
        builder.setNegativeButton(R.string.Consent_Stop_Collection_Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Re-checking fires the switch listener with isChecked true. With a listener
                // attached, that continues with back visible. The cancel below then calls the
                // cancel listener, whose setChecked(true) causes no further change event.
                marketDataSwitch.setChecked(true);
                dialog.cancel();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Back or an outside tap cancels the dialog and also restores the switch.
                marketDataSwitch.setChecked(true);
            }
        });

        AlertDialog dialog = builder.create();
        optOutDialog = dialog;
        dialog.show();
    }
}
