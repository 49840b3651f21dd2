package unnamed;

import com.lorsatia.tbird.sdk.a;

import java.util.Map;

/**
 * Hands the engine client's answers to the settings screen: a value as onInfo, the connection as
 * onEnabledChanged.
 */
public class ReporterListener implements a {
    public interface Callback {
        void onInfo(String key, String value);

        void onEnabledChanged(boolean enabled);
    }

    private final Callback callback;

    public ReporterListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onSyncDone(boolean connected) {
        callback.onEnabledChanged(connected);
    }

    @Override
    public void onValueReceived(String key, String value) {
        callback.onInfo(key, value);
    }

    @Override
    public void onConfigReceived(StatusRecord record) {
    }

    @Override
    public void onCountReceived(int count) {
    }

    @Override
    public void onMapReceived(Map values) {
    }

    @Override
    public void onFlagResult(boolean value) {
    }
}
