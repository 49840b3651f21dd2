/*
 * Tells the user that a new version exists and offers three buttons. The positive button opens an
 * update address through an ACTION_VIEW intent and then closes the dialog. The negative button
 * reports the click to the listener, if one is set, and closes. The neutral button just closes.
 * The address comes from the arguments, with the app's Play Store page as the fallback.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;

import unnamed.DialogManager.ButtonType;

public class NewVersionDialog extends AppDialogFragment {

    public static NewVersionDialog newInstance(String message) {
    	Bundle b=new Bundle();
    	// The value stored under "update.uri" is what update() later opens, despite the
    	// parameter's name.
    	b.putString("update.uri", message);
        NewVersionDialog nvd = new NewVersionDialog();
        nvd.setArguments(b);
        return nvd;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedStateBundle) {
        super.onViewCreated(view, savedStateBundle);
        TextView message = (TextView) view.findViewById(R.id.tv_message);
        message.setText(R.string.new_version_body);
    }

    @Override
    public void onButtonClick(ButtonType button) {
        switch(button) {
        case Positive:
        	// There is no break here, so Positive falls through to Neutral and the dialog is
        	// dismissed after update() runs.
        	update();
        case Neutral:
            dialog.dismiss();
            break;
        case Negative:
            if(null != dialogListener)
                dialogListener.onDialogButtonClick("NewVersion", button);

            dialog.dismiss();
            break;
        default:
            break;
        }
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.new_version_update , R.string.ignore, R.string.not_now};
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_message;
    }

    @Override
    public String getDialogTag() {
        return "NewVersion";
    }

    @Override
    public int getIconRes() {
    	return 0;
    }

    @Override
    public int getTitleRes() {
        return R.string.new_version_title;
    }
    
	private void update()
    {
    	Intent i = new Intent(Intent.ACTION_VIEW);
    	Bundle b=getArguments();
    	String url=null;
    	if(b!=null && b.containsKey("update.uri"))
    		url=b.getString("update.uri");
    	// Builds the store page from this app's package name; it is used when no address was given
    	// and when opening the given address fails.
    	String storePage="http://play.google.com/store/apps/details?id="+getContext().getPackageName();
    	// An absent or empty address, e.g. "", switches to the store page.
    	if(url==null || url.length()==0)
			url=storePage;
      	i.setData(Uri.parse(url));
    	try {
    		startActivity(i);
    	} catch (ActivityNotFoundException e) {
    		// No app opens the given address: the store page instead.
    		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storePage)));
    	}
    }
}
