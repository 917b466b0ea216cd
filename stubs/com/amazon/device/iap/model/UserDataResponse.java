/*
 * Drops requestId, which Amazon's class returns through getRequestId.
 */
package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon's in-app purchasing (a billing service).
 */
public final class UserDataResponse {
    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus status;
    private final UserData userData;

    public UserDataResponse(RequestId requestId, RequestStatus status, UserData userData) {
        this.status = status;
        this.userData = userData;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    public UserData getUserData() {
        return userData;
    }
}
