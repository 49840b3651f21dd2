package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.common.io.Files;
import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.jobs.JobServiceDriver;
import com.weltaza.astrq.module.facebook.v2.authentication.FacebookLoginActivity;
import com.weltaza.astrq.preference.AstroPreferences;
import com.weltaza.astrq.tools.app_manager.AppManagerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final JobServiceDriver jobs = new JobServiceDriver();

    @Test
    public void homeShowsSectionsStorageAndUnusedAppsAndOpensTheAddDialogAndTheAppManager() throws Exception {
        File apk = new File(app.getFilesDir(), "old.apk");
        Files.write(new byte[3 * 1048576], apk);
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.old";
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        pkg.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(pkg);

        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        jobs.service();
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        View view = home.getView();
        RecyclerView fileTypes = view.findViewById(R.id.file_types).findViewById(R.id.list_shortcuts);
        View card = view.findViewById(R.id.unused_apps);
        jobs.runUntil(() -> fileTypes.getAdapter().getItemCount() > 0 && card.getVisibility() == View.VISIBLE);

        assertTrue(((HomeLocationAdapter) fileTypes.getAdapter()).getItems().size() >= 2);
        assertEquals("2 unused apps (3 MB)", ((TextView) card.findViewById(R.id.txt_title)).getText().toString());
        TextView used = view.findViewById(R.id.tv_used_storage);
        jobs.runUntil(() -> used.getText().toString().endsWith("% used"));

        RecyclerView cloud = view.findViewById(R.id.cloud_services).findViewById(R.id.list_shortcuts);
        cloud.measure(0, 0);
        cloud.layout(0, 0, 1000, 200);
        cloud.findViewHolderForAdapterPosition(cloud.getAdapter().getItemCount() - 1).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dlg.add.cloud.location"));
        // the Facebook tile starts the sign-in
        int facebook = 0;
        while (!"Facebook".equals(((HomeLocationAdapter) cloud.getAdapter()).getItems().get(facebook).getLabel())) {
            facebook++;
        }
        cloud.findViewHolderForAdapterPosition(facebook).itemView.performClick();
        assertEquals(FacebookLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        card.findViewById(R.id.close_unused_apps).performClick();
        assertEquals(View.GONE, card.getVisibility());
        assertTrue(AstroPreferences.preferences.getLong("unused_apps_last_dismiss_time", 0) > 0);

        int apps = 0;
        while (!"go.to.apps".equals(((HomeLocationAdapter) fileTypes.getAdapter()).getItems().get(apps).getAction())) {
            apps++;
        }
        fileTypes.measure(0, 0);
        fileTypes.layout(0, 0, 3000, 1000);
        fileTypes.findViewHolderForAdapterPosition(apps).itemView.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AppManagerFragment);
    }
}
