package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

/**
 * The sign-in flow of an AuthActivity, without a view.
 */
public abstract class AuthFragment extends Fragment {

    /** The sign-in page's answer, sent back to the app's redirect address. */
    public abstract void onRedirect(Uri answer);

    protected void finishSignIn(String userId, String name, String age, String gender) {
        Intent data = new Intent().putExtra(AuthActivity.EXTRA_USER, userId).putExtra(AuthActivity.EXTRA_NAME, name)
                .putExtra(AuthActivity.EXTRA_AGE, age).putExtra(AuthActivity.EXTRA_GENDER, gender);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    protected void cancelSignIn() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }
}
