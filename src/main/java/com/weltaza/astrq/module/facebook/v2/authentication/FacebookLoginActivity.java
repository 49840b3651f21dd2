/*
 * Hosts a FacebookLoginFragment with no exception or job attached. The fragment is added only on
 * first creation, because a recreated activity already has it back, and the fragment finishes this
 * activity when it detaches.
 */
package com.weltaza.astrq.module.facebook.v2.authentication;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import unnamed.HostActivity;

public class FacebookLoginActivity extends HostActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FacebookLoginFragment facebookLoginFragment = FacebookLoginFragment.newInstance(null, null);
            fragmentManager.beginTransaction().add(facebookLoginFragment, "com.weltaza.astrq.facebook.AUTH").commit();
        }
    }
}
