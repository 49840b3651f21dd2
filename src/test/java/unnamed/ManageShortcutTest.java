package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.jobs.JobServiceDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ManageShortcutTest {
    private final JobServiceDriver jobs = new JobServiceDriver();

    private static View row(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static AppDialogFragment longPress(RecyclerView list, MainActivity2 activity) {
        row(list).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (AppDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ManageShortcut");
    }

    @Test
    public void aFavouriteIsRenamedAndDeletedFromItsLongPress() {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Projects");
        dir.mkdirs();
        LocationBuilder favourite = new LocationBuilder(ShortcutBase.ShortcutType.NAV_BOOKMARK);
        favourite.setLabel("Projects");
        favourite.setUri(Uri.fromFile(dir));
        ShortcutManager.insertShortcut(favourite.build(), AstroDatabase.getInstance().getWritableDatabase(), false);
        jobs.service();
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.favorites).findViewById(R.id.list_shortcuts);
        HomeLocationAdapter adapter = (HomeLocationAdapter) list.getAdapter();
        jobs.runUntil(() -> adapter.getItemCount() == 1);

        AppDialogFragment manage = longPress(list, activity);
        assertEquals("Delete favorite", ((TextView) manage.getDialog().findViewById(R.id.btn_main)).getText().toString());
        ((EditText) manage.getDialog().findViewById(R.id.et_input_one)).setText("Work");
        manage.getDialog().findViewById(R.id.dialog_positive).performClick();
        jobs.runUntil(() -> adapter.getItemCount() == 1 && "Work".equals(adapter.getItems().get(0).getLabel()));
        assertEquals("Work", ((TextView) row(list).findViewById(R.id.title_nav_location)).getText().toString());

        manage = longPress(list, activity);
        manage.getDialog().findViewById(R.id.btn_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppDialogFragment delete = (AppDialogFragment) manage.getChildFragmentManager().findFragmentByTag("DeleteShortcut");
        assertEquals("Delete favorite", ((TextView) delete.getDialog().findViewById(R.id.dialog_title)).getText().toString());
        delete.getDialog().findViewById(R.id.dialog_positive).performClick();
        jobs.runUntil(() -> adapter.getItemCount() == 0);
        assertNull(manage.getDialog());
        assertEquals(0, ShortcutManager.getBookmarkShortcuts().size());
    }
}
