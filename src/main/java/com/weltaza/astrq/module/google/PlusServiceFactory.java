package com.weltaza.astrq.module.google;

import com.google.api.services.plus.Plus;
import com.weltaza.astrq.util.HttpClientHolder;

/**
 * A Google+ client without credentials, for public profile look-ups.
 */
public class PlusServiceFactory {
    public static Plus create() {
        return new Plus.Builder(HttpClientHolder.httpTransport, GoogleAccounts.JSON_FACTORY, null)
                .setRootUrl(DriveFields.ROOT_URL).setApplicationName("ASTROFileManager").build();
    }
}
