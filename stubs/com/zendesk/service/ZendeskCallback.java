// Stand-in for Zendesk's support SDK v1 (not served): the answer to a request, on the main thread.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
