// Stand-in for Google App Indexing (com.google.android.gms.appindexing.AppIndex): the API handle and
// AppIndexApi.start/end, which index nothing here.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

	public static final GoogleApiClient.Api API = new GoogleApiClient.Api("AppIndex.API");

	public static final AppIndexApi AppIndexApi = new AppIndexApi();

	public static final class AppIndexApi {

		public void start(GoogleApiClient client, Action action) {
		}

		public void end(GoogleApiClient client, Action action) {
		}
	}
}
