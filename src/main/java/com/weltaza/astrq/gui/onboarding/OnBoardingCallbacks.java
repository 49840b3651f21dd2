package com.weltaza.astrq.gui.onboarding;

import unnamed.AnalyticsEvent;

/**
 * What an on-boarding page asks of the activity that hosts it.
 */
public interface OnBoardingCallbacks {
    void onNextClicked2();

    void showUapPermission();

    void requestPermissions(String[] permissions);

    void logEvent(AnalyticsEvent event);
}
