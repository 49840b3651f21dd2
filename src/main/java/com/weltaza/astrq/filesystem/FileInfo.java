package com.weltaza.astrq.filesystem;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astrq.util.ParcelUtils;
import com.weltaza.astrq.util.UriUtils;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import unnamed.MimeType;

/**
 * What is known about a file: made by a {@link Builder}, read through its public fields.
 */
public class FileInfo implements Parcelable, Serializable {
    public final String uri;
    public final String name;
    public final String path;
    public final MimeType mimetype;
    public final long size;
    public final long lastModified;
    public final boolean isDir, isFile, exists, hidden;
    public final Set<Permission> permissions;
    public final Map<String, String> extras;

    FileInfo(Builder b) {
        uri = b.uri;
        name = b.name;
        path = b.path;
        mimetype = b.mimetype;
        size = b.size;
        lastModified = b.lastModified;
        isDir = b.isDir;
        isFile = b.isFile;
        exists = b.exists;
        hidden = b.hidden;
        // Copies, since one builder is reused for many rows.
        permissions = b.permissions.isEmpty() ? EnumSet.noneOf(Permission.class) : EnumSet.copyOf(b.permissions);
        extras = new HashMap<>(b.extras);
    }

    public Uri uri() {
        return Uri.parse(uri);
    }

    public Uri getUri() {
        return uri();
    }

    public Uri getParent() {
        return UriUtils.getParent(uri());
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(FileInfo copy) {
        Builder b = new Builder();
        b.uri = copy.uri;
        b.name = copy.name;
        b.path = copy.path;
        b.mimetype = copy.mimetype;
        b.size = copy.size;
        b.lastModified = copy.lastModified;
        b.isDir = copy.isDir;
        b.isFile = copy.isFile;
        b.exists = copy.exists;
        b.hidden = copy.hidden;
        b.permissions.addAll(copy.permissions);
        b.extras.putAll(copy.extras);
        return b;
    }

    /**
     * The little that the uri itself tells, for when the file can't be looked up.
     */
    public static FileInfo from(Uri uri) {
        return builder().setUri(uri).build();
    }

    @Override
    public String toString() {
        return uri;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(builder(this));
    }

    public static final Parcelable.Creator<FileInfo> CREATOR = new ParcelUtils.TypedParcelCreator<FileInfo>(FileInfo.class) {
        @Override
        protected FileInfo createFromParcel(Parcel source, ClassLoader loader) {
            return ((Builder) source.readSerializable()).build();
        }
    };

    public static class Builder implements Serializable {
        public String uri;
        public String name;
        public String path;
        public MimeType mimetype;
        public long size;
        public long lastModified;
        public boolean isDir, isFile, exists, hidden;
        public Set<Permission> permissions = EnumSet.noneOf(Permission.class);
        public Map<String, String> extras = new HashMap<>();

        /**
         * Sets the uri with the path, name and the type the name suggests.
         */
        public Builder setUri(Uri uri) {
            this.uri = uri.toString();
            path = uri.getPath();
            name = uri.getLastPathSegment();
            mimetype = MimeType.fromFileName(name);
            return this;
        }

        public Uri getUri() {
            return Uri.parse(uri);
        }

        public Builder put(String key, String value) {
            extras.put(key, value);
            return this;
        }

        public Builder addPermission(Permission permission) {
            permissions.add(permission);
            return this;
        }

        public FileInfo build() {
            return new FileInfo(this);
        }
    }
}
