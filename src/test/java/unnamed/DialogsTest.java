package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.widget.WidgetIntents;
import com.weltaza.astrq.jobs.JobId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
    private final List<String> results = new ArrayList<>();
    private final DialogListener listener = (tag, button) -> results.add(tag + ":" + button);

    private <T extends AppDialogFragment> T show(T dialog) {
        dialog.setDialogListener(listener);
        dialog.show(activity.getSupportFragmentManager(), "dialog");
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    private static View view(AppDialogFragment dialog, int id) {
        return dialog.getDialog().findViewById(id);
    }

    private static String text(AppDialogFragment dialog, int id) {
        return ((TextView) view(dialog, id)).getText().toString();
    }

    private static void click(AppDialogFragment dialog, int buttonId) {
        view(dialog, buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogsReportTheirButtons() {
        JobId id = new JobId();
        JobMessageDialog message = show(JobMessageDialog.newInstance(id, R.string.error, "Disk full"));
        assertEquals("Error", text(message, R.id.dialog_title));
        assertEquals("Disk full", text(message, R.id.tv_message));
        assertEquals(View.GONE, view(message, R.id.dialog_negative).getVisibility());
        // the application's engine binding is the first service the app reached
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        click(message, R.id.dialog_positive);
        Intent cancel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.weltaza.astrq.jobs.Cancel", cancel.getAction());
        assertEquals(id, cancel.getParcelableExtra("com.weltaza.astrq.jobs.id"));
        assertNull(message.getDialog());

        GenericConfirmDialog confirm = show(GenericConfirmDialog.newInstance("Delete?", "Delete 3 files?"));
        assertEquals("Delete?", text(confirm, R.id.dialog_title));
        assertEquals("Delete 3 files?", text(confirm, R.id.tv_message));
        click(confirm, R.id.dialog_positive);

        DiscardChangesDialog discard = show(DiscardChangesDialog.newInstance());
        assertEquals("Discard changes", text(discard, R.id.dialog_title));
        click(discard, R.id.dialog_negative);
        assertNull(discard.getDialog());

        final Calendar[] picked = {null};
        DateDialogFragment date = show(DateDialogFragment.newInstance(7));
        date.setDateSetListener((dateId, cal) -> picked[0] = dateId == 7 ? cal : null);
        ((DatePicker) view(date, R.id.date_picker)).updateDate(2024, Calendar.MARCH, 5);
        click(date, R.id.dialog_positive);
        assertEquals(new GregorianCalendar(2024, Calendar.MARCH, 5).getTime(), picked[0].getTime());

        assertEquals("[JobMessage:Positive, GenericConfirmation:Positive, ConfirmDiscard:Negative]", results.toString());
    }

    @Test
    public void dialogsCloseAsTheirCodeSays() {
        final boolean[] retried = {false};
        UnknownExceptionDialog unknown = show(UnknownExceptionDialog.newInstance(() -> retried[0] = true));
        assertEquals("Operation failed", text(unknown, R.id.dialog_title));
        click(unknown, R.id.dialog_positive);
        assertTrue(retried[0]);
        assertNull(unknown.getDialog());

        // A job whose operation is not supported shows it and ends.
        JobId unsupportedJob = new JobId();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        new JobErrorReceiver(activity).showError(unsupportedJob, new NotImplementedException());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(unsupportedJob, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()
                .getParcelableExtra("com.weltaza.astrq.jobs.id"));
        UnsupportedOperationDialog unsupported = null;
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            unsupported = f instanceof UnsupportedOperationDialog ? (UnsupportedOperationDialog) f : unsupported;
        }
        assertEquals("This operation is not supported here.", text(unsupported, R.id.tv_message));
        click(unsupported, R.id.dialog_positive);
        assertNull(unsupported.getDialog());

        IndeterminateProgressDialog progress = show(IndeterminateProgressDialog.newInstance("Deleting"));
        assertEquals("Deleting", text(progress, R.id.textView1));
        Intent status = new Intent(WidgetIntents.ACTION_JOB_STATUS).putExtra("com.metagao.astro.JOB_STATUS_KEY", false);
        Broadcaster.broadcast(activity, status);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(progress.getDialog());
        Broadcaster.broadcast(activity, status.putExtra("com.metagao.astro.JOB_STATUS_KEY", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(progress.getDialog());

        ErrorDialogFragment.showDeferred(activity, "Storage lost", true, true);
        shadowOf(Looper.getMainLooper()).idle();
        ErrorDialogFragment error = (ErrorDialogFragment) activity.getSupportFragmentManager().getFragments().get(1);
        assertEquals("Storage lost", text(error, R.id.tv_message));
        assertEquals(View.VISIBLE, view(error, R.id.dialog_icon).getVisibility());
        click(error, R.id.dialog_positive);
        assertTrue(activity.isFinishing());
    }
}
