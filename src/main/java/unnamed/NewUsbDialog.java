package unnamed;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;

import java.util.Locale;

import unnamed.DialogManager.ButtonType;

/**
 * Dialog showing a USB device's name, total size and used space, read from the caller's arguments.
 */
public class NewUsbDialog extends AppDialogFragment {

    public static NewUsbDialog newInstance(Bundle args) {
        NewUsbDialog newUsb = new NewUsbDialog();
        newUsb.setArguments(args);

        return newUsb;
    }

    @Override
    public void onViewCreated(View view, Bundle savedStateBundle) {
        super.onViewCreated(view, savedStateBundle);

        String deviceName = "";
        String total = "";
        String used = "";

        Bundle bundle = getArguments();
        // With no arguments, all three text views show empty strings.
        if (bundle != null) {
            deviceName = bundle.getString("usb.name", "");
            long totalLong = bundle.getLong("usb.total", 0);
            long availLong = bundle.getLong("usb.available", 0);

            total = String.format(Locale.getDefault(), getString(R.string.new_usb_total),
                    Formatter.formatFileSize(getContext(), totalLong));

            // Used space is derived rather than passed. Example: total 8000, available 3000 gives
            // 5000 used.
            long usedLong = totalLong - availLong;
            used = String.format(Locale.getDefault(), getString(R.string.new_usb_used),
                    Formatter.formatFileSize(getContext(), usedLong));
        }

        TextView nameTV = (TextView) view.findViewById(R.id.txt_device_name);
        TextView totalTV = (TextView) view.findViewById(R.id.txt_total);
        TextView usedTV = (TextView) view.findViewById(R.id.txt_used);

        nameTV.setText(deviceName);
        totalTV.setText(total);
        usedTV.setText(used);
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.ok, R.string.cancel };
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_new_usb_content;
    }

    @Override
    public String getDialogTag() {
        return "NewUSBDevice";
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_properties;
    }

    @Override
    public int getTitleRes() {
        return R.string.new_usb_title;
    }

    @Override
    public void onButtonClick(ButtonType button) {
        switch (button) {
        case Positive:
            // Only Positive notifies the listener, under the tag "NewUSBDevice". Negative just
            // dismisses.
            if(null != dialogListener)
                dialogListener.onDialogButtonClick("NewUSBDevice", button);

            dialog.dismiss();
            break;

        case Negative:
            dialog.dismiss();
            break;
        default:
            super.onButtonClick(button);
            break;
        }
    }
}
