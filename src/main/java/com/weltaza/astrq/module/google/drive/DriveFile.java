package com.weltaza.astrq.module.google.drive;

import android.net.Uri;

import com.google.api.services.drive.model.File;
import com.weltaza.astrq.filesystem.BaseFile;
import com.weltaza.astrq.filesystem.File2;
import com.weltaza.astrq.filesystem.FileInfo;
import com.weltaza.astrq.filesystem.Permission;
import com.weltaza.astrq.module.google.DriveFields;

import java.io.InputStream;
import java.util.List;

import unnamed.FileOutput;
import unnamed.FileAccessException;

/**
 * A file of the googledrive scheme: the last path segment of its uri is its Drive id, and a uri
 * without one is the account's root.
 */
public class DriveFile extends BaseFile {
    private final DriveFileSystem fs;
    private File file;

    public DriveFile(Uri uri, DriveFileSystem fs) {
        this(uri, fs, null);
    }

    public DriveFile(Uri uri, DriveFileSystem fs, File file) {
        super(uri, fs);
        this.fs = fs;
        this.file = file;
    }

    public String getFileId() {
        String id = uri.getLastPathSegment();
        return id == null ? "/" : id;
    }

    File getFile() {
        if (file == null) {
            file = fs.getFile(uri, getFileId(), DriveFields.FILE_FIELDS);
        }
        return file;
    }

    @Override
    public FileInfo.Builder populateInfo(FileInfo.Builder builder) {
        if (getFileId().equals("/")) {
            DriveUtil.fillDirectoryInfo(uri, builder);
        } else {
            DriveUtil.fillFileInfo(uri, getFile(), builder);
        }
        builder.addPermission(Permission.READ).addPermission(Permission.WRITE);
        return builder;
    }

    @Override
    public List<File2> getChildren() {
        return fs.listFiles(this);
    }

    /**
     * Google-native documents have no download url and are read through their export link.
     */
    @Override
    public InputStream getInputStream() {
        File f = getFile();
        String url = f.getDownloadUrl();
        if (url == null && DriveFileSystem.EXPORT_FORMATS.containsKey(f.getMimeType()) && f.getExportLinks() != null) {
            url = f.getExportLinks().get(DriveFileSystem.EXPORT_FORMATS.get(f.getMimeType()).mimeType);
        }
        if (url == null) {
            throw new FileAccessException();
        }
        return fs.openInputStream(uri, url);
    }

    @Override
    public FileInfo createChild(FileInfo desired, boolean overwrite) {
        FileInfo created = DriveUtil.createFile(uri, fs, desired, this);
        notifyChange(false);
        return created;
    }

    @Override
    public FileOutput createOutputStream(long expectedLength) {
        return wrapOutput(DriveOutputStream.create(fs.getDrive(uri), uri, getFileId(), getFile().getMimeType(),
                expectedLength));
    }

    @Override
    public boolean delete() {
        boolean deleted = DriveUtil.deleteFile(uri, fs, getFile());
        if (deleted) {
            notifyChange(true);
        }
        return deleted;
    }
}
