/*
 * Static helpers for OneDrive: one copies an item reply into a `FileInfo` builder, and
 * `OneDriveFile` uses it for every listing and creation. Another rewrites stored shortcuts that
 * still use the older skydrive activity, scheme or account type. The third builds the navigation
 * location that `OneDriveFileSystem.canConnect` installs.
 */
package com.weltaza.astrq.module.one_drive;

import android.content.ComponentName;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.common.base.Optional;
import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.gui.IconSet;
import com.weltaza.astrq.json.UriSet;
import com.weltaza.astrq.module.one_drive.api.FileInfoResponse;
import com.weltaza.astrq.module.one_drive.api.ItemType;
import com.weltaza.astrq.util.AppResources;

import java.text.SimpleDateFormat;

import unnamed.LocationBuilder;
import unnamed.Logger;
import unnamed.MimeType;
import unnamed.Shortcut;
import unnamed.ShortcutBase.ShortcutType;
import unnamed.ShortcutManager;

public class OneDriveHelper {
  public static FileInfo.Builder fillFromResponse(FileInfo.Builder builder, FileInfoResponse response) {
    Logger.debug(OneDriveHelper.class, "Builder uri:", builder.uri);

    if (builder.uri != null
        && builder.getUri().getPathSegments().size() > 0) {
      builder.name = response.name;
      // The path is only the bare name, not the chain of parent names.
      builder.path = response.name;
    }
    else {
      builder.name = ASTRO.getInstance().getString(R.string.onedrive);
      builder.path = builder.name;
    }
    builder.exists = true;
    builder.hidden = false;
    // Container types become directories, and every other type becomes a file.
    builder.isDir = ItemType.isContainer(response.type);
    builder.isFile = !builder.isDir;
    builder.size = response.size;
    // The `Z` pattern expects a numeric offset such as +0000; if parsing fails, `lastModified`
    // keeps whatever the builder already held and only a stack trace is printed.
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    try {
      builder.lastModified = dateFormat.parse(response.updated_time).getTime();
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (builder.isDir) {
      builder.mimetype = MimeType.DIRECTORY;
    }
    else {
      // The MIME type is derived from the name alone; no type from the reply is used.
      builder.mimetype = MimeType.fromFileName(builder.name);
    }
    return builder;
  }

  public static void migrateSkydriveComponents(SQLiteDatabase db) {
    for (Shortcut shortcut : ShortcutManager.getShortcutsDescending(db,
                                                                    (ShortcutType[]) null)) {
      // Null entries are skipped.
      if (shortcut == null) continue;
      boolean modified = false;
      ComponentName component = shortcut.getComponent();
      if (component != null) {
        String short_string = component.flattenToShortString();
        // The component is handled as its short string, and the old activity name is swapped for
        // the new one before it is unflattened.
        if (short_string.contains("sky_drive.NewSkydriveLocationActivity")) {
          Logger.error(OneDriveHelper.class, shortcut.toString());
          short_string = short_string.replace("sky_drive.NewSkydriveLocationActivity",
                                              "one_drive.NewOnedriveLocationActivity");
          shortcut.setComponent(ComponentName.unflattenFromString(short_string));
          modified = true;
        }
      }

      UriSet shortcut_uris = shortcut.getAuthUris();
      UriSet new_uris = new UriSet();
      for (Uri uri : shortcut_uris) {
        if (uri.getScheme().equals("skydrive")) {
          // Only the scheme changes; authority, path and query are kept.
          uri = uri.buildUpon().scheme("onedrive").build();
        }
        new_uris.add(uri);
      }
      if (!shortcut_uris.containsAll(new_uris)) {
        shortcut.setAuthUris(new_uris);
        modified = true;
      }

      Optional<String> optional = shortcut.getAccountType();
      // Only the icon is swapped; the account type value itself is left as it is.
      if (optional.isPresent() && optional.get().equals("SKYDRIVE")) {
        shortcut.setIcon(IconSet.LocationType.ONEDRIVE);
        modified = true;
      }
      if (modified) {
        // At most one database write per shortcut, and only when something changed.
        ShortcutManager.updateShortcut(shortcut, db);
      }
    }
  }

  /** @return a LocationBuilder for initializing a OneDrive Location and added to the Navigation Panel */
  public static LocationBuilder createNavLocation(long timestamp) {
    LocationBuilder lb = new LocationBuilder(
        ShortcutType.DEFAULT, ShortcutType.NAV_LOCATIONS, ShortcutType.CLOUD
    );
    lb.setActivityClass(NewOnedriveLocationActivity.class);
    lb.setLabel(AppResources.getString(R.string.onedrive));
    lb.setIcon(IconSet.LocationType.ONEDRIVE);
    lb.setVisible(Boolean.TRUE);
    lb.setTimeStamp(timestamp);
    lb.setMimeType(MimeType.DIRECTORY.toString());
    // The root URI has no path segments, so `fillFromResponse` labels it with the OneDrive string.
    lb.setUri(Uri.parse("onedrive:///"));
    lb.getExtras().putBoolean("show_file_panel", true);
    lb.getExtras().putBoolean("signup", true);
    return lb;
  }
}
