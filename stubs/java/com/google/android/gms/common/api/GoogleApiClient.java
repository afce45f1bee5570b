// Stand-in for Google Play services' API client: the connection of one signed-in device account.
package com.google.android.gms.common.api;

import android.accounts.Account;

public class GoogleApiClient {
	public final Account account;

	/**
	 * The library's GoogleApiClient is abstract and built by its Builder.
	 */
	public GoogleApiClient(Account account) {
		this.account = account;
	}
}
