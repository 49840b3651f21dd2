package com.weltaza.astrq.module.google;

import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

import java.util.Collection;
import java.util.Collections;

public class DriveFields {
    /** Where the Drive client sends its requests; runs and tests may point it at another host. */
    public static String ROOT_URL = Drive.DEFAULT_ROOT_URL;

    public static final String FILE_FIELDS = "*";

    public static final int MAX_RESULTS = 1000;

    public static final Collection<String> SCOPES = Collections.singleton(DriveScopes.DRIVE);
}
