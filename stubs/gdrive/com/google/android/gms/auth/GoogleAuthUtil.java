package com.google.android.gms.auth;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Play services sign-in part. It has the two
 * calls GoogleAccountCredential makes: getToken before each request, invalidateToken after a 401.
 * The Drive stand-in takes any token, so a token is made from the account name.
 */
public final class GoogleAuthUtil {

	/**
	 * Accounts whose user has yet to allow the app: as Play services does then, getToken throws
	 * UserRecoverableAuthException with an intent for the consent screen.
	 */
	public static final Set<String> NEEDS_CONSENT = Collections.synchronizedSet(new HashSet<String>());

	private GoogleAuthUtil() {
	}

	/**
	 * Ignores the scope and calls no Play services, unlike the real method, which fetches an OAuth
	 * token for it.
	 */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, GoogleAuthException {
		if (accountName == null) {
			throw new GoogleAuthException("No account chosen");
		}
		if (NEEDS_CONSENT.contains(accountName)) {
			throw new UserRecoverableAuthException("NeedPermission", new Intent("gdrive.CONSENT"));
		}
		return "token-" + accountName;
	}

	/** A token made from the account name stays good, so there is nothing to forget. */
	public static void invalidateToken(Context context, String token) {
	}
}
