package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.module.google.drive.DriveNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DriveErrorDialogTest {
    private final MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();

    private DriveErrorDialog showError(JobId id, DriveNotFoundException.ErrorType type) {
        new JobErrorReceiver(activity).showError(id, new DriveNotFoundException(type));
        shadowOf(Looper.getMainLooper()).idle();
        return (DriveErrorDialog) activity.getSupportFragmentManager().findFragmentByTag("DriveError");
    }

    @Test
    public void aDriveJobErrorOffersRetryAndCancel() {
        JobId id = new JobId();
        DriveErrorDialog dialog = showError(id, DriveNotFoundException.ErrorType.FileDoesntExist);
        assertEquals("The file no longer exists in Google Drive.",
                ((TextView) dialog.getDialog().findViewById(R.id.tv_message)).getText().toString());
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        dialog.getDialog().findViewById(R.id.dialog_positive).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.weltaza.astrq.jobs.Start", start.getAction());
        assertEquals(id, start.getParcelableExtra("com.weltaza.astrq.jobs.id"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog.getDialog());

        dialog = showError(id, DriveNotFoundException.ErrorType.ConnectionError);
        dialog.getDialog().findViewById(R.id.dialog_negative).performClick();
        assertEquals("com.weltaza.astrq.jobs.Cancel",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getAction());
    }
}
