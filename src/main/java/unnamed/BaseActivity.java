package unnamed;

import android.support.v7.app.AppCompatActivity;

import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.preference.TypedPreferences;

/**
 * Base of the app's screens.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public TypedPreferences getPrefs(String name, int mode) {
        return ASTRO.getInstance().getTypedPreferences(name, mode);
    }
}
