package com.weltaza.astrq.gui.onboarding;

import android.os.Bundle;

import com.weltaza.astrq.R;

import unnamed.DialogListener;
import unnamed.UsagePermissionDialog;

/**
 * Asks for usage access. During on-boarding the host shows the explaining dialog; elsewhere (a
 * page placed in a layout, without arguments) the page shows it with the activity as listener.
 * Once inactive the button does nothing.
 */
public class OBUsageAccessPermissionFragment extends OnBoardingPage {
    private boolean active = true;

    public static OBUsageAccessPermissionFragment newInstance(boolean isOnboarding) {
        Bundle args = new Bundle();
        args.putBoolean("arg.is.onboarding", isOnboarding);
        OBUsageAccessPermissionFragment fragment = new OBUsageAccessPermissionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    int getTextRes() {
        return R.string.on_boarding_usage_access;
    }

    @Override
    int getButtonRes() {
        return R.string.continue_text;
    }

    @Override
    void onButtonClicked() {
        if (!active) {
            return;
        }
        if (getArguments() != null && getArguments().getBoolean("arg.is.onboarding")) {
            getCallbacks().showUapPermission();
        } else {
            UsagePermissionDialog dialog = UsagePermissionDialog.newInstance(false);
            dialog.setDialogListener((DialogListener) getActivity());
            dialog.show(getFragmentManager(), "UapPermission");
        }
    }
}
