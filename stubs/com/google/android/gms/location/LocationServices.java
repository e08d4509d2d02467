// Stand-in for Google Play services, which no registry here serves: only the member the app uses.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
	public static final Api API = new Api();
}
