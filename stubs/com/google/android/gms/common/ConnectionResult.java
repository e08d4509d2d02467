// Stand-in for Google Play services, which no registry here serves: only the type the app names.
package com.google.android.gms.common;

/** Outcome of a failed connection, handed to GoogleApiClient.OnConnectionFailedListener. */
public class ConnectionResult {
}
