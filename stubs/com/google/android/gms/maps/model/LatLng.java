// Stand-in for Google Play services, which no registry here serves: only the members the app uses.
package com.google.android.gms.maps.model;

/** A position in degrees. */
public final class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * No clamping or wrapping, unlike Play services.
	 */
	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
