package com.weltaza.astrq.gui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltaza.astrq.MainActivity2;
import com.weltaza.astrq.R;
import com.weltaza.astrq.jobs.Job;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobClass;
import com.weltaza.astrq.jobs.JobResult;
import com.weltaza.astrq.jobs.JobSender;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import java.io.IOException;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.ZendeskServerStandIn;
import unnamed.AppDialogFragment;
import unnamed.ShadowTetheringManager;
import unnamed.WrappedException;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTetheringManager.class)
public class FeedbackTest {
    private final StartHost host = new StartHost();
    private ZendeskServerStandIn zendesk;

    @Before
    public void setUp() throws IOException {
        zendesk = new ZendeskServerStandIn(0);
        ZendeskConfig.INSTANCE.init("http://127.0.0.1:" + zendesk.getPort());
        host.bindEngine();
    }

    @After
    public void tearDown() {
        host.stop();
        zendesk.stop();
    }

    /** A job that fails in a way the app does not expect. */
    public static class FailingJob extends Job<JobResult> {
        @Override
        public void setJobArgs(JobArgs args) {
        }

        @Override
        protected JobResult runJob() {
            throw new WrappedException(new IllegalStateException("disk went away"));
        }
    }

    /** Starts the activity as Android does, the intent parcelled, and runs until done holds. */
    private <T extends Activity> T open(Class<T> type, Intent intent, Predicate<T> done) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T activity = host.start(type, Intent.CREATOR.createFromParcel(parcel)).get();
        parcel.recycle();
        host.runUntil(() -> done.test(activity));
        return activity;
    }

    private FeedbackActivity openForm(Intent intent) {
        return open(FeedbackActivity.class, intent, form -> form.findViewById(R.id.feedback_submit_button) != null);
    }

    private static AppDialogFragment dialog(Activity activity, String tag) {
        return (AppDialogFragment) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Fills the form (category "Problem") and submits it; the ticket's request once it is answered. */
    private JsonObject submit(FeedbackActivity form, String message) {
        ((EditText) form.findViewById(R.id.feedback_email)).setText("user@example.org");
        ((AppCompatSpinner) form.findViewById(R.id.feedback_selected_category)).setSelection(2);
        ((EditText) form.findViewById(R.id.feedback_message)).setText(message);
        form.findViewById(R.id.feedback_submit_button).performClick();
        host.runUntil(() -> form.isFinishing() || dialog(form, "ZendeskError") != null);
        return zendesk.tickets().isEmpty() ? null
                : JsonParser.parseString(zendesk.tickets().get(0)).getAsJsonObject().getAsJsonObject("request");
    }

    @Test
    public void feedbackFormChecksInputSendsOneTicketAndAsksBeforeDiscarding() {
        FeedbackActivity form = openForm(new Intent(host.app, FeedbackActivity.class));
        EditText email = form.findViewById(R.id.feedback_email), message = form.findViewById(R.id.feedback_message);
        ((AppCompatSpinner) form.findViewById(R.id.feedback_selected_category)).setSelection(1);
        email.setText("not an email");
        message.setText("The list is empty");
        assertFalse(form.findViewById(R.id.feedback_submit_button).isEnabled());
        email.setText("user@example.org");
        message.setText("  ");
        assertFalse(form.findViewById(R.id.feedback_submit_button).isEnabled());

        form.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        dialog(form, "ZendeskConfirmation").getDialog().findViewById(R.id.dialog_negative).performClick();
        assertFalse(form.isFinishing());

        JsonObject ticket = submit(form, "The list is empty");
        assertEquals(1, zendesk.tickets().size());
        assertEquals("user@example.org", ticket.get("email").getAsString());
        assertEquals("Files", ticket.get("subject").getAsString());
        assertEquals("The list is empty", ticket.get("description").getAsString());
        Fragment fragment = form.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        String tags = ticket.get("tags").toString(), guid = fragment.getArguments().getString("guid");
        assertTrue(tags, guid != null && tags.contains("\"did:" + guid + "\""));
        assertTrue(tags, tags.contains("\"subject:problem\"") && tags.contains("\"app-version:7.0.0\"")
                && tags.contains("\"carrier:") && tags.contains("\"os-version:"));
        assertEquals(form.getString(R.string.feedback_submit_success), ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());

        zendesk.stop();
        FeedbackActivity again = openForm(new Intent(host.app, FeedbackActivity.class));
        submit(again, "Again");
        assertNotNull(dialog(again, "ZendeskError"));
        assertFalse(again.isFinishing());
    }

    @Test
    public void faqLoadsItsAddressMailsOpensFeedbackAndWalksBack() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FAQWebViewActivity.start(from);
        FAQWebViewActivity faq = open(FAQWebViewActivity.class, shadowOf(from).getNextStartedActivity(), a -> true);
        WebView page = faq.findViewById(R.id.webview);
        assertEquals(faq.getString(R.string.faq_url), shadowOf(page).getLastLoadedUrl());

        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:help@example.org?subject=Hi");
        Intent chooser = shadowOf(faq).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("help@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Object bridge = shadowOf(page).getJavascriptInterface("Android");
        bridge.getClass().getMethod("nextScreen").invoke(bridge);
        assertEquals(FeedbackActivity.class.getName(), shadowOf(faq).getNextStartedActivity().getComponent().getClassName());

        shadowOf(page).setCanGoBack(true);
        faq.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(faq.isFinishing());
        shadowOf(page).setCanGoBack(false);
        faq.onBackPressed();
        assertTrue(faq.isFinishing());
    }

    @Test
    public void anUnexpectedJobFailureOffersFeedbackWithItsError() {
        MainActivity2 main = host.start(MainActivity2.class, new Intent(host.app, MainActivity2.class)).get();
        JobSender.sendSubmit(main, new JobArgs(new JobClass(FailingJob.class), false), null);
        host.runUntil(() -> dialog(main, "UncaughtException") != null);

        dialog(main, "UncaughtException").getDialog().findViewById(R.id.dialog_positive).performClick();
        FeedbackActivity form = openForm(shadowOf(main).getNextStartedActivity());
        String description = submit(form, "It stopped").get("description").getAsString();
        assertTrue(description, description.startsWith("It stopped\nERROR LOG:\n" + FailingJob.class.getName() + ".runJob("));
        assertTrue(description, description.endsWith("java.lang.IllegalStateException: disk went away"));
    }
}
