package com.weltaza.astrq.gui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.gui.filepanel.FilePanel;

import java.util.List;

import unnamed.HostActivity;
import unnamed.Shortcut;

/**
 * Opens locations: in a file panel of the main screen, or the screen the shortcut names. Outside
 * the main screen a location opens MainActivity2 at its address.
 */
public final class Navigator {

    public static void open(Activity activity, Shortcut location) {
        Intent intent = location.getIntent();
        ComponentName component = intent.getComponent();
        boolean inPanel = component == null || component.getClassName().equals(MainActivity2.class.getName());
        if (inPanel && activity instanceof MainActivity2) {
            ((HostActivity) activity).navigateTo(FilePanel.newInstance(location));
            return;
        }
        if (component == null) {
            intent.setClass(activity, MainActivity2.class).setAction(Intent.ACTION_VIEW);
        }
        activity.startActivity(intent);
    }

    public static void openLocation(HostActivity activity, Shortcut location) {
        open(activity, location);
    }

    /** Opens the first of the shortcuts, if any. */
    public static void launch(HostActivity activity, List<? extends Shortcut> shortcuts) {
        if (!shortcuts.isEmpty()) {
            open(activity, shortcuts.get(0));
        }
    }

    private Navigator() {
    }
}
