/*
 * Stand-in for the app-indexing service of Google Play services (see AppIndex): the indexed
 * content, a name and a URL.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

public class Thing {

    private Thing() {
    }

    /**
     * The setters drop their values, so every built Thing is empty.
     */
    public static final class Builder {

        public Builder setName(String name) {
            return this;
        }

        public Builder setUrl(Uri url) {
            return this;
        }

        public Thing build() {
            return new Thing();
        }
    }
}
