/*
 * Plugs OneDrive into the app's plugin system. It maps the "onedrive" scheme to
 * `OneDriveFileSystem`, and registers a job error handler that answers `OneDriveException` by
 * opening the location setup activity. It also offers a location entry whose click launches that
 * same activity.
 */
package com.weltaza.astrq.module.one_drive;

import android.content.Intent;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileSystemProvider;
import com.weltaza.astrq.jobs.JobErrorHandler;
import com.weltaza.astrq.jobs.JobId;

import unnamed.HostActivity;
import unnamed.SmbDescriptor;
import unnamed.SmbLocationItem;
import unnamed.SmbPluginBase;

public class OneDriveModule extends SmbPluginBase {
  public static final SmbDescriptor moduleInfo = new SmbDescriptor(OneDriveModule.class);

  @Override
  public SmbDescriptor getDescriptor() {
    return moduleInfo;
  }

  @Override
  public ImmutableMap<String, Class<? extends FileSystemProvider>> getProviders() {
    // The scheme key matches `OneDriveFileSystem.SCHEMES`.
    return SmbPluginBase.ProviderMap.of("onedrive", OneDriveFileSystem.class);
  }

  @Override
  public ImmutableSet<JobErrorHandler<?>> getJobHandlers() {
    return handlerSet(new NewLocationHandler());
  }

  /**
   * Being an inner class, each handler is tied to the module instance that created it.
   */
  public class NewLocationHandler implements JobErrorHandler<OneDriveException> {
    @Override
    public Class<OneDriveException> getErrorType() {
      return OneDriveException.class;
    }

    @Override
    public void onJobError(JobId id, OneDriveException error, HostActivity ctx) {
      // Any job that fails with `OneDriveException`, for example because no credentials are
      // stored, sends the user to the setup activity.
      ctx.startActivity(new Intent(ctx, NewOnedriveLocationActivity.class));
    }
  }

  @Override
  public ImmutableSet<SmbLocationItem> getLocationItems() {
    return ImmutableSet.of(new SmbLocationItem(
        R.string.onedrive, R.drawable.ic1_onedrive, 5, true) {
      @Override
      public void onClick(HostActivity ctx) {
        // Clicking the entry starts the setup activity with `true`, the same call form used for
        // new locations.
        NewOnedriveLocationActivity.launch(ctx, true);
      }
    });
  }
}
