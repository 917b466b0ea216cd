/*
 * Drops requestId and lacks hasMore and getUserData, unlike Amazon's class.
 */
package com.amazon.device.iap.model;

import java.util.List;

/**
 * Stand-in for Amazon's in-app purchasing (a billing service).
 */
public final class PurchaseUpdatesResponse {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus status;
    private final List<Receipt> receipts;

    public PurchaseUpdatesResponse(RequestId requestId, RequestStatus status, List<Receipt> receipts) {
        this.status = status;
        this.receipts = receipts;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }
}
