package unnamed;

import android.os.Bundle;
import android.view.View;

/**
 * The consent screen in two pages: app consent first, then intel consent. Back on the second page
 * returns to the first.
 */
public class PagedConsentFragment extends ConsentFragment {
    private boolean secondPage;

    public static PagedConsentFragment newInstance() {
        return withArgs(new PagedConsentFragment(), false, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showPage(false);
    }

    private void showPage(boolean second) {
        secondPage = second;
        appSwitch.setVisibility(second ? View.GONE : View.VISIBLE);
        intelSwitch.setVisibility(second ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onContinue() {
        if (secondPage) {
            super.onContinue();
        } else {
            showPage(true);
        }
    }

    /** True when back was taken to return to the first page. */
    public boolean handleBackPressed() {
        if (secondPage) {
            showPage(false);
            return true;
        }
        return false;
    }
}
