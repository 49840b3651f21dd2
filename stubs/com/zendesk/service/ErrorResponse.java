// Stand-in for Zendesk's support SDK v1 (not served): why a request failed.
package com.zendesk.service;

public class ErrorResponse {
    private final String responseBody;

    public ErrorResponse(String responseBody) {
        this.responseBody = responseBody;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
