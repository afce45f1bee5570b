// Stand-in for a Google+ person, made from a device account: its id is the account name, its
// display name the part before "@", and its gender OTHER (2), as an account has none.
package com.google.android.gms.plus.model.people;

import android.accounts.Account;

public class Person {
	private final Account mAccount;

	public Person(Account account) {
		mAccount = account;
	}

	/**
	 * Play's ids are profile ids, not account names.
	 */
	public String getId() {
		return mAccount.name;
	}

	public String getDisplayName() {
		return mAccount.name.split("@")[0];
	}

	public int getGender() {
		return 2;
	}
}
