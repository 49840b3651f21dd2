package com.weltaza.astrq.gui.onboarding;

import com.weltaza.astrq.R;

/**
 * The last page: all set, on to the main screen.
 */
public class OBAllSetFragment extends OnBoardingPage {
    public static OBAllSetFragment newInstance() {
        return new OBAllSetFragment();
    }

    @Override
    int getTextRes() {
        return R.string.on_boarding_all_set;
    }

    @Override
    int getButtonRes() {
        return R.string.on_boarding_done;
    }

    @Override
    void onButtonClicked() {
        getCallbacks().onNextClicked2();
    }
}
