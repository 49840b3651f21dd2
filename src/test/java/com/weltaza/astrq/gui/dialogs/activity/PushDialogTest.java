package com.weltaza.astrq.gui.dialogs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.analytics.firebase.fcm.FcmBroadcaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushDialogTest {
    /** Pushes to the main screen and starts the dialog activity it asks for. */
    private static PreferenceDialogActivity show(MainActivity2 main, Intent push) {
        FcmBroadcaster.broadcast(main, push);
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(PreferenceDialogActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static Dialog dialog(PreferenceDialogActivity activity) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FirebasePush")).getDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aPushShowsItsDialogWhoseFirstButtonOpensItsLinkAndWithoutALinkOneButtonCloses() {
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        Intent push = new Intent().putExtra("push_notification", "sale").putExtra("dialog_title", "Sale")
                .putExtra("dialog_body", "Half price today").putExtra("button_1_text", "Open")
                .putExtra("button_1_action", "http://127.0.0.1/sale").putExtra("button_2_text", "Later");
        PreferenceDialogActivity activity = show(main, push);
        Dialog dialog = dialog(activity);
        assertEquals("Sale", text(dialog, R.id.dialog_title));
        assertEquals("Half price today", text(dialog, R.id.tv_message));
        assertEquals("Later", text(dialog, R.id.dialog_negative));
        dialog.findViewById(R.id.dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/sale", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());

        push.removeExtra("button_1_action");
        activity = show(main, push);
        dialog = dialog(activity);
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_negative).getVisibility());
        assertEquals("Later", text(dialog, R.id.dialog_positive));
        dialog.findViewById(R.id.dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }
}
