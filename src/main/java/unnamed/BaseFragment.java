package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;

import com.weltaza.astrq.MainActivity2;

/**
 * Base of the main screen's fragments: mainActivity is set while attached to a MainActivity2.
 */
public abstract class BaseFragment extends Fragment {
    protected MainActivity2 mainActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = context instanceof MainActivity2 ? (MainActivity2) context : null;
    }

    @Override
    public void onDetach() {
        mainActivity = null;
        super.onDetach();
    }

    public HostActivity getHostActivity() {
        return (HostActivity) getActivity();
    }

    public HostActivity getNavigator() {
        return getHostActivity();
    }

    /** The bar that shows the fragment's title. */
    public ActionBar getTitleHost() {
        return getHostActivity().getSupportActionBar();
    }

    /** The name the fragment is reported under in analytics. */
    public String getAnalyticsName() {
        return getClass().getSimpleName();
    }
}
