/*
 * Drops its requestId argument and has no getRequestId, unlike Amazon's class.
 */
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Amazon's in-app purchasing (a billing service).
 */
public final class ProductDataResponse {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus status;
    private final Map<String, Product> products;
    private final Set<String> unavailableSkus;

    public ProductDataResponse(RequestId requestId, RequestStatus status, Map<String, Product> products,
            Set<String> unavailableSkus) {
        this.status = status;
        this.products = products;
        this.unavailableSkus = unavailableSkus;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    public Map<String, Product> getProductData() {
        return products;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }
}
