// Stand-in for Google Play services app indexing (com.google.android.gms), not available here: does nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
	public static final Api API = new Api();
	public static final AppIndexApi AppIndexApi = new AppIndexApi();
}
