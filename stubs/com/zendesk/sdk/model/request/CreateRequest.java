// Stand-in for Zendesk's support SDK v1 (not served): a new ticket, sent as JSON with these fields.
package com.zendesk.sdk.model.request;

import java.util.List;

public class CreateRequest {
    private String description, email, subject;
    private List<String> tags, attachments;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setAttachments(List<String> attachments) {
        this.attachments = attachments;
    }
}
