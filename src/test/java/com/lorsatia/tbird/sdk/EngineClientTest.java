package com.lorsatia.tbird.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import unnamed.EngineService;
import unnamed.ShadowTetheringManager;
import unnamed.StatusRecord;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class EngineClientTest {

    static final class Recorder implements a {
        final Map<String, Object> answers = new HashMap<>();
        boolean mainThread = true;

        private void record(String key, Object value) {
            mainThread &= Looper.myLooper() == Looper.getMainLooper();
            answers.put(key, value);
        }

        @Override public void onSyncDone(boolean connected) { record("connected", connected); }
        @Override public void onValueReceived(String key, String value) { record(key, value); }
        @Override public void onConfigReceived(StatusRecord record) { record("consent", record); }
        @Override public void onCountReceived(int count) { record("code", count); }
        @Override public void onMapReceived(Map values) { record("map", values); }
        @Override public void onFlagResult(boolean value) { record("stored", value); }
    }

    @Test
    public void bindsTheEngineAndAnswersEveryListenerOnTheMainThread() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkCountryIso("de");
        shadowOf(telephony).setNetworkOperator("26201");
        ServiceController<EngineService> controller = Robolectric.buildService(EngineService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EngineService.class), controller.get().onBind(null));
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        c.EngineClient client = c.rS().rT();
        client.a(first);
        client.a(second);

        c.rS().N(app);
        client.rN();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, second.answers.get("connected"));

        StatusRecord consent = new StatusRecord();
        consent.setAppConsent(2);
        consent.setIntelConsent(1);
        consent.setConfirmed(true);
        client.updateConsent(consent);
        client.b(second);
        client.rM();
        client.rO();
        client.rP();
        client.rQ();
        client.r("reporter_enabled", "0");
        shadowOf(Looper.getMainLooper()).idle();

        String guid = controller.get().getDeviceToken();
        assertEquals(guid, first.answers.get("guid"));
        assertEquals(guid, ((Map) first.answers.get("map")).get("guid"));
        StatusRecord stored = (StatusRecord) first.answers.get("consent");
        assertEquals(2, stored.getAppConsent());
        assertEquals(1, stored.getIntelConsent());
        assertTrue(stored.isConfirmed());
        assertEquals(262, first.answers.get("code"));
        assertEquals(true, first.answers.get("stored"));
        assertEquals("0", controller.get().getUsageStore().getStringValue("reporter_enabled", null));
        assertTrue(first.mainThread);
        // removed before the requests: only the connect answer reached it
        assertEquals(1, second.answers.size());
        controller.destroy();
    }
}
