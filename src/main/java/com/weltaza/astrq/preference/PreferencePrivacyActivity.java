package com.weltaza.astrq.preference;

import android.os.Bundle;

import com.lorsatia.tbird.sdk.c;
import com.weltaza.astrq.R;

import unnamed.BaseActivity;
import unnamed.ConsentServiceListener;
import unnamed.NavigationCallbacks;
import unnamed.StatusRecord;

/**
 * Privacy settings: the app consent and market data switches, shown with the engine's consent
 * record; each change is sent to the engine as ConsentActivity does.
 */
public class PreferencePrivacyActivity extends BaseActivity implements NavigationCallbacks,
        ConsentServiceListener.Callback {
    private final ConsentServiceListener consentListener = new ConsentServiceListener(this);
    private StatusRecord consentState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference_privacy);
    }

    @Override
    protected void onResume() {
        c.rS().rT().a(consentListener);
        super.onResume();
        c.rS().rT().rP();
    }

    @Override
    protected void onPause() {
        c.rS().rT().b(consentListener);
        super.onPause();
    }

    @Override
    public void onConsentChanged(StatusRecord consentState) {
        this.consentState = consentState;
        if (getSupportFragmentManager().findFragmentById(R.id.privacy_container) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.privacy_container, PrivacyFragment.newInstance(consentState))
                    .replace(R.id.explicit_privacy_container, ExplicitPrivacyFragment.newInstance(consentState))
                    .commit();
        }
    }

    @Override
    public void setNavVisible(boolean visible) {
        consentState.setAppConsent(visible ? 2 : 1);
    }

    @Override
    public void setBackVisible(boolean visible) {
        consentState.setIntelConsent(visible ? 2 : 1);
    }

    @Override
    public void onContinueClicked() {
        consentState.setConfirmed(true);
        consentListener.updateConsent(consentState);
    }

    @Override
    public void onCloseClicked() {
        finish();
    }

    @Override
    public StatusRecord getToolbar() {
        return consentState;
    }
}
