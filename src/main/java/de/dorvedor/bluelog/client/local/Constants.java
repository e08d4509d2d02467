package de.dorvedor.bluelog.client.local;

import de.dorvedor.bluelog.greenserver.entity.Trip;

public class Constants {
	
	// ride record
	public final static int RIDE_RECORD_TRACKING_INTERVAL = 3000; // how often shall a new track be requested?, in ms
	public final static int RIDE_RECORD_TRACKING_DISTANCE = 30; // smallest distance for a new waypoint
	
	// server address
	public final static String SERVER_URL = "https://203.0.113.10:8080";
	/**
	 * All endpoints derive from SERVER_URL, so changing it moves every one.
	 */
	public final static String SERVER_URL_TRIP = SERVER_URL + "/trip";
	public final static String SERVER_URL_APPUSER = SERVER_URL + "/user";
	public final static String SERVER_URL_APPUSER_REGISTER = SERVER_URL_APPUSER + "/register";
	public final static String SERVER_URL_APPUSER_LOGIN = SERVER_URL_APPUSER + "/login";
	
	public static boolean tripSortByDate = true; // true = sort trips by date
	/**
	 * Global mutable state shared across screens; null means not set.
	 */
	public static Trip recordingTrip = null;
	public static Trip tripToShow = null;
}
