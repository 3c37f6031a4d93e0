package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Stand-in for the Play services sign-in part: the account chooser that
 * GoogleAccountCredential.newChooseAccountIntent starts. It hands on to the platform's chooser,
 * which takes the same arguments.
 */
public final class AccountPicker {

	private AccountPicker() {
	}

	@SuppressWarnings("deprecation")
	public static Intent newChooseAccountIntent(Account selectedAccount,
			ArrayList<Account> allowableAccounts, String[] allowableAccountTypes,
			boolean alwaysPromptForAccount, String descriptionOverrideText,
			String addAccountAuthTokenType, String[] addAccountRequiredFeatures,
			Bundle addAccountOptionsBundle) {
		return AccountManager.newChooseAccountIntent(selectedAccount, allowableAccounts,
				allowableAccountTypes, alwaysPromptForAccount, descriptionOverrideText,
				addAccountAuthTokenType, addAccountRequiredFeatures, addAccountOptionsBundle);
	}
}
