package com.weltaza.astrq;

import android.content.Intent;
import android.os.Bundle;

import com.weltaza.astrq.jobs.JobId;
import com.weltaza.astrq.jobs.JobSender;
import com.weltaza.astrq.util.ParcelUtils;

import unnamed.HostActivity;
import unnamed.JobProgressDialog;

/**
 * The main screen. Job notifications open it to show a job's progress or error, or to cancel it.
 */
public class MainActivity2 extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            onJobIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onJobIntent(intent);
    }

    private void onJobIntent(Intent intent) {
        if (intent.getData() == null || !"job".equals(intent.getData().getScheme())) {
            return;
        }
        JobId jobId = JobId.fromUri(intent.getData());
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            JobProgressDialog.newInstance(jobId).show(getSupportFragmentManager(), "JobProgress");
        } else if ("com.weltaza.astrq.jobs.action.ERROR".equals(intent.getAction())) {
            intent.setExtrasClassLoader(ParcelUtils.getClassLoader());
            jobErrorReceiver.showError(jobId, (Exception) intent.getExtras().get("com.weltaza.astrq.jobs.extra.ERROR"));
        } else if ("com.weltaza.astrq.jobs.action.CANCELED".equals(intent.getAction())) {
            JobSender.sendCancel(this, jobId);
        }
    }
}
