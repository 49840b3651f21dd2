// Stand-in for Zendesk's support SDK v1 (not served): passes the answer on until cancelled.
package com.zendesk.service;

public class SafeZendeskCallback<T> extends ZendeskCallback<T> {
    private final ZendeskCallback<T> callback;
    private volatile boolean cancelled;

    public SafeZendeskCallback(ZendeskCallback<T> callback) {
        this.callback = callback;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public void onSuccess(T result) {
        if (!cancelled) {
            callback.onSuccess(result);
        }
    }

    @Override
    public void onError(ErrorResponse error) {
        if (!cancelled) {
            callback.onError(error);
        }
    }
}
