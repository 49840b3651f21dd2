package unnamed;

import android.net.Uri;

import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;
import com.weltaza.astrq.filesystem.FileSystem;
import com.weltaza.astrq.util.Utils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Rewrites the archive that a zip uri's authority names. The bytes written become the entry at
 * entryPath, in place of one of that name; given the archive's root uri, closing without writing
 * removes the entry and what lies below it. The new archive replaces the old one on close.
 */
public class ZipWriter extends OutputStream {
    private final FileSystem fileSystem;
    private final Uri archiveUri;
    private final String entryName;
    private final boolean remove;
    private final ProgressListener listener;
    private File temp;
    private ZipOutputStream out;

    public ZipWriter(FileSystem fileSystem, Uri nodeUri, String entryPath, ProgressListener listener) {
        this.fileSystem = fileSystem;
        archiveUri = Uri.parse(nodeUri.getAuthority());
        entryName = entryPath.startsWith("/") ? entryPath.substring(1) : entryPath;
        remove = nodeUri.getPathSegments().isEmpty();
        this.listener = listener;
    }

    /**
     * On first use: copies the other entries into a new archive and opens this entry there.
     */
    private ZipOutputStream open() throws IOException {
        if (out == null) {
            temp = File.createTempFile("zip", null);
            out = new ZipOutputStream(new FileOutputStream(temp));
            try (ZipFile zip = new ZipFile(fileSystem.fileCache.getPath(archiveUri, fileSystem, listener))) {
                for (ZipEntry entry : Collections.list(zip.entries())) {
                    String name = trimSlash(entry.getName());
                    if (!name.equals(trimSlash(entryName)) && !(remove && name.startsWith(entryName + "/"))) {
                        ZipEntry copy = new ZipEntry(entry.getName());
                        copy.setTime(entry.getTime());
                        out.putNextEntry(copy);
                        try (InputStream in = zip.getInputStream(entry)) {
                            ByteStreams.copy(in, out);
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                Closeables.close(out, true);
                out = null;
                temp.delete();
                throw e;
            }
            if (!remove) {
                out.putNextEntry(new ZipEntry(entryName));
            }
        }
        return out;
    }

    private static String trimSlash(String name) {
        return name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
    }

    @Override
    public void write(int b) throws IOException {
        open().write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        open().write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        open().close();
        try (InputStream in = new FileInputStream(temp)) {
            Utils2.copyStream(in, fileSystem.getFile(archiveUri).getOutputStream(temp.length()),
                    null, listener, temp.length());
        } finally {
            temp.delete();
        }
    }
}
