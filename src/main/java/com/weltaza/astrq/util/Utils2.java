package com.weltaza.astrq.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.io.Closeables;
import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.Permission;
import com.weltaza.astrq.json.UriSet;
import com.weltaza.astrq.preference.AstroPreferences;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.Scanner;
import java.util.Set;
import java.util.SortedSet;

import unnamed.MimeType;
import unnamed.Logger;
import unnamed.ProgressListener;
import unnamed.VolumeManager;
import unnamed.StorageVolume;
import unnamed.StreamWrapper;
import unnamed.UsageChecker;

/**
 * All purpose class for doing everything from formatting dates to getting current activity to copying bytes
 */
public final class Utils2 {

    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.00");
    public static final SimpleDateFormat SHORT_DATE_TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm");
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MM-dd  yyyy");
    public static final SimpleDateFormat DATE_TIME_FORMAT =
        new SimpleDateFormat("E, MMM dd yyyy HH:mm:ss a");

    public static final String TMP_DIR =
        Environment.getExternalStorageDirectory() + File.separator + "tmp";
    static final Calendar PREVIOUS_YEAR_CALENDAR;

    static {
        // This is fixed once, at class load, to one year before that moment.
        PREVIOUS_YEAR_CALENDAR = Calendar.getInstance();
        PREVIOUS_YEAR_CALENDAR.add(Calendar.YEAR, -1);
    }

    public static final String[] STORAGE_PATHS;

    static {
        // Both capitalisations are listed because the filters are matched with case-sensitive
        // contains().
        STORAGE_PATHS = new String[] {
            "/mnt",
            "/removable",
            "/Removable",
            "/storage",
            "/Storage"
        };
    }

    public static int dpToPixels(final float dp, final Context context) {
        // Pixels scale with densityDpi / 160 and are truncated, not rounded. Example: 16 dp at 480
        // dpi gives 48 px.
        return (int) (dp * (context.getResources()
            .getDisplayMetrics().densityDpi / 160f));
    }

    /**
     * Gets the proper string representation of a set of permissions from the filesystem module.
     *
     * @param permSet The permissions to represent as a string.
     * @return The permissions as a string.
     */
    public static String permissionsToString(ImmutableSet<Permission> permSet) {
        // A null set gives an empty string, without the leading space.
        if (permSet == null) {
            return "";
        }
        // The result always starts with a space. Example: {READ, WRITE} gives " RW", in the set's
        // iteration order. An empty set gives " ", and permissions other than READ and WRITE add
        // nothing.
        String permStr = " ";
        ImmutableList<Permission> permissions = permSet.asList();
        for (int i = 0; i < permissions.size(); i++) {
            switch (permissions.get(i)) {
                case READ:
                    permStr += "R";
                    break;
                case WRITE:
                    permStr += "W";
                    break;
                default:
                    break;
            }
        }
        return permStr;
    }

    /**
     * Prevents dividing by 0 and keeps max at 100. Uses the absolute values.
     */
    public static int percent(long value, long max) {
        // Examples: percent(-50, 200) gives 25. percent(5, 0) gives 100. percent(0, 0) gives 0.
        // percent(300, 200) is capped at 100.
        value = Math.abs(value);
        max = Math.abs(max);
        if (max == 0) {
            return (value == 0) ? 0 : 100;
        }
        long result = (value * 100) / max;
        result = result > 100 ? 100 : result;
        return (int) result;
    }

    /**
     * Close all closeables that are not null. The last IOException encountered is rethrown.
     *
     * @param closeables Input or Output Stream
     */
    public static void closeAll(Closeable... closeables) {
        IOException exception = null;
        for (Closeable c : closeables) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    exception = e;
                    Logger.logError(Utils2.class, e);
                }
            }
        }
        // rethrow exception
        if (exception != null) {
            // Every non-null closeable is closed even after an earlier one fails. Only the last
            // IOException is rethrown, unchecked, and earlier ones are only logged.
            throw Utils2.<RuntimeException>sneakyThrow(exception);
        }
    }

    /**
     * Copy bytes from InputStream to OutputStream executing ProgressListener callback every 1 seconds.
     *
     * @param in       InputStream to copy bytes from
     * @param out      OutputStream to copy bytes to
     * @param buffer   Buffer to copy bytes to before writing to OutputStream
     * @param callback ProgressListtener to receive call backs during copying
     * @param size     Final total size of bytes so progress listener gets a final call
     * @throws IOException
     */
    public static void copyStream(final InputStream in, final OutputStream out, final byte[] buffer, final ProgressListener callback, final long size) throws IOException {
        copyStream(in, out, buffer, callback, size, true);
    }

    public static void copyStream(final InputStream in, final OutputStream out, final byte[] buffer, final ProgressListener callback, final long size, final boolean checkCancelation) throws IOException {

        InputStream tempIn = in;
        OutputStream tempOut = out;

        try {
            tempIn = StreamWrapper.wrapInput(tempIn);
            tempOut = StreamWrapper.wrapOutput(tempOut);
            copyWithProgress(tempIn, tempOut, buffer, callback, size, checkCancelation);

        } finally {
            // The wrapped streams are closed and a final progress call reporting the full size is
            // made on every exit, including when the copy fails or is cancelled.
            closeAll(tempIn, tempOut);
            if (callback != null) {
                callback.onProgress(size, size);
            }
        }
    }

    public static void copyWithProgress(final InputStream in, final OutputStream out, byte[] buffer, final ProgressListener callback, final long size) {
        copyWithProgress(in, out, buffer, callback, size, true);

    }

    public static void copyWithProgress(final InputStream in, final OutputStream out, byte[] buffer, final ProgressListener callback, final long size, final boolean checkCancelation) {

        if (buffer == null) {
            // The default buffer is 0xffff = 65535 bytes.
            buffer = new byte[0xffff];
        }

        // Figure out how far we've come
        long totalBytes = 0;
        // The number of bytes just read from the stream
        int bytesRead = 0;
        // end time for providing progress callback
        long endTime = 0;
        try {
            endTime = System.currentTimeMillis();
            // Cancellation is checked before each read, before each write and after each write. A
            // cancel therefore stops the copy without writing another buffer.
            do {
                // check for cancelation if checkCancelation is true. Keep doing this a lot!!!
                if (checkCancelation) {
                    Cancellation.checkCancelled();
                }
                // read new bytes into the buffer
                bytesRead = in.read(buffer);
                // check to be sure there are bytes to read
                if (bytesRead > 0) {
                    // write bytes read from the IS to the OS
                    if (checkCancelation) {
                        Cancellation.checkCancelled();
                    }
                    out.write(buffer, 0, bytesRead);
                    // increment total bytes
                    totalBytes += bytesRead;
                    // check for cancelation
                    if (checkCancelation) {
                        Cancellation.checkCancelled();
                    }
                    // check for callback. If not null then do it.
                    if (System.currentTimeMillis() - endTime > 1000) {
                        if (callback != null) {
                            callback.onProgress(totalBytes, size);
                            endTime = System.currentTimeMillis();
                        }
                    }
                }
            } while (bytesRead > 0);
            // Final progress call
            if (callback != null) callback.onProgress(totalBytes, size);

            // rethrow any IOException
        } catch (IOException ioe) {
            // IOExceptions leave unchecked, so this method needs no throws clause.
            throw Utils2.<RuntimeException>sneakyThrow(ioe);
        }

    }

    public static String getFileExtension(String filename) {
        if (filename == null) {
            return null;
        }
        // Examples: "Photo.JPG" gives "jpg". "dir.d/file" gives null because the last slash
        // follows the last dot. ".bashrc" gives null because a leading dot is not an extension.
        // "a/.bashrc" gives "bashrc" because the dot is past index 0.
        int lastExtDot = filename.lastIndexOf('.');
        int lastPathSep = filename.lastIndexOf('/');

        if (lastPathSep > lastExtDot) {
            return null;
        } else if (lastExtDot > 0) {
            return filename.substring(lastExtDot + 1).toLowerCase(Locale.US);
        }
        return null;
    }

    public static boolean hasSameExtension(String fileName, String other) {
        // Two names that both lack an extension compare equal (null equals null).
        return Objects.equal(getFileExtension(other), getFileExtension(fileName));
    }

    public static void logBundle(String tag, Bundle extras) {
        if (extras == null) return;
        for (String key : extras.keySet()) {
            Object val = extras.get(key);
            String valStr;

            // Each element of a string array is prefixed with "Uri: ".
            if (val instanceof String[]) {
                StringBuilder sb = new StringBuilder();
                for (String str : (String[]) val) {
                    sb.append("Uri: ").append(str).append("  ");
                }
                valStr = sb.toString();
            } else {
                valStr = extras.get(key) == null ? "null" : extras.get(key).toString();

                // Nested Bundles are logged recursively before the line for their own key.
                if (val instanceof Bundle) logBundle(tag, (Bundle) val);
            }

            Log.d(tag, "key:" + key + "  val:" + valStr);
        }


    }


    public static void logCursor(String tag, final Cursor c) {
        if (c == null) return;
        // This moves the caller's cursor. Afterwards it sits past the last row.
        c.moveToFirst();
        if (c.getCount() == 0 || c.getColumnCount() == 0) return;
        do {
            for (int i = 0; i < c.getColumnCount(); i++) {
                Logger.logDebug(tag, "col " + i + ":  " + c.getColumnName(i) + "  val:" + c.getString(i));
            }
        } while (c.moveToNext());
    }

    public static String formatDateTime(final long dateTimeInSeconds) {
        Calendar c = Calendar.getInstance();
        c.roll(Calendar.YEAR, -1);

        Date date = new Date(dateTimeInSeconds);
        String dateTimeFormated = DATE_TIME_FORMAT.format(date);

        return dateTimeFormated;
    }

    public static String formatSize(final long size) {
        return formatSizeWithBase(size, false);
    }

    /**
     * Returns the given size in a readable format where 1000 MB is one GB, or 1024 MB if inBinary is set.
     *
     * @param size     The size, in bytes, to format.
     * @param inBinary Whether one GB is 1024 MB instead of 1000 MB.
     * @return The size as a readable string in B/KB/MB/GB.
     */
    public static String formatSizeWithBase(final long size, boolean inBinary) {
        String sizeStr = "";
        // In decimal mode one GB is 1000 MiB (1048576000 bytes). Example: 1500000000 bytes gives
        // "1.43 GB" in decimal mode and "1.40 GB" in binary mode.
        long gigabyte = inBinary ? 1073741824L : 1048576000L;
        // Negative sizes give a bare "0" with no unit.
        if (size < 0) {
            sizeStr = "0";
        } else if (size < SizeUnit.KB.value) {
            sizeStr = String.valueOf(size) + " " + SizeUnit.B.name();
        } else if (size < 1 * 1024 * 1024) {
            sizeStr = DECIMAL_FORMAT.format(size / (1024f)) +
                " " + SizeUnit.KB.name();
        } else if (size < gigabyte) {
            sizeStr = DECIMAL_FORMAT.format(size / (1024f * 1024f)) +
                " " + SizeUnit.MB.name();
        } else {
            sizeStr = DECIMAL_FORMAT.format((float) size / gigabyte) +
                " " + SizeUnit.GB.name();

        }
        return sizeStr;
    }

    public static final void installApkFromPath(Context context, final String path) {
        Utils2.installApk(context, Uri.parse("file://" + path));
    }

    public static final void installApk(final Context context, final Uri uri) {

        Intent intent = null;
        // From M the generic install action is used. Older releases address the system package
        // installer activity directly.
        if (Sdk.isAtLeast(Build.VERSION_CODES.M)) {
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setType("application/vnd.android.package-archive");
            intent.setClassName("com.android.packageinstaller",
                    "com.android.packageinstaller.PackageInstallerActivity");
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // file URIs must go through the FileProvider
            intent.setData(FileProvider.getUriForFile(context, "com.weltaza.astrq.fileprovider",
                    new File(uri.getPath())));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setData(uri);
        }
        context.startActivity(intent);

    }

    public static final void uninstallPackage(Context context, String packageName) {
        Intent intent = null;
        if (Sdk.isAtLeast(Build.VERSION_CODES.M)) {
            intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
        } else {
            intent = new Intent(Intent.ACTION_DELETE);
            intent.setType("application/vnd.android.package-archive");
            intent.setClassName("com.android.packageinstaller",
                    "com.android.packageinstaller.UninstallerActivity");
        }
        // The data must be a "package:" URI naming the package to remove.
        intent.setData(Uri.parse("package:" + packageName));
        intent.putExtra("android.intent.extra.UNINSTALL_ALL_USERS", true);
        context.startActivity(intent);
    }

    /**
     * Get the version of the application.
     *
     * @param context the context of the application.
     * @return the version of the application.
     */
    public static String getAppVersion(Context context) {
        String versionName = "";

        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Returns "" when the version name is absent or the package lookup fails.
            versionName = Strings.nullToEmpty(pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("Util", e);
        }
        return versionName;
    }

    /**
     * Remove a specified string suffix from a string if that suffix exists.
     *
     * @param str    The string that may contain the suffix.
     * @param suffix The suffix to be removed from the string.
     * @return The string with the suffix removed, if it was present.
     */
    public static String removeSuffix(String str, String suffix) {
        // A null str is returned as null.
        if (str != null && str.endsWith(suffix))
            return str.substring(0, str.length() - suffix.length());
        return str;
    }

    public static String removePrefix(String str, String prefix) {
        // Unlike removeSuffix, str must not be null here.
        return str.startsWith(prefix)
                ? str.substring(prefix.length())
                : str;
    }

    /**
     * Gets a string array containing the mount points for all available storage mediums.
     *
     * @return The storage paths
     */
    public static String[] getStoragePaths() {
        return getMountedStoragePaths(STORAGE_PATHS);
    }

    /**
     * Get a list of readable storage mount points as file URIs.
     * @return a list of storage URIs, falling back to /mnt/sdcard or the root.
     */
    public static ArrayList<Uri> getStorageUris() {
        final ArrayList<Uri> result = new ArrayList<Uri>();
        final String[] paths = getStoragePaths();

        for (int i = 0; i < paths.length; ++i) {
            final Uri uri = new Uri.Builder()
                    .scheme("file")
                    .authority("")
                    .path(paths[i])
                    .build();

            final File file = new File(uri.getPath());
            if (file.exists() && file.canRead()) {
                result.add(uri);
            }
        }

        // The fallback is /mnt/sdcard if it exists, otherwise the root, so the result is never
        // empty. Unlike the scanned paths, readability is not checked here.
        if (result.size() == 0) {
            Uri uri = new Uri.Builder()
                    .scheme("file")
                    .authority("")
                    .path("/mnt/sdcard")
                    .build();
            File file = new File(uri.getPath());
            if (file.exists()) {
                result.add(uri);
            } else {
                uri = new Uri.Builder()
                        .scheme("file")
                        .authority("")
                        .path("/")
                        .build();
                result.add(uri);
            }
        }

        return result;
    }

    /**
     * Get the currently mounted storage points of the /mnt directory.
     * If {@code filters} is not null, then it will be used to reject paths not containing the specific storage mount point.
     * This is a good way to prevent mount points like /mnt/sdcard/.cache from showing up on different devices.
     *
     * @param filters If not null, 'contains' will be called on all storage mount points to filter out
     *                results, and therefore this array should contain a list of directories to expect.
     * @return the available storage points
     */
    public static String[] getMountedStoragePaths(String[] filters) {
        // Use StorageManager
        try {
            List<StorageVolume> volumes = VolumeManager.getStorageVolumes();
            List<String> paths = new ArrayList<String>(volumes.size());
            for (StorageVolume vol : volumes) {
                switch (vol.getState()) {
                    case Environment.MEDIA_MOUNTED:
                    case Environment.MEDIA_MOUNTED_READ_ONLY:
                        paths.add(vol.getPath());
                        break;
                }
            }
            // When VolumeManager succeeds, filters are not used. Only mounted and read-only
            // mounted volumes are returned.
            return paths.toArray(new String[paths.size()]);
            // Fall back to more complicated methods if it can't be called
        } catch (Exception e) {
            Logger.logException(Utils2.class, e, "Exception encountered trying to use StorageManager to get devices");
            if (Sdk.isLegacyDevice()) {
                List<String> mountPointList = new ArrayList<String>();
                File dir = new File("/storage");
                if (dir.isDirectory()) {

                    boolean otg = true;
                    File usbdisk = new File("/mnt/usbotg");
                    if (usbdisk.exists()) {
                        mountPointList.add(usbdisk.getAbsolutePath());
                        otg = false;
                    }

                    String[] children = dir.list();
                    for (int i = 0; i < children.length; i++) {
                        String path = children[i];

                        File newfile = new File("/storage/" + path);
                        // /storage/usbotg is only taken when /mnt/usbotg was not already added, so
                        // the same OTG disk is not listed twice.
                        if (path.equalsIgnoreCase("usbotg") && otg) {

                            mountPointList.add(newfile.getAbsolutePath());
                        } else {
                            // rfs*, usbdisk_* and emulated entries under /storage are skipped.
                            if (path.toLowerCase().startsWith("rfs") || path.toLowerCase().startsWith("usbdisk_") || path.equalsIgnoreCase("emulated")) {
                                // do nothing ... skip it
                            } else {
                                mountPointList.add(newfile.getAbsolutePath());
                            }
                        }
                    }
                }
                if (Sdk.hasExtraUsbMounts()) {
                    String[] roots = new String[]{"/mnt/external_id",
                            "/mnt/usb_storage", "/mnt/usb_storage2"};
                    for (String path : roots) {
                        File newfile = new File(path);
                        if (newfile.exists()) {
                            mountPointList.add(newfile.getAbsolutePath());
                        }
                    }

                }
                return mountPointList.toArray(new String[]{});
            }

            File file = new File("/proc/mounts");

            List<String> mounts = new ArrayList<String>();
            List<String> mountPoints = new ArrayList<String>();
            FileInputStream is = null;
            try {
                is = new FileInputStream(file);
                Scanner scanner = new Scanner(is);
                while (scanner.hasNextLine()) {
                    String line = scanner.nextLine();
                    mounts.add(line);
                    // A /proc/mounts line is "device mountpoint type options ...", so tokens[1] is
                    // the mount point.
                    String[] tokens = line.split(" ");

                    // this is looking at the device folder specifically. If it is not explicitly found then it is not valid.
                    if (filters == null) {
                        mountPoints.add(tokens[1]);
                    } else {
                        for (int i = 0; i < filters.length; ++i) {
                            // A mount point that contains more than one filter string is added
                            // once for each match. Any path with a dot is rejected, not only
                            // hidden folders.
                            if (tokens[1].contains(filters[i])
                                    && !tokens[1].contains(".")
                                    && !tokens[1].contains("asec")
                                    && !tokens[1].contains("obb")
                                    && !tokens[1].contains("secure")
                                    && !tokens[1].contains("debugfs")) {

                                // To prevent extra cache folder from showing
                                // up. Example: /mnt/sdcard/.cache
                                mountPoints.add(tokens[1]);
                            }
                        }
                    }
                }

            } catch (FileNotFoundException fnfe) {

                Logger.logError("Util", fnfe);

            } finally {
                if (is != null) {
                    Closeables.closeQuietly(is);
                }
            }
            final String[] result = mountPoints.toArray(new String[]{});
            return result;
        }
    }

    /**
     * Gets the base name for a file by removing the extension.
     *
     * @param fileName The full file name
     * @return The file name without extension (base)
     */
    public static String getBaseName(String fileName) {
        // Only the last dot counts: "archive.tar.gz" gives "archive.tar". A leading-dot name such
        // as ".bashrc" is returned unchanged. fileName must not be null.
        int num = fileName.lastIndexOf('.');
        if (num <= 0) {
            return fileName;
        }
        return fileName.substring(0, num);
    }

    /**
     * Creates an intent that can create a shortcut with an optional Drawable
     * for the icon.
     */
    public static Intent createShortcutIntent(Context context, String name, Intent launchIntent, Drawable bm) {
        Logger.logError(Utils2.class, "createShortCut path:", launchIntent.getStringExtra("com.weltaza.net.fm.extra_file_path"));
        Intent shIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        shIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);

        if (bm instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) bm).getBitmap();

            if (bitmap != null) {

                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // The icon is 72 scaled pixels. Example: scaledDensity 2.0 gives a 144 x 144 px
                // bound. Drawables that are not BitmapDrawables add no icon extra.
                bitmap = scaleBitmap(bitmap,
                        (int) (72f * metrics.scaledDensity), // 72 is a 'magic', but
                        // also 'common', value
                        (int) (72f * metrics.scaledDensity)
                );

                shIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
            }
        }

        return shIntent;
    }

    /**
     * Scales a bitmap down or up so that the longest side fits the size.
     *
     * @param bm       The bitmap.
     * @param maxWidth The maximum width the bitmap should be (if bm width is
     *                 less than this, bitmap will be scaled up).
     * @param maxHeight The maximum height the bitmap should be (if bm height
     *                 is less than this, bitmap will be scaled up).
     * @return A scaled bitmap.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        if (bm == null) {
            return null;
        }

        int width = bm.getWidth();
        int height = bm.getHeight();
        // create a matrix for the manipulation
        Matrix matrix = new Matrix();
        float scale;

        // we need it to scale up if smaller
        if (width > height) {
            scale = (float) maxWidth / (float) width;
        } else {
            scale = (float) maxHeight / (float) height;
        }

        matrix.setScale(scale, scale);
        // recreate the new Bitmap
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * Converts a Drawable to a Bitmap.
     *
     * @param d The drawable.
     * @return A bitmap of the drawable.
     */
    public static Bitmap drawableToBitmap(Drawable d) {
        if (d instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) d).getBitmap();
            // A BitmapDrawable's bitmap is copied as immutable, so the result never shares pixels
            // with the drawable.
            return b.copy(b.getConfig(), false);
        }

        // Other drawables are drawn at their intrinsic size, so that size must be positive.
        Bitmap bitmap = Bitmap.createBitmap(
                d.getIntrinsicWidth(), d.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);

        return bitmap;
    }

    /**
     * Helper class should not be constructed.
     */
    private Utils2() {
        // Throwing here also blocks construction through reflection.
        throw new UnsupportedOperationException();
    }

    public enum SizeUnit {
        /**
         * GB.value is 1024 * 1024 * 1000, matching the decimal gigabyte in formatSizeWithBase.
         * binaryValue is 2^30, which still fits an int.
         */
        B(1, 1), KB(1024, 1024), MB(1024 * 1024, 1024 * 1024), GB(1024 * 1024 * 1000, (1024 * 1024 * 1024));
        public int value;
        public int binaryValue;

        SizeUnit(int value, int binaryValue) {
            this.value = value;
            this.binaryValue = binaryValue;
        }
    }

    public static Uri getDefaultStartUri() {
        return Uri.parse(AstroPreferences.externalStorageUri);
    }

    public static Uri[] getSavedUris() {
        AstroPreferences appSharedPrefs = AstroPreferences.getInstance();
        return appSharedPrefs.searchTargets.toArray(new Uri[]{});
    }

    public static void saveUris(List<Uri> uris) {
        UriSet set = new UriSet();
        set.addAll(uris);
        AstroPreferences mAppSharedPrefs = AstroPreferences.getInstance();
        mAppSharedPrefs.searchTargets = set;
        mAppSharedPrefs.savePreferences();
    }

    public static String readStreamToString(InputStream inputStream)
            throws IOException {
        byte[] bytes = new byte[64 * 1024];

        ByteArrayOutputStream sb = new ByteArrayOutputStream();
        int bytesRead;
        do {
            // read new bytes into the buffer
            bytesRead = inputStream.read(bytes);
            // check to be sure there are bytes to read

            if (bytesRead > 0) {
                // The bytes are decoded once, with the platform default charset, after the
                // whole stream is read. The stream is not closed here, so the caller still owns it.
                sb.write(bytes, 0, bytesRead);
            }
        } while (bytesRead > 0);


        return sb.toString();
    }

    public static <T> Collection<T> newCompatibleCollection(Collection<T> original) {
        // The returned collection is always empty. A SortedSet keeps its comparator, so ordering
        // matches the original.
        if (original instanceof Set) {
            if (original instanceof SortedSet) {
                return Sets.newTreeSet(((SortedSet) original).comparator());
            } else {
                return Sets.newHashSet();
            }
        } else if ((original instanceof Queue) || (Sdk.isAtLeast(9) && original instanceof Deque)) {
            return Lists.newLinkedList();
        } else {
            return Lists.newArrayList();
        }
    }

    public static Intent createActivityIntent(Context context,
                                              Class<? extends Activity> activity) {
        Intent intent = new Intent(context, activity);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Returns true if lower than {@link Build.VERSION_CODES#LOLLIPOP}
     */
    public static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * @return true if usage access has still to be granted and its settings screen can be opened.
     */
    public static boolean needsUsageAccess(Context context) {
        boolean needsUsageAccess = false;
        // Before Lollipop this is always false. Otherwise usage access must be missing and its
        // settings screen must resolve.
        if (!isPreLollipop()) {
            final Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            needsUsageAccess = UsageChecker.isUapDisabled(context)
                    && isIntentResolvable(context, intent);
        }
        return needsUsageAccess;
    }

    /**
     * Returns the screen diagonal in inches, rounded to a tenth and multiplied by 100, or "-1" if unknown.
     */
    public static String getScreenSizeInches(Context context) {

        double screenInches = 0.0;
        String screenSize = "-1";

        WindowManager windowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);

        if (windowManager == null)
            return screenSize;

        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = windowManager.getDefaultDisplay();

        boolean widthIsShorter = display.getRotation() == Surface.ROTATION_90
                || display.getRotation() == Surface.ROTATION_270;
        display.getMetrics(displayMetrics);

        // A dpi below 1 would make the division meaningless, so "-1" is returned instead.
        if (displayMetrics.xdpi < 1 || displayMetrics.ydpi < 1)
            return screenSize;

        // Inches per axis are pixels divided by dots per inch. When the display is rotated 90 or
        // 270 degrees, the pixel counts are swapped before dividing.
        double x = displayMetrics.widthPixels / displayMetrics.xdpi;
        double y = displayMetrics.heightPixels / displayMetrics.ydpi;

        if (widthIsShorter) {
            x = displayMetrics.heightPixels / displayMetrics.xdpi;
            y = displayMetrics.widthPixels / displayMetrics.ydpi;
        }

        screenInches = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
        // Example: a 5.47 inch diagonal rounds to 55 tenths, which is returned as "550".
        screenInches = Math.round(screenInches * 10);
        screenSize = Integer.valueOf((int) screenInches * 10).toString();

        return screenSize;
    }

    public static String getDeviceType(Context context) {
        boolean phoneFormFactor = !context.getResources().getBoolean(R.bool.is_tablet);

        return (phoneFormFactor ? "phone" : "tablet");
    }

    public static boolean isViewFileIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        return Intent.ACTION_VIEW.equals(intent.getAction()) &&
               extras != null &&
               extras.containsKey("com.weltaza.net.fm.extra_file_path");
    }

    public static MimeType getMimeType(FileInfo fileInfo) {
        MimeType mimetype = fileInfo.mimetype;
        if (mimetype == null || mimetype.toString().isEmpty()) {
            // With no stored type, the type comes from the path's extension, falling back to
            // MimeType.DEFAULT when there is none.
            String extension =
                    MimeTypeMap.getFileExtensionFromUrl(fileInfo.uri().getPath());
            if (extension.isEmpty()) {
                mimetype = MimeType.DEFAULT;
            } else {
                mimetype = new MimeType(extension);
            }
        }
        return mimetype;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            // With a null activity, the current activity is used. If there is none, a warning is
            // logged and nothing is hidden.
            if (!ASTRO.getInstance().getCurrentActivity().isPresent()) {
                String tag = "Util";
                Logger.logWarning(tag, "Failed to retrieve an active activity.");
                return;
            }
            activity = (Activity) ASTRO.getInstance().getCurrentActivity().get();
        }

        View focus = activity.getCurrentFocus();
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Nothing happens when no view has focus.
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static boolean isIntentResolvable(Context context, final Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isAppInForeground(final Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos =
                activityManager.getRunningAppProcesses();

        if (appProcessInfos != null) {
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
                // Only the process whose name equals the package name counts. Other processes of
                // the app are ignored.
                if (appProcessInfo.importance ==
                                ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcessInfo.processName.equals(packageName))
                    return true;
            }
        }

        return false;
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates
        // unchanged without being declared. The RuntimeException return type only lets callers
        // write "throw sneakyThrow(e)" so the compiler sees the branch end.
        throw (T) thrown;
    }


    public enum RateState {
        UNKNOWN,
        OK,
        LATER,
        NEVER,
        DONTENJOYAPP
    }
}
