package com.google.android.gms.auth;

import android.content.Intent;

/**
 * Stand-in for the Play services sign-in part: a sign-in failure the user can fix in the screen
 * getIntent starts. google-api-client-android wraps it in UserRecoverableAuthIOException, whose
 * getIntent calls this one.
 */
public class UserRecoverableAuthException extends GoogleAuthException {

	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
