/*
 * Lets the user choose a media type for opening a file whose URI came in through newInstance.
 * onViewCreated makes the dialog the click listener of four rows in the layout, and onClick maps
 * the clicked row to one of four fixed MimeType values. After dismissing, it builds an OpenAsJob
 * on the host activity, gives it OpenOptions wrapping the stored URI, and starts it. The single
 * Cancel button just dismisses.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.weltaza.astrq.R;

import unnamed.DialogManager.ButtonType;

public class OpenAsDialog extends AppDialogFragment implements
                View.OnClickListener {

    /**
     * Parsed once when the class loads and shared by every instance. The three wildcard types
     * leave the subtype open, while text is fixed to text/plain.
     */
    private static final MimeType typeText = MimeType.parse("text/plain");
    private static final MimeType typeAudio = MimeType.parse("audio/*");
    private static final MimeType typeImage = MimeType.parse("image/*");
    private static final MimeType typeVideo = MimeType.parse("video/*");

    public static OpenAsDialog newInstance(Uri target) {
        Bundle args = new Bundle();
        args.putParcelable("com.weltaza.astrq.URI", target);
        OpenAsDialog dialog = new OpenAsDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_open_as;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayout textLL = (LinearLayout) view
                        .findViewById(R.id.ll_open_as_text);
        LinearLayout audioLL = (LinearLayout) view
                        .findViewById(R.id.ll_open_as_audio);
        LinearLayout imageLL = (LinearLayout) view
                        .findViewById(R.id.ll_opan_as_image);
        LinearLayout videoLL = (LinearLayout) view
                        .findViewById(R.id.ll_open_as_video);

        textLL.setOnClickListener(this);
        audioLL.setOnClickListener(this);
        imageLL.setOnClickListener(this);
        videoLL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        MimeType type;
        switch (v.getId()) {
            case R.id.ll_open_as_text:
                type = typeText;
                break;

            case R.id.ll_open_as_audio:
                type = typeAudio;
                break;

            case R.id.ll_opan_as_image:
                type = typeImage;
                break;

            case R.id.ll_open_as_video:
                type = typeVideo;
                break;

            // A click from any other view closes the dialog and starts nothing.
            default:
                dialogManager.dismiss();
                return;
        }
        // The dialog is dismissed before the job starts, so it is already gone even if the cast
        // below fails.
        dialogManager.dismiss();

        try {
            OpenAsJob job = new OpenAsJob((HostActivity) getActivity(), type);
            OpenOptions options = new OpenOptions((Uri) getArguments()
                    .getParcelable("com.weltaza.astrq.URI"), false, true);
            job.setOptions(options);
            job.start();
        } catch (ClassCastException e) {
            Logger.info("OpenAs", e.getMessage(), e);
        }
    }

    @Override
    public void onButtonClicked(ButtonType button) {
        switch (button) {
            // With cancel as the only label, Positive just dismisses without opening anything.
            case Positive:
                dialogManager.dismiss();
                break;
            default:
                super.onButtonClicked(button);
        }
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.cancel };
    }

    @Override
    public String getDialogTag() {
        return "OpenAs";
    }

    @Override
    public int getTitleResId() {
        return R.string.open;
    }

    @Override
    public int getIconResId() {
        return 0;
    }
}
