package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.FileChooserActivity;
import com.weltaza.astrq.R;

import unnamed.DialogManager.ButtonType;

/**
 * Base of the dialogs that choose a folder for a setting: the summary shows the choice, Browse
 * picks another folder through FileChooserActivity. Subclasses save on Positive and go back to
 * the default on Negative.
 */
public abstract class BaseNameDialogFragment extends AppDialogFragment {
    protected String dirName;
    protected Uri dirUri;
    protected TextView summaryView;

    protected abstract void updateSummary();

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{R.string.ok, R.string.default_location, R.string.browse};
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        summaryView = view.findViewById(R.id.tv_message);
        updateSummary();
    }

    @Override
    public void onButtonClick(ButtonType type) {
        if (type == ButtonType.Neutral) {
            startActivityForResult(new Intent(getActivity(), FileChooserActivity.class)
                    .setAction(Intent.ACTION_OPEN_DOCUMENT_TREE), 1);
        } else {
            super.onButtonClick(type);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            dirUri = data.getData();
            dirName = dirUri.getLastPathSegment();
            updateSummary();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("dir.name", dirName);
        outState.putParcelable("dir.uri", dirUri);
    }
}
