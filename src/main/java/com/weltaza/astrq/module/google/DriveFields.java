package com.weltaza.astrq.module.google;

import com.google.api.services.drive.DriveScopes;
import com.weltaza.astrq.R;
import com.weltaza.astrq.util.AppResources;

import java.util.Collection;
import java.util.Collections;

public class DriveFields {
    /** Where the Drive and Plus clients send their requests: the google_api_server setting. */
    public static String ROOT_URL = AppResources.getString(R.string.google_api_server);

    public static final String FILE_FIELDS = "*";

    public static final int MAX_RESULTS = 1000;

    public static final Collection<String> SCOPES = Collections.singleton(DriveScopes.DRIVE);
}
