/*
 * Shows why the SD card label could not be read and turns parts of the message into tappable help
 * links. The translated format string may hold one or two %s slots: one slot gets the help text,
 * two get the bug text and then the help text, and any other count falls back to showing the raw
 * string unformatted.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.LinkSpan;
import com.weltaza.astrq.util.StringUtil;

/**
 *
 * Alert to show when the sd card volume label can't be read, with links to help.
 *
 */
public class VolumeLabelDialog extends AppDialogFragment {

    public static VolumeLabelDialog newInstance() {
        return new VolumeLabelDialog();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleTv = (TextView) view.findViewById(R.id.tv_message);

        String helpFormatString = getResources().getString(R.string.must_label_device);
        String helpText = getResources().getString(R.string.must_label_device_help);
        String bugText = null;
        String formattedHelp = null;

        // The count chooses which format call below runs, and that call's arguments fill the slots
        // in order.
        int occurences = StringUtil.countOccurrences(helpFormatString, "%s");
        if ( occurences == 1 ) {
            formattedHelp = String.format(helpFormatString, helpText);
        } else if ( StringUtil.countOccurrences(helpFormatString, "%s") == 2 ) {
            bugText = getResources().getString(R.string.must_label_device_bug);
            formattedHelp = String.format(helpFormatString, bugText, helpText);
        }

        if ( formattedHelp == null)  {
            // unexpected number of placeholders in the translated string
            titleTv.setText(R.string.must_label_device);
        } else {
            SpannableString ss = new SpannableString(formattedHelp);

            // add help link
            LinkSpan span =
                    StringUtil.createLinkSpan(
                            getActivity(),
                            "http://www.vendor.example/m/help/sdcard_label.html");
            // indexOf finds the first match, so the span covers the first place the help text
            // appears. With the format "%s. See %s", bug text "B" and help text "H", formattedHelp
            // is "B. See H"; the help span covers index 7 to 8 and the bug span 0 to 1.
            int linkTextStart = formattedHelp.indexOf(helpText);
            ss.setSpan(span, linkTextStart, linkTextStart + helpText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // add bug link
            if (bugText != null) {
                span = StringUtil.createLinkSpan(
                        getActivity(), "https://code.google.com/p/android/issues/detail?id=103249"
                );

                linkTextStart = formattedHelp.indexOf(bugText);
                ss.setSpan(span, linkTextStart, linkTextStart + bugText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            titleTv.setText(ss);
            // A transparent highlight keeps a tapped link from being painted with the selection
            // colour.
            titleTv.setHighlightColor(Color.TRANSPARENT);
        }

        // Set on both paths; spans react to taps only once LinkMovementMethod is installed.
        titleTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDialogButton(ConfirmDialog.ButtonType bt) {
        switch (bt) {
            case Positive:
                dialogHost.dismiss();
                break;
            default:
                super.onDialogButton(bt);
        }
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{R.string.ok};
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public String getDialogName() {
        return "VolumeLabel";
    }

    @Override
    public int getTitleRes() {
        return R.string.device_label_title;
    }

    @Override
    public int getMessageRes() {
        return 0;
    }

}
