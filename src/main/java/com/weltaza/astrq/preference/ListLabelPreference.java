package com.weltaza.astrq.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * A list of an enum's values, entry i for ordinal i, that shows the chosen one's label.
 */
@SuppressWarnings("deprecation")
public class ListLabelPreference extends ListPreference {
    public ListLabelPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The label of an enum value: the string label_<name in lower case>, or the name. */
    public static String getLabel(Context context, String enumName) {
        int id = context.getResources().getIdentifier("label_" + enumName.toLowerCase(Locale.US), "string",
                context.getPackageName());
        return id == 0 ? enumName : context.getString(id);
    }

    public void setLabel(String label) {
        setSummary(label);
    }

    public void setSelectedIndex(int index) {
        setValueIndex(index);
    }
}
