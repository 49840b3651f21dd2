package com.weltaza.astrq.module.facebook.v2.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.weltaza.astrq.MainActivity2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import standin.FacebookServerStandIn;
import unnamed.BoxShortcuts;
import unnamed.Shortcut;

/** Kept off the test build until ShortcutManager builds (it stores the Facebook location). */
@RunWith(RobolectricTestRunner.class)
public class FacebookLocationTest {

    @Test
    public void loginAddsAndOpensTheFacebookLocationOrFinishesWhenRefused() throws Exception {
        FacebookServerStandIn server = FacebookLoginTest.startServerStandIn();
        try {
            FacebookLoginActivity login = Robolectric.buildActivity(FacebookLoginActivity.class).setup().get();
            Intent oauth = shadowOf(login).getNextStartedActivityForResult().intent;
            ShadowActivity signIn = FacebookLoginTest.signIn(oauth);
            shadowOf(login).receiveResult(oauth, Activity.RESULT_OK, signIn.getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();

            List<Shortcut> locations = BoxShortcuts.getShortcuts();
            assertEquals(1, locations.size());
            assertEquals(FacebookServerStandIn.USER_NAME, locations.get(0).getLabel());
            Intent opened = shadowOf(login).getNextStartedActivity();
            assertEquals(MainActivity2.class.getName(), opened.getComponent().getClassName());
            assertEquals(Uri.parse("facebook://" + FacebookServerStandIn.USER_ID + "/"), opened.getData());
            assertTrue(FacebookCredentials.isPresent());

            FacebookLoginActivity refused = Robolectric.buildActivity(FacebookLoginActivity.class).setup().get();
            oauth = shadowOf(refused).getNextStartedActivityForResult().intent;
            shadowOf(refused).receiveResult(oauth, Activity.RESULT_CANCELED, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(refused.isFinishing());
            assertEquals(1, BoxShortcuts.getShortcuts().size());
        } finally {
            server.stop();
        }
    }
}
