// Stand-in for Google Play services app indexing (com.google.android.gms), not available here: does nothing.
package com.google.android.gms.appindexing;

public class Action {
	public static final String TYPE_VIEW = "http://schema.org/ViewAction";
	public static final String STATUS_TYPE_COMPLETED = "http://schema.org/CompletedActionStatus";

	public static final class Builder {

		public Builder(String actionType) {
		}

		public Builder setObject(Thing thing) {
			return this;
		}

		public Builder setActionStatus(String actionStatusType) {
			return this;
		}

		public Action build() {
			return new Action();
		}
	}
}
