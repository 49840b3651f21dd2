package com.weltaza.astrq.module.facebook.v2.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.FacebookServerStandIn;
import unnamed.CloudLogoutDialog;
import unnamed.CredentialsCorruptException;
import unnamed.DialogListener;
import unnamed.OAuthToken;
import unnamed.SecureStore;

@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest {
    private FacebookServerStandIn server;

    @Before
    public void startServer() throws Exception {
        server = startServerStandIn();
    }

    /** The stand-in, with the app's settings pointed at it. */
    static FacebookServerStandIn startServerStandIn() throws Exception {
        FacebookServerStandIn server = new FacebookServerStandIn(0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(FacebookPermissionsFragment.PREF_DIALOG_URL, "http://127.0.0.1:" + server.getPort() + "/dialog/oauth")
                .putString(FacebookPermissionsFragment.PREF_GRAPH_URL, "http://127.0.0.1:" + server.getPort() + "/").commit();
        return server;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static Uri lastDialog;

    /** Runs the sign-in activity: the browser's part is fetching the dialog and handing its redirect back. */
    static ShadowActivity signIn(Intent intent) throws Exception {
        ActivityController<FacebookOAuthActivity> controller = Robolectric.buildActivity(FacebookOAuthActivity.class, intent).setup();
        ShadowActivity activity = shadowOf(controller.get());
        Intent browser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        lastDialog = browser.getData();
        HttpURLConnection dialog = (HttpURLConnection) new URL(lastDialog.toString()).openConnection();
        dialog.setInstanceFollowRedirects(false);
        assertEquals(302, dialog.getResponseCode());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(dialog.getHeaderField("Location"))));
        for (long end = System.currentTimeMillis() + 10000; !controller.get().isFinishing(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("sign-in did not finish");
        }
        return activity;
    }

    private static ShadowActivity signIn(String permission) throws Exception {
        ShadowActivity activity = signIn(FacebookOAuthActivity.createIntent(RuntimeEnvironment.getApplication(),
                Arrays.asList(permission), true));
        assertEquals(permission, lastDialog.getQueryParameter("scope"));
        assertEquals("rerequest", lastDialog.getQueryParameter("auth_type"));
        return activity;
    }

    @Test
    public void signInStoresTheCredentialsAndAnswersTheUser() throws Exception {
        ShadowActivity activity = signIn("user_photos");
        assertEquals(Activity.RESULT_OK, activity.getResultCode());
        Intent user = activity.getResultIntent();
        assertEquals(FacebookServerStandIn.USER_ID, user.getStringExtra("com.weltaza.USER"));
        assertEquals(FacebookServerStandIn.USER_NAME, user.getStringExtra("com.weltaza.NAME"));
        assertEquals("21", user.getStringExtra("com.weltaza.AGE"));
        assertEquals("female", user.getStringExtra("com.weltaza.GENDER"));

        FacebookCredentials credentials = FacebookCredentials.load().get();
        assertEquals(FacebookServerStandIn.USER_ID, credentials.userId);
        assertEquals(FacebookServerStandIn.TOKEN, FacebookCredentials.toAccessToken(credentials.oauthToken).getToken());
        credentials.checkNotExpired();

        FacebookCredentials.clear();
        assertFalse(FacebookCredentials.isPresent());
        assertFalse(FacebookCredentials.load().isPresent());
    }

    @Test
    public void refusedSignInCancelsAndStoresNothing() throws Exception {
        server.refuse = true;
        assertEquals(Activity.RESULT_CANCELED, signIn("user_photos").getResultCode());
        assertFalse(FacebookCredentials.isPresent());
    }

    @Test
    public void storedCredentialsAreCheckedWhenRead() {
        new FacebookCredentials("7", new OAuthToken("t", System.currentTimeMillis() - 1)).save();
        try {
            FacebookCredentials.load().get().checkNotExpired();
            fail("expired token passed");
        } catch (FacebookLoginException expected) {
        }
        SecureStore.instance.put("facebook:credentials", "{\"user_id\":7}", true);
        assertTrue(FacebookCredentials.isPresent());
        try {
            FacebookCredentials.load();
            fail("corrupt credentials loaded");
        } catch (CredentialsCorruptException expected) {
        }
    }

    @Test
    public void logoutDialogNamesTheCloudAndReportsOnlyOk() {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        List<String> results = new ArrayList<>();
        DialogListener listener = (tag, button) -> results.add(tag + ":" + button);
        for (int button : new int[]{R.id.dialog_negative, R.id.dialog_positive}) {
            CloudLogoutDialog dialog = CloudLogoutDialog.newInstance("Facebook");
            dialog.setDialogListener(listener);
            dialog.show(activity.getSupportFragmentManager(), "logout");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Log out of Facebook?", ((TextView) dialog.getDialog().findViewById(R.id.tv_message)).getText().toString());
            dialog.getDialog().findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(dialog.getDialog());
        }
        assertEquals(Arrays.asList("CloudLogout:Positive"), results);
    }
}
