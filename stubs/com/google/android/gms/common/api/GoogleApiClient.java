package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services (a sign-in service): the connected client.
 */
public class GoogleApiClient {
}
