package com.lorsatia.appsupport.versionCheck;

import com.google.gson.annotations.SerializedName;

public class UpdateResponse {
    @SerializedName("latest_version_display_string")
    private String latestVersionDisplayString;

    @SerializedName("install_uri")
    private String installUri;

    public String getLatestVersionDisplayString() {
        return latestVersionDisplayString;
    }

    public String getInstallUri() {
        return installUri;
    }

    @Override
    public String toString() {
        return "UpdateResponse{" +
                "mLatestVersionDisplayString='" + latestVersionDisplayString + '\'' +
                ", mInstallUri='" + installUri + '\'' +
                '}';
    }
}
