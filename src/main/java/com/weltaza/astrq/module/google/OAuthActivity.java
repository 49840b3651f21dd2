package com.weltaza.astrq.module.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The web sign-in used when Play services is missing. It needs an OAuth client of the app's own,
 * which the app doesn't hold, so it ends at once without an account (RESULT_CANCELED).
 */
public class OAuthActivity extends Activity {

    public static Intent createIntent(Context context) {
        return new Intent(context, OAuthActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
