package unnamed;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astrq.filesystem.FileSystemProvider;
import com.weltaza.astrq.jobs.JobErrorHandler;

/**
 * Base of the app's modules: the file systems of their schemes, the handlers of their job errors
 * and the items they add to the list of new connections.
 */
public abstract class SmbPluginBase {

    public abstract SmbDescriptor getDescriptor();

    public ImmutableMap<String, Class<? extends FileSystemProvider>> getProviders() {
        return ImmutableMap.of();
    }

    public ImmutableSet<JobErrorHandler<?>> getJobHandlers() {
        return ImmutableSet.of();
    }

    public ImmutableSet<SmbLocationItem> getLocationItems() {
        return ImmutableSet.of();
    }

    protected static ImmutableSet<JobErrorHandler<?>> handlerSet(JobErrorHandler<?>... handlers) {
        return ImmutableSet.copyOf(handlers);
    }

    public static final class ProviderMap {
        public static ImmutableMap<String, Class<? extends FileSystemProvider>> of(String scheme, Class<? extends FileSystemProvider> fileSystem) {
            return ImmutableMap.<String, Class<? extends FileSystemProvider>>of(scheme, fileSystem);
        }

        public static ImmutableMap.Builder<String, Class<? extends FileSystemProvider>> builder() {
            return ImmutableMap.builder();
        }
    }
}
