/*
 * Stand-in for the app-indexing service of Google Play services (see AppIndex): what the user
 * does with a Thing.
 */
package com.google.android.gms.appindexing;

public class Action {

    public static final String TYPE_VIEW = "ViewAction";
    public static final String STATUS_TYPE_COMPLETED = "CompletedActionStatus";

    private Action() {
    }

    /**
     * The builder drops its type, object and status, unlike Play services, whose Action carries
     * them.
     */
    public static final class Builder {

        public Builder(String actionType) {
        }

        public Builder setObject(Thing thing) {
            return this;
        }

        public Builder setActionStatus(String actionStatus) {
            return this;
        }

        public Action build() {
            return new Action();
        }
    }
}
