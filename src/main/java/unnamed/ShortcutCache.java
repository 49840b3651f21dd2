package unnamed;

import android.net.Uri;
import android.os.Parcel;

import com.weltaza.astrq.jobs.Job;
import com.weltaza.astrq.jobs.JobArgs;
import com.weltaza.astrq.jobs.JobClass;
import com.weltaza.astrq.jobs.JobResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shortcut query results kept between loads; dropped whenever the store changes.
 */
public final class ShortcutCache {
    static final Map<Object, Object> CACHE = new ConcurrentHashMap<Object, Object>();

    public enum Category {
        FILE_TYPES, STORAGE_LOCATIONS, CONNECTED_CLOUD_SERVICES, RECENTS, FAVOURITES, BOOKMARKS, STORAGE_DEVICES,
        SEARCHES
    }

    public enum Filter {
        MOUNT_EXISTS, FILE_EXISTS, HIDDEN
    }

    public static void clearCache() {
        CACHE.clear();
    }

    public static JobArgs createQueryArgs(Category category, List<Filter> filters) {
        return new Query.Args(category, filters == null ? new ArrayList<Filter>() : filters);
    }

    public static class Result implements JobResult {
        public final List<Shortcut> shortcuts = new ArrayList<>();
    }

    public static class Query extends Job<Result> {
        private Args args;

        @Override
        public void setJobArgs(JobArgs args) {
            this.args = (Args) args;
        }

        @Override
        protected Result runJob() {
            String key = args.category + "" + args.filters;
            Result result = (Result) CACHE.get(key);
            if (result == null) {
                result = new Result();
                for (Shortcut s : load(args.category)) {
                    if (!(args.filters.contains(Filter.HIDDEN) && s.isHidden())
                            && !(args.filters.contains(Filter.MOUNT_EXISTS) && !exists(s.getUri(), true))
                            && !(args.filters.contains(Filter.FILE_EXISTS) && !exists(s.getUri(), false))) {
                        result.shortcuts.add(s);
                    }
                }
                CACHE.put(key, result);
            }
            return result;
        }

        private List<? extends Shortcut> load(Category category) {
            switch (category) {
                case FILE_TYPES: return ShortcutManager.getHomeShortcuts(context);
                case STORAGE_LOCATIONS: return ShortcutManager.getAllLocationShortcuts(context, null);
                case STORAGE_DEVICES: return ShortcutManager.getVolumeShortcuts(context);
                case CONNECTED_CLOUD_SERVICES: return ShortcutManager.getUnmatchedAccountShortcuts();
                case RECENTS: return ShortcutManager.getRecentShortcuts();
                case SEARCHES: return ShortcutManager.getSearchShortcuts();
                default: return ShortcutManager.getBookmarkShortcuts();
            }
        }

        /** Local files only: the file, or the storage root (first two path segments) it lies on. */
        private static boolean exists(Uri uri, boolean mount) {
            if (uri == null || !"file".equals(uri.getScheme())) {
                return true;
            }
            List<String> segments = uri.getPathSegments();
            String path = mount && segments.size() > 2 ? "/" + segments.get(0) + "/" + segments.get(1) : uri.getPath();
            return new File(path).exists();
        }

        static class Args extends JobArgs {
            public static final Creator<Args> CREATOR = new Creator<Args>() {
                @Override
                public Args createFromParcel(Parcel source) {
                    JobArgs.CREATOR.createFromParcel(source);
                    List<Filter> filters = new ArrayList<>();
                    for (String name : source.createStringArrayList()) {
                        filters.add(Filter.valueOf(name));
                    }
                    return new Args(Category.valueOf(source.readString()), filters);
                }

                @Override
                public Args[] newArray(int size) {
                    return new Args[size];
                }
            };

            final Category category;
            final List<Filter> filters;

            Args(Category category, List<Filter> filters) {
                super(new JobClass(Query.class), true);
                this.category = category;
                this.filters = filters;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
                ArrayList<String> names = new ArrayList<>();
                for (Filter filter : filters) {
                    names.add(filter.name());
                }
                dest.writeStringList(names);
                dest.writeString(category.name());
            }
        }
    }

    private ShortcutCache() {
    }
}
