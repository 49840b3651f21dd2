package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.util.Utils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SmbTest {
    private final MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();

    private <T extends AppDialogFragment> T show(T dialog, String tag) {
        dialog.show(activity.getSupportFragmentManager(), tag);
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static void click(AppDialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CheckBox row(TargetChooserDialog dialog, Uri uri) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.getDialog().findViewById(R.id.rl_body_container)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            CheckBox box = rows.getChildAt(i).findViewById(R.id.checkbox);
            if (((TargetChooserDialog.TargetOption) box.getTag()).uri.equals(uri)) {
                return box;
            }
        }
        throw new AssertionError("no row for " + uri);
    }

    @Test
    public void anAddedServerOpensAndCanBeChosenAsSearchTarget() {
        NewBlueshareLocationDialog add = show(NewBlueshareLocationDialog.newInstance(), "add");
        assertFalse(add.getDialog().findViewById(R.id.dialog_positive).isEnabled());
        ((EditText) add.getDialog().findViewById(R.id.et_server)).setText("nas");
        click(add, R.id.dialog_positive);
        Uri server = Uri.parse("smb://nas/");
        assertEquals(server, shadowOf(activity).getNextStartedActivity().getData());

        // a new server is also a search target
        TargetChooserDialog chooser = show(TargetChooserDialog.newInstance(), "chooser");
        Uri network = Uri.parse("smb://");
        assertTrue(row(chooser, server).isChecked());
        assertFalse(row(chooser, network).isChecked());
        row(chooser, server).performClick();
        row(chooser, network).performClick();
        click(chooser, R.id.dialog_positive);
        assertEquals(Arrays.asList(network), Arrays.asList(Utils2.getSavedUris()));

        chooser = show(TargetChooserDialog.newInstance(), "chooser2");
        assertTrue(row(chooser, network).isChecked());
        assertFalse(row(chooser, server).isChecked());
        row(chooser, server).performClick();
        click(chooser, R.id.dialog_negative);
        assertEquals(Arrays.asList(network), Arrays.asList(Utils2.getSavedUris()));
    }

    @Test
    public void anUnreachableServerFailsTheJobWithAnErrorDialog() {
        try {
            FileSystem.getInstance().getFile(Uri.parse("smb://127.0.0.1:1/share/")).listChildren();
            fail();
        } catch (SmbErrorException e) {
            assertEquals(SmbErrorCode.BAD_NETPATH, e.errorCode);
            JobId id = new JobId();
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
            new JobErrorReceiver(activity).showError(id, e);
            shadowOf(Looper.getMainLooper()).idle();
            ErrorDialogFragment dialog = (ErrorDialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
            assertEquals("Network path not found",
                    ((TextView) dialog.getDialog().findViewById(R.id.tv_message)).getText().toString());
            assertEquals("com.weltaza.astrq.jobs.Cancel",
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
        }
    }
}
