package com.weltaza.astrq.module.facebook.v2.authentication;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.R;

import java.util.ArrayList;

import facebook4j.Facebook;
import facebook4j.FacebookException;
import facebook4j.FacebookFactory;
import facebook4j.Reading;
import facebook4j.User;
import facebook4j.conf.ConfigurationBuilder;
import unnamed.AuthFragment;
import unnamed.Logger;
import unnamed.OAuthToken;

/**
 * Signs in to Facebook: the login dialog opens in the browser and answers the app's redirect
 * address with a token (in the address' fragment); the user's id, name, age range and gender are
 * then read from the Graph API and the credentials stored. The dialog and the Graph API are where the
 * facebook_dialog_url and facebook_graph_url settings say (this machine); preferences of those names
 * may point them elsewhere.
 */
public class FacebookPermissionsFragment extends AuthFragment {
    public static final String PREF_DIALOG_URL = "facebook_dialog_url", PREF_GRAPH_URL = "facebook_graph_url";

    public FacebookPermissionsFragment() {
    }

    public FacebookPermissionsFragment(ArrayList<String> permissions, boolean rerequest) {
        Bundle args = new Bundle();
        args.putStringArrayList("permissions", permissions);
        args.putBoolean("rerequest", rerequest);
        setArguments(args);
    }

    private static SharedPreferences settings() {
        return PreferenceManager.getDefaultSharedPreferences(ASTRO.getInstance());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Uri.Builder dialog = Uri.parse(settings().getString(PREF_DIALOG_URL, getString(R.string.facebook_dialog_url))).buildUpon()
                    .appendQueryParameter("client_id", getString(R.string.facebook_app_id))
                    .appendQueryParameter("redirect_uri", "fb" + getString(R.string.facebook_app_id) + "://authorize")
                    .appendQueryParameter("response_type", "token")
                    .appendQueryParameter("scope", TextUtils.join(",", getArguments().getStringArrayList("permissions")));
            if (getArguments().getBoolean("rerequest")) {
                dialog.appendQueryParameter("auth_type", "rerequest");
            }
            startActivity(new Intent(Intent.ACTION_VIEW, dialog.build()));
        }
    }

    @Override
    public void onRedirect(Uri answer) {
        Uri fields = Uri.parse("?" + answer.getEncodedFragment());
        final String token = fields.getQueryParameter("access_token");
        if (token == null) {
            Logger.warn(this, "Facebook sign-in refused: ", answer.getQueryParameter("error"));
            cancelSignIn();
            return;
        }
        String expiresIn = fields.getQueryParameter("expires_in");
        // Facebook answers 0 for a token that does not expire.
        final OAuthToken oauthToken = new OAuthToken(token, TextUtils.isEmpty(expiresIn) || "0".equals(expiresIn)
                ? null : System.currentTimeMillis() + 1000 * Long.parseLong(expiresIn));
        final Facebook facebook = new FacebookFactory(new ConfigurationBuilder()
                .setRestBaseURL(settings().getString(PREF_GRAPH_URL, getString(R.string.facebook_graph_url)))
                .setOAuthAppId(getString(R.string.facebook_app_id)).setOAuthAppSecret("")
                .setAppSecretProofEnabled(false).build())
                .getInstance(FacebookCredentials.toAccessToken(oauthToken));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final User me = facebook.getMe(new Reading().fields("id", "name", "age_range", "gender"));
                    new FacebookCredentials(me.getId(), oauthToken).save();
                    ASTRO.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                finishSignIn(me.getId(), me.getName(),
                                        me.getAgeRange() == null ? null : String.valueOf(me.getAgeRange().getMin()), me.getGender());
                            }
                        }
                    });
                } catch (FacebookException e) {
                    Logger.error(FacebookPermissionsFragment.this, "Facebook user not read", e);
                    ASTRO.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                cancelSignIn();
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
