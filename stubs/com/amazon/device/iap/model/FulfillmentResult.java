package com.amazon.device.iap.model;

/**
 * Stand-in for Amazon's in-app purchasing (a billing service).
 */
public enum FulfillmentResult {
    FULFILLED, UNAVAILABLE
}
