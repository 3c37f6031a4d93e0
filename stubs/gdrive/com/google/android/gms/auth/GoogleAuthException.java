package com.google.android.gms.auth;

/**
 * Stand-in for the Play services sign-in part (Google Play services is served by no registry).
 * google-api-client-android catches it around GoogleAuthUtil.getToken and wraps it in its
 * GoogleAuthIOException.
 */
public class GoogleAuthException extends Exception {

	public GoogleAuthException(String message) {
		super(message);
	}
}
