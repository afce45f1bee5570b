// Stand-in for Google+ people: the current person is the client's signed-in device account.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
	public static final PeopleApi PeopleApi = new PeopleApi();

	public static class PeopleApi {
		public Person getCurrentPerson(GoogleApiClient client) {
			return new Person(client.account);
		}
	}
}
