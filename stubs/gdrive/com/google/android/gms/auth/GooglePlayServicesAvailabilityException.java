package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for the Play services sign-in part: Play services missing or out of date.
 * google-api-client-android wraps it in GooglePlayServicesAvailabilityIOException, whose
 * getConnectionStatusCode calls this one.
 */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

	private final int connectionStatusCode;

	public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
		super(message, intent);
		this.connectionStatusCode = connectionStatusCode;
	}

	public int getConnectionStatusCode() {
		return connectionStatusCode;
	}
}
