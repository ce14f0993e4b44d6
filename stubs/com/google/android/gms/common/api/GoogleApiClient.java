// Stand-in for Google Play services' GoogleApiClient (com.google.android.gms.common.api.GoogleApiClient):
// no Play services here; connect/disconnect do nothing.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

	private GoogleApiClient() {
	}

	public void connect() {
	}

	public void disconnect() {
	}

	/** An API a client is built with (AppIndex.API). */
	public static final class Api {
		public final String name;

		public Api(String name) {
			this.name = name;
		}
	}

	public static final class Builder {

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
