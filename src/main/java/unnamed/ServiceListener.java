package unnamed;

import com.lorsatia.tbird.sdk.a;

import java.util.Map;

/**
 * Hands the engine client's answers to a screen: connection, values, all values and the consent
 * record; the consent code too when the callback is a ConsentServiceListener.CodeCallback.
 */
public class ServiceListener implements a {
    public interface Callback {
        void onSearchStateChanged(boolean connected);

        void onPreferenceChanged(String key, String value);

        void onStatusUpdated(Map properties);

        void onConsentChanged(StatusRecord consentState);
    }

    private final Callback callback;

    public ServiceListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onSyncDone(boolean connected) {
        callback.onSearchStateChanged(connected);
    }

    @Override
    public void onValueReceived(String key, String value) {
        callback.onPreferenceChanged(key, value);
    }

    @Override
    public void onConfigReceived(StatusRecord record) {
        callback.onConsentChanged(record);
    }

    @Override
    public void onCountReceived(int count) {
        if (callback instanceof ConsentServiceListener.CodeCallback) {
            ((ConsentServiceListener.CodeCallback) callback).onConsentCodeChanged(count);
        }
    }

    @Override
    public void onMapReceived(Map values) {
        callback.onStatusUpdated(values);
    }

    @Override
    public void onFlagResult(boolean value) {
    }
}
