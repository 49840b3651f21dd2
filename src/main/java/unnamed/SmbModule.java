/*
 * Plugin module that registers SmbFileProvider for every scheme in SmbFileProvider.SCHEMES. It
 * also adds SmbErrorDialogHandler, so SmbErrorException job failures show a dialog, and
 * contributes a location item whose click opens the dialog for adding a new network location.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileSystemProvider;
import com.weltaza.astrq.gui.IconSet;
import com.weltaza.astrq.jobs.JobErrorHandler;

public final class SmbModule extends SmbPluginBase {
  /**
   * One descriptor shared by every instance of the module.
   */
  private static final SmbDescriptor descriptor = new SmbDescriptor(SmbModule.class);
  
  @Override
  public SmbDescriptor getDescriptor() {
    return descriptor;
  }

  @Override
  public ImmutableMap<String, Class<? extends FileSystemProvider>> getProviders() {
    ImmutableMap.Builder<String, Class<? extends FileSystemProvider>> builder =
        SmbPluginBase.ProviderMap.builder();
    // Iterating SCHEMES keeps the registered schemes in step with the ones the provider itself
    // reports from getSchemes.
    for (String scheme : SmbFileProvider.SCHEMES) {
      builder.put(scheme, SmbFileProvider.class);
    }
    return builder.build();
  }

  @Override
  public ImmutableSet<JobErrorHandler<?>> getJobHandlers() {
    return handlerSet(new SmbErrorDialogHandler());
  }

  @Override
  public ImmutableSet<SmbLocationItem> getLocationItems() {
    return ImmutableSet.of(
        new SmbLocationItem(R.string.smb_server, IconSet.LocationType.LOCAL_NETORK.small, 6, true) {
          @Override
          public void onClick(HostActivity activity) {
            NewBlueshareLocationDialog dialog = NewBlueshareLocationDialog.newInstance();
            dialog.show(activity.getSupportFragmentManager(), "NewBlueshareLocation");
          }
        });
  }
}
