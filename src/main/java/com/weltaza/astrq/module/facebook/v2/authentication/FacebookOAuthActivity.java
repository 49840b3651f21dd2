/*
 * Opens the Facebook permission screen. createIntent puts the requested permissions and a
 * rerequest flag into the intent, and createFragment reads them back to build a
 * FacebookPermissionsFragment, with rerequest false when that extra is missing.
 */
package com.weltaza.astrq.module.facebook.v2.authentication;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.AuthActivity;
import unnamed.AuthFragment;

public class FacebookOAuthActivity extends AuthActivity {
    public static Intent createIntent(Context context, Collection<String> permissions, boolean rerequest) {
        Intent intent = new Intent(context, FacebookOAuthActivity.class);
        intent.putStringArrayListExtra("com.weltaza.astrq.facebook.PERMISSIONS", new ArrayList<String>(permissions));
        intent.putExtra("com.weltaza.astrq.facebook.REREQUEST", rerequest);
        return intent;
    }

    @Override
    public AuthFragment createFragment() {
        return new FacebookPermissionsFragment(getIntent().getStringArrayListExtra("com.weltaza.astrq.facebook.PERMISSIONS"),
                getIntent().getBooleanExtra("com.weltaza.astrq.facebook.REREQUEST", false));
    }
}
