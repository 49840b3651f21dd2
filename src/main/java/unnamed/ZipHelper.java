package unnamed;

import android.net.Uri;

import com.weltaza.astrq.filesystem.FileInfo;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;

/**
 * Infos of a zip archive's entries, under uris of the archive's zip uri.
 */
public final class ZipHelper {

    /**
     * Every entry, and every folder that an entry's path names without an entry of its own.
     */
    public static Iterable<FileInfo> listInfos(Uri zipUri, Enumeration<? extends ZipEntry> entries) {
        Map<Uri, FileInfo> infos = new LinkedHashMap<>();
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            Uri.Builder uri = zipUri.buildUpon().path("/");
            for (String segment : entry.getName().split("/")) {
                if (segment.isEmpty()) {
                    continue;
                }
                Uri folder = uri.build();
                if (!folder.getPathSegments().isEmpty() && !infos.containsKey(folder)) {
                    FileInfo.Builder builder = FileInfo.builder().setUri(folder);
                    builder.isDir = builder.exists = true;
                    builder.mimetype = MimeType.DIRECTORY;
                    infos.put(folder, builder.build());
                }
                uri.appendPath(segment);
            }
            infos.put(uri.build(), applyEntry(FileInfo.builder().setUri(uri.build()), entry).build());
        }
        return infos.values();
    }

    public static FileInfo.Builder applyEntry(FileInfo.Builder builder, ZipEntry entry) {
        builder.isDir = entry.isDirectory();
        builder.isFile = !builder.isDir;
        builder.exists = true;
        builder.size = builder.isDir ? 0 : entry.getSize();
        builder.lastModified = entry.getTime();
        builder.hidden = builder.name.startsWith(".");
        if (builder.isDir) {
            builder.mimetype = MimeType.DIRECTORY;
        }
        return builder;
    }

    private ZipHelper() {
    }
}
