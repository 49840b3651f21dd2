package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Hosts the sign-in fragment of a service; the fragment sets the result (the extras below) and
 * finishes. The sign-in page returns to this activity through a new intent carrying its answer.
 */
public abstract class AuthActivity extends BaseActivity {
    public static final String EXTRA_USER = "com.weltaza.USER", EXTRA_NAME = "com.weltaza.NAME",
            EXTRA_AGE = "com.weltaza.AGE", EXTRA_GENDER = "com.weltaza.GENDER";
    private static final String TAG = "com.weltaza.astrq.AUTH";

    public abstract AuthFragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(createFragment(), TAG).commitNow();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment != null && intent.getData() != null) {
            ((AuthFragment) fragment).onRedirect(intent.getData());
        }
    }
}
