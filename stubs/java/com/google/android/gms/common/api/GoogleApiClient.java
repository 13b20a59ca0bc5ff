/*
 * Stand-in for the Google Play services client that no registry serves here. It only lets the
 * app's indexing calls run, and talks to no service.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    private GoogleApiClient() {
    }

    public void connect() {
    }

    public void disconnect() {
    }

    public static final class Builder {

        public Builder(Context context) {
        }

        /**
         * Accepts any Object, unlike Play services' typed Api parameter.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
