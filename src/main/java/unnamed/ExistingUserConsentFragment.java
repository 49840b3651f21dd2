package unnamed;

import com.weltaza.astrq.R;

/**
 * The consent screen for users who had the app before consent was asked.
 */
public class ExistingUserConsentFragment extends ConsentFragment {
    public static ExistingUserConsentFragment newInstance() {
        return withArgs(new ExistingUserConsentFragment(), true, false);
    }

    @Override
    protected int getTextRes() {
        return R.string.consent_text_update;
    }
}
