// Stand-in for Zendesk's support SDK v1 (not served): its set-up and its request provider.
// createRequest posts the ticket and the requester as JSON to <zendesk url>/api/v2/requests.json off
// the main thread (standin.ZendeskServerStandIn keeps them) and answers on the main thread; before
// init it answers with an error.
package com.zendesk.sdk.network.impl;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public enum ZendeskConfig {
    INSTANCE;

    private volatile String zendeskUrl;
    private volatile Identity identity;

    public void init(String zendeskUrl) {
        this.zendeskUrl = zendeskUrl;
    }

    public void setIdentity(Identity identity) {
        this.identity = identity;
    }

    public ProviderStore provider() {
        return new ProviderStore();
    }

    public final class ProviderStore {
        public RequestProvider requestProvider() {
            return (request, callback) -> new Thread(() -> send(request, callback)).start();
        }
    }

    private void send(CreateRequest request, ZendeskCallback<CreateRequest> callback) {
        ErrorResponse error = null;
        if (zendeskUrl == null) {
            error = new ErrorResponse("Zendesk is not initialised");
        } else {
            try {
                JsonObject body = new JsonObject();
                body.add("request", new Gson().toJsonTree(request));
                body.add("requester", new Gson().toJsonTree(identity));
                HttpURLConnection connection = (HttpURLConnection) new URL(zendeskUrl + "/api/v2/requests.json").openConnection();
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_CREATED) {
                    error = new ErrorResponse(connection.getResponseCode() + " " + connection.getResponseMessage());
                }
                connection.disconnect();
            } catch (IOException e) {
                error = new ErrorResponse(e.toString());
            }
        }
        final ErrorResponse answer = error;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer == null) {
                callback.onSuccess(request);
            } else {
                callback.onError(answer);
            }
        });
    }
}
