// Stand-in for Google Play services app indexing (com.google.android.gms), not available here: does nothing.
package com.google.android.gms.common.api;

public final class Api {
}
