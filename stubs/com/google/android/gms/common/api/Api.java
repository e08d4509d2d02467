// Stand-in for Google Play services, which no registry here serves: only the type the app names.
package com.google.android.gms.common.api;

/** An API that a GoogleApiClient can be built with, such as LocationServices.API. */
public final class Api {
}
