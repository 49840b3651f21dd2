// Stand-in for Zendesk's support SDK v1 (not served): who the requests are made for.
package com.zendesk.sdk.model.access;

public interface Identity {
}
