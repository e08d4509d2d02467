package de.dorvedor.bluelog.client.task.ride;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Test geocoder: Robolectric's keeps its answers per Geocoder object, and the app makes its own.
 * Answers the city of a latitude below 53.005 with "Bremen", any other below 54 with "Hamburg",
 * and finds no address (null, as Geocoder may answer) from 54 on.
 */
@Implements(Geocoder.class)
public class CityGeocoderShadow {

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		// Latitudes of 54 and up stand for places without an address, so a start city can end up
		// null.
		if (latitude >= 54) {
			return null;
		}
		Address address = new Address(Locale.GERMANY);
		// 53.005 lies between the test fixes: 53.000 and 53.004 give Bremen, and 53.008 gives
		// Hamburg.
		address.setLocality(latitude < 53.005 ? "Bremen" : "Hamburg");
		List<Address> found = new ArrayList<Address>();
		found.add(address);
		return found;
	}
}
