package unnamed;

import com.lorsatia.tbird.sdk.a;
import com.lorsatia.tbird.sdk.c;

import java.util.Map;

/**
 * Hands the engine's consent record (and code, to a CodeCallback) to a screen, and stores a new
 * record in the engine.
 */
public class ConsentServiceListener implements a {
    public interface Callback {
        void onConsentChanged(StatusRecord consentState);
    }

    public interface CodeCallback {
        void onConsentCodeChanged(int consentCode);
    }

    private final Callback callback;

    public ConsentServiceListener(Callback callback) {
        this.callback = callback;
    }

    public void updateConsent(StatusRecord consentState) {
        c.rS().rT().updateConsent(consentState);
    }

    @Override
    public void onConfigReceived(StatusRecord record) {
        callback.onConsentChanged(record);
    }

    @Override
    public void onCountReceived(int count) {
        if (callback instanceof CodeCallback) {
            ((CodeCallback) callback).onConsentCodeChanged(count);
        }
    }

    @Override
    public void onSyncDone(boolean connected) {
    }

    @Override
    public void onValueReceived(String key, String value) {
    }

    @Override
    public void onMapReceived(Map values) {
    }

    @Override
    public void onFlagResult(boolean value) {
    }
}
