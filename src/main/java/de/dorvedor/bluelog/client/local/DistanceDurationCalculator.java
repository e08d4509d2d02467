/*
 * Formats trip measurements for display: durations as zero-padded hours, minutes and seconds, and
 * distances as kilometres with one decimal place.
 */
package de.dorvedor.bluelog.client.local;

import java.text.DecimalFormat;

public class DistanceDurationCalculator {
	
	public static String secondsToHoursString(double timeInSeconds) {
		// Fractional seconds are truncated, so 3725.9 becomes 3725, which gives 1 h, 2 min and 5
		// s, shown as "01:02:05 h". Hours are not wrapped, so 360000 s gives "100:00:00 h".
		long seconds = (long) timeInSeconds;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		seconds = seconds % 60;
		minutes = minutes % 60;
		String secondsStr = String.valueOf(seconds);
		String minutesStr = String.valueOf(minutes);
		String hoursStr = String.valueOf(hours);
		if(seconds < 10) {
			secondsStr = "0" + secondsStr;
		}
		if(minutes < 10) {
			minutesStr = "0" + minutesStr;
		}
		if(hours < 10) {
			hoursStr = "0" + hoursStr;
		}
		return hoursStr + ":" + minutesStr + ":" + secondsStr + " h";
	}
	
	public static String metersToKilometersString(double distanceInMeters) {
		// Rounds to one decimal, so 1234 m becomes "1.2 km"; the decimal separator follows the
		// default locale.
		DecimalFormat df = new DecimalFormat("0.0");
		String distanceInMetersStr = (df.format(distanceInMeters / 1000)) + " km";
		return distanceInMetersStr;
	}
}
