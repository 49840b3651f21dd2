package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * The app's resources looked up by name and type, as a notification descriptor names them.
 */
public final class ResourceUtils {
    /** 0 when there is no such resource. */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String getStringResource(Context context, String name) {
        return context.getString(getResourceId(context, name, "string"));
    }

    public static int getColorResource(Context context, String name) {
        return ContextCompat.getColor(context, getResourceId(context, name, "color"));
    }

    private ResourceUtils() {
    }
}
