/*
 * Shows a long "Index refresh finished" toast when the job finishes. It ignores the result and
 * uses the application context rather than the one given to the constructor.
 */
package com.weltaza.astrq.filesystem.index;

import android.content.Context;
import android.widget.Toast;

import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.jobs.JobBase;

import unnamed.Result;

public class IndexRefreshResultHandler extends JobBase<Result> {
  public IndexRefreshResultHandler(Context context) {
    super(context);
  }

  @Override
  protected void onFinished(Result result) {
    Toast.makeText(ASTRO.getInstance().getApplicationContext(), "Index refresh finished", Toast.LENGTH_LONG).show();
  }
}
