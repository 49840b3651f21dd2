// Stand-in for Zendesk's support SDK v1 (not served): an uploaded attachment, named by its token.
package com.zendesk.sdk.model.request;

public class UploadResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
