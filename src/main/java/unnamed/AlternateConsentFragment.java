package unnamed;

import com.weltaza.astrq.R;

/**
 * The consent screen with the alternate wording.
 */
public class AlternateConsentFragment extends ConsentFragment {
    public static AlternateConsentFragment newInstance() {
        return withArgs(new AlternateConsentFragment(), false, false);
    }

    @Override
    protected int getTextRes() {
        return R.string.consent_text_alternate;
    }
}
