/*
 * Screen for the basic privacy choice, with one opt-out switch that is on when the consent
 * record's app value is 1. Each toggle, while an activity listener is attached, hides or shows
 * navigation and tells the activity to continue. Turning the switch on also logs an opt-out event.
 * The consent record comes from the fragment arguments, and the listener is held only while the
 * fragment is resumed.
 */
package com.weltaza.astrq.preference;

import android.app.Activity;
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

public class PrivacyFragment extends Fragment {

    private static final String KEY_CONSENT_STATE = "arg.data.consent.state";

    private StatusRecord consentState;
    private NavigationCallbacks listener;

    /**
     * Arguments carry the consent record, so it is restored when the framework recreates the
     * fragment.
     */
    public static PrivacyFragment newInstance(StatusRecord statusRecord) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_CONSENT_STATE, statusRecord);

        PrivacyFragment fragment = new PrivacyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null && args.containsKey(KEY_CONSENT_STATE)) {
            // consentState is set only from these arguments and is read without a null check when
            // the view is built.
            consentState = args.getParcelable(KEY_CONSENT_STATE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.preference_privacy_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Switch optOutSwitch = (Switch) view.findViewById(R.id.opt_out_switch);
        // Initial state is set before the listener is attached, so it raises no callback.
        optOutSwitch.setChecked(consentState.getAppConsent() == 1);
        optOutSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While paused the listener is null, and a toggle then changes only the switch.
                if (listener != null) {
                    if (isChecked) {
                        Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_SETTINGS_PRIVACY_OPT_OUT);
                    }
                    // Navigation is hidden when opted out and shown again when the switch is
                    // turned off.
                    listener.setNavVisible(!isChecked);
                    listener.onContinueClicked();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        final Activity activity = getActivity();
        // Only an activity implementing NavigationCallbacks is attached; onPause clears it.
        if (activity instanceof NavigationCallbacks) {
            listener = (NavigationCallbacks) getActivity();
        }
    }

    @Override
    public void onPause() {
        listener = null;
        super.onPause();
    }
}
