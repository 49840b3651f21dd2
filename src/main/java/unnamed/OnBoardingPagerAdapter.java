/*
 * Provides the onboarding pages to a ViewPager from a list of step tags, building one fragment per
 * tag. getItem maps each known tag to its fragment, and getStepTag returns the tag at a page so
 * callers can tell which step is showing.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.weltaza.astrq.gui.onboarding.OBAllSetFragment;
import com.weltaza.astrq.gui.onboarding.OBRuntimePermissionsFragment;
import com.weltaza.astrq.gui.onboarding.OBUsageAccessPermissionFragment;

import java.util.List;
import java.util.Locale;

public class OnBoardingPagerAdapter extends FragmentPagerAdapter {

    private List<String> tags;

    public OnBoardingPagerAdapter(FragmentManager fm, List<String> tags) {
        super(fm);
        this.tags = tags;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(tags.get(position));
    }

    @Override
    public int getCount() {
        // A null tag list gives a pager with no pages.
        return tags != null ? tags.size() : 0;
    }

    private Fragment createFragment(String tag) {
        Fragment fragment = null;

        switch (tag) {
            case "OBRuntimePermissions":
                fragment = OBRuntimePermissionsFragment.newInstance();
                break;

            case "OBUAPFragment":
                fragment = OBUsageAccessPermissionFragment.newInstance(true);
                break;

            case "OBAllSetFragment":
                fragment = OBAllSetFragment.newInstance();
                break;

            // An unknown tag is logged and yields a null fragment instead of throwing.
            default:
                Logger.log("OnBoardingFrgPagerAdapter", String.format(Locale.US,
                        "Can't inflate Fragment with tag %s", tag));
                break;
        }
        return fragment;
    }

    public String getStepTag(int position) {
        // An empty list gives "", but any other out-of-range position still throws from get.
        return tags.size() == 0 ? "" : tags.get(position);
    }
}
