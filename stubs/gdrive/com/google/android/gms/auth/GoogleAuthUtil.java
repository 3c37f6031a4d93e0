package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

/**
 * Stand-in for the Play services sign-in part (sign-in services are not rebuilt). It has the two
 * calls GoogleAccountCredential makes: getToken before each request, invalidateToken after a 401.
 * The Drive stand-in takes any token, so a token is made from the account name.
 */
public final class GoogleAuthUtil {

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, GoogleAuthException {
		if (accountName == null) {
			throw new GoogleAuthException("No account chosen");
		}
		return "token-" + accountName;
	}

	/** A token made from the account name stays good, so there is nothing to forget. */
	public static void invalidateToken(Context context, String token) {
	}
}
