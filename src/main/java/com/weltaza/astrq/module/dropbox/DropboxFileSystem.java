package com.weltaza.astrq.module.dropbox;

import android.net.Uri;

import com.dropbox.core.DbxException;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astrq.filesystem.BaseFileSystem;
import com.weltaza.astrq.filesystem.File2;

import java.util.ArrayList;
import java.util.List;

import unnamed.DropboxSession;
import unnamed.ItemNotFoundException;
import unnamed.SecureStore;
import unnamed.UriIoErrorException;

/**
 * Serves dropbox://account/path. Each account's token is kept in SecureStore under
 * {@link #keyFor}; without one, or when the server refuses it, a DropboxException asks for login.
 */
public class DropboxFileSystem extends BaseFileSystem {
    public static final ImmutableSet<String> SCHEMES = ImmutableSet.of("dropbox");

    @Override
    public ImmutableSet<String> getSchemes() {
        return SCHEMES;
    }

    @Override
    protected File2 createFile(Uri uri) {
        return new DropboxFile(uri, this);
    }

    public static String keyFor(Uri uri) {
        return uri.getScheme() + "://" + Strings.nullToEmpty(uri.getAuthority());
    }

    public DropboxSession sessionFor(Uri uri) {
        Optional<String> token = SecureStore.instance.get(keyFor(uri));
        if (!token.isPresent()) {
            throw new DropboxException(uri);
        }
        return new DropboxSession(token.get());
    }

    public Metadata lookupEntry(Uri uri) throws ItemNotFoundException {
        try {
            return sessionFor(uri).getClient().getMetadata(uri.getPath());
        } catch (GetMetadataErrorException e) {
            throw new ItemNotFoundException(uri);
        } catch (DbxException e) {
            throw failure(uri, e);
        }
    }

    /** The folder's entries, over as many list_folder pages as the server gives. */
    public Iterable<Metadata> listChildren(Uri uri) throws DbxException {
        String path = "/".equals(uri.getPath()) ? "" : uri.getPath();
        List<Metadata> entries = new ArrayList<>();
        try {
            ListFolderResult page = sessionFor(uri).getClient().listFolder(path);
            entries.addAll(page.getEntries());
            while (page.getHasMore()) {
                page = sessionFor(uri).getClient().listFolderContinue(page.getCursor());
                entries.addAll(page.getEntries());
            }
        } catch (InvalidAccessTokenException e) {
            throw failure(uri, e);
        }
        return entries;
    }

    private static RuntimeException failure(Uri uri, DbxException e) {
        return e instanceof InvalidAccessTokenException ? new DropboxException(uri) : new UriIoErrorException(uri, e);
    }
}
