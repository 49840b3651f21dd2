package com.weltaza.astrq.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.weltaza.astrq.R;

/**
 * A preference row with a button, labelled with the title, that runs an action.
 */
@SuppressWarnings("deprecation")
public class ButtonPreference extends Preference {
    private View.OnClickListener buttonListener;

    public ButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_button);
    }

    public void setOnButtonClickListener(View.OnClickListener listener) {
        buttonListener = listener;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Button button = view.findViewById(R.id.pref_button);
        button.setText(getTitle());
        button.setOnClickListener(buttonListener);
    }
}
