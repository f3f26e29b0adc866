// Stand-in for Google Play services' GoogleApiClient: the app only declares an unused field of
// this type (LoginActivity), so the type alone is enough.
package com.google.android.gms.common.api;

public abstract class GoogleApiClient {
}
