package com.weltaza.astrq.gui.onboarding;

import com.weltaza.astrq.PermissionUtil;
import com.weltaza.astrq.R;

/**
 * Asks for the storage permissions.
 */
public class OBRuntimePermissionsFragment extends OnBoardingPage {
    public static OBRuntimePermissionsFragment newInstance() {
        return new OBRuntimePermissionsFragment();
    }

    @Override
    int getTextRes() {
        return R.string.on_boarding_permissions;
    }

    @Override
    int getButtonRes() {
        return R.string.on_boarding_allow;
    }

    @Override
    void onButtonClicked() {
        getCallbacks().requestPermissions(PermissionUtil.REQUIRED_PERMISSIONS);
    }
}
