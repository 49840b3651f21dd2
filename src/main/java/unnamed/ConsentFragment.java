package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weltaza.astrq.R;

/**
 * The consent screen: switches for app consent and intel consent, Continue, and a close button
 * when asked for. Choices go to the host (NavigationCallbacks), which holds the consent record.
 */
public class ConsentFragment extends Fragment {
    protected SwitchCompat appSwitch, intelSwitch;

    public static ConsentFragment newInstance(boolean existingUser, boolean showClose) {
        return withArgs(new ConsentFragment(), existingUser, showClose);
    }

    static <T extends ConsentFragment> T withArgs(T fragment, boolean existingUser, boolean showClose) {
        Bundle args = new Bundle();
        args.putBoolean("arg.existing.user", existingUser);
        args.putBoolean("arg.show.close", showClose);
        fragment.setArguments(args);
        return fragment;
    }

    protected NavigationCallbacks getCallbacks() {
        return (NavigationCallbacks) getActivity();
    }

    protected int getTextRes() {
        return getArguments().getBoolean("arg.existing.user") ? R.string.consent_text_existing_user
                : R.string.consent_text;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consent, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatusRecord consentState = getCallbacks().getToolbar();
        ((TextView) view.findViewById(R.id.consent_text)).setText(getTextRes());
        View close = view.findViewById(R.id.consent_close);
        close.setVisibility(getArguments().getBoolean("arg.show.close") ? View.VISIBLE : View.GONE);
        close.setOnClickListener(v -> getCallbacks().onCloseClicked());
        appSwitch = view.findViewById(R.id.app_consent_switch);
        appSwitch.setChecked(ReportingRules.isAppConsentGranted(consentState));
        appSwitch.setOnCheckedChangeListener((button, checked) -> getCallbacks().setNavVisible(checked));
        intelSwitch = view.findViewById(R.id.intel_consent_switch);
        intelSwitch.setChecked(ReportingRules.isIntelConsentGranted(consentState));
        intelSwitch.setOnCheckedChangeListener((button, checked) -> getCallbacks().setBackVisible(checked));
        view.findViewById(R.id.consent_continue).setOnClickListener(v -> onContinue());
    }

    protected void onContinue() {
        getCallbacks().onContinueClicked();
    }
}
