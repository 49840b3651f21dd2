package com.weltaza.astrq.module.google;

import com.google.api.client.http.HttpBackOffIOExceptionHandler;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.util.BackOff;
import com.google.api.client.util.ExponentialBackOff;

import java.io.IOException;

/**
 * Lets the wrapped initializer (the credential) set up each request, then retries requests that
 * fail on I/O with the policy's back-off.
 */
public class RetryingRequestInitializer implements HttpRequestInitializer {
    public static final Policy DEFAULT_POLICY = new Policy(10000);

    public static class Policy {
        final int maxElapsedMillis;

        Policy(int maxElapsedMillis) {
            this.maxElapsedMillis = maxElapsedMillis;
        }

        public BackOff createBackOff() {
            return new ExponentialBackOff.Builder().setMaxElapsedTimeMillis(maxElapsedMillis).build();
        }
    }

    final Policy policy;
    public final HttpRequestInitializer initializer;

    public RetryingRequestInitializer(Policy policy, HttpRequestInitializer initializer) {
        this.policy = policy;
        this.initializer = initializer;
    }

    @Override
    public void initialize(HttpRequest request) throws IOException {
        initializer.initialize(request);
        request.setIOExceptionHandler(new HttpBackOffIOExceptionHandler(policy.createBackOff()));
    }
}
