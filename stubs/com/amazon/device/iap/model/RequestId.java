package com.amazon.device.iap.model;

import java.util.UUID;

/**
 * Stand-in for Amazon's in-app purchasing (a billing service): a request's id.
 */
public final class RequestId {
    private final String id = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return id;
    }
}
