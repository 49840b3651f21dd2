// Stand-in for Zendesk's support SDK v1 (not served): a user known only by an email address.
package com.zendesk.sdk.model.access;

public class AnonymousIdentity implements Identity {
    private String email;

    public static class Builder {
        private final AnonymousIdentity identity = new AnonymousIdentity();

        public Builder withEmailIdentifier(String email) {
            identity.email = email;
            return this;
        }

        public Identity build() {
            return identity;
        }
    }
}
