package com.weltaza.astrq.gui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v4.view.ViewPager;

import com.weltaza.astrq.PermissionUtil;
import com.weltaza.astrq.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import unnamed.OnBoardingPagerAdapter;
import unnamed.ShadowTetheringManager;

/**
 * Starts the app as Android would (the launcher intent, the engine service bound for real) and
 * prints which screen each step reaches, acting as a new user. Run it with
 * mvn -B -q test -Dtest=StartRunner -Drobolectric.bindRealServices=true
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class StartRunner {
    private final StartHost host = new StartHost();

    private static void print(String step, Activity screen) {
        System.out.println(step + " -> " + (screen == null ? "(no screen)" : screen.getClass().getSimpleName()));
    }

    private static Fragment uapDialog(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag("UapPermission");
    }

    private Activity launch() {
        Intent launch = host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName());
        Activity launcher = host.start(launch).get();
        print("Launch", launcher);
        host.runUntil(launcher::isFinishing);
        return launcher;
    }

    @Test
    public void start() {
        host.withUsageAccessSettings();
        Activity consent = host.start(StartHost.started(launch())).get();
        print("Launcher routes a new user", consent);
        host.runUntil(() -> ((ConsentActivity) consent).getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        Fragment page = ((ConsentActivity) consent).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        System.out.println("Consent shows " + page.getClass().getSimpleName() + " (variant "
                + consent.getIntent().getIntExtra("extra.consent.variant", -1) + ")");
        consent.findViewById(R.id.app_consent_switch).performClick();
        consent.findViewById(R.id.consent_continue).performClick();
        ActivityController<Activity> onBoardingScreen = host.start(StartHost.started(consent));
        Activity onBoarding = onBoardingScreen.get();
        print("Consent: app consent on, Continue", onBoarding);

        onBoarding.findViewById(R.id.page_button).performClick();
        System.out.println("On-boarding: Allow asks Android for " + String.join(", ",
                shadowOf(onBoarding).getLastRequestedPermission().requestedPermissions));
        shadowOf(host.app).grantPermissions(PermissionUtil.REQUIRED_PERMISSIONS);
        onBoarding.onRequestPermissionsResult(PermissionUtil.REQUEST_CODE, PermissionUtil.REQUIRED_PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        onBoardingScreen.pause().resume();
        host.runUntil(() -> uapDialog(onBoarding) != null && uapDialog(onBoarding).getView() != null);
        System.out.println("On-boarding: permissions granted -> usage access dialog");
        uapDialog(onBoarding).getView().findViewById(R.id.screenshot_container).performClick();
        System.out.println("Usage access dialog: Continue -> " + StartHost.started(onBoarding).getAction());
        host.setUsageAccess(AppOpsManager.MODE_ALLOWED);
        Intent back = StartHost.started(onBoarding);
        System.out.println("Usage access granted in the settings -> back to "
                + back.getComponent().getShortClassName());
        while (StartHost.started(onBoarding) != null) {
            // the same request again
        }
        onBoardingScreen.pause().resume();
        ViewPager pager = onBoarding.findViewById(R.id.view_pager_on_boarding);
        host.runUntil(() -> pager.getCurrentItem() == 1);
        OnBoardingPagerAdapter pages = (OnBoardingPagerAdapter) pager.getAdapter();
        System.out.println("On-boarding shows " + pages.getStepTag(pager.getCurrentItem()));
        ((AppCompatActivity) onBoarding).getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + pager.getId() + ":1").getView().findViewById(R.id.page_button).performClick();
        ActivityController<Activity> main = host.start(StartHost.started(onBoarding));
        print("On-boarding: Done", main.get());
        main.pause().stop().destroy();
        System.out.println("Back leaves the main screen");

        print("Launcher routes the returning user", host.start(StartHost.started(launch())).get());
    }
}
