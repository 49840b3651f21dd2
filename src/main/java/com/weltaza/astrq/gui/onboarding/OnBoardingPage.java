package com.weltaza.astrq.gui.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weltaza.astrq.R;

/**
 * An on-boarding page: a text and one button, whose click goes to onButtonClicked.
 */
abstract class OnBoardingPage extends Fragment {
    abstract int getTextRes();

    abstract int getButtonRes();

    abstract void onButtonClicked();

    OnBoardingCallbacks getCallbacks() {
        return (OnBoardingCallbacks) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_on_boarding_page, container, false);
        ((TextView) view.findViewById(R.id.page_text)).setText(getTextRes());
        Button button = view.findViewById(R.id.page_button);
        button.setText(getButtonRes());
        button.setOnClickListener(v -> onButtonClicked());
        return view;
    }
}
