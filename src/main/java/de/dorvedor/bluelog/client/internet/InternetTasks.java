/*
 * Holds network and location helpers. isOnline reports whether an active network connection
 * exists. setTripsAddresses reverse-geocodes a finished trip's first and last track coordinates
 * with the platform Geocoder. It stores the results as the trip's start and end addresses through
 * the shared DatabaseHelper DAOs.
 */
package de.dorvedor.bluelog.client.internet;

import android.content.Context;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import de.dorvedor.bluelog.client.database.DatabaseHelper;
import de.dorvedor.bluelog.greenserver.entity.Address;
import de.dorvedor.bluelog.greenserver.entity.Coordinate;
import de.dorvedor.bluelog.greenserver.entity.TrackEntry;
import de.dorvedor.bluelog.greenserver.entity.Trip;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class InternetTasks {
	
	public static boolean isOnline(Context context) {
	    ConnectivityManager cm =
	        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Does nothing unless the trip has at least two track entries; otherwise the trip is returned
	 * unchanged and unsaved. Geocoder lookups can throw IOException.
	 */
	public static Trip setTripsAddresses(Context context, Trip finishedTrip) throws SQLException, IOException {
		if(finishedTrip.getTrackEntries() != null && finishedTrip.getTrackEntries().size() > 1) {
			RuntimeExceptionDao<Trip, Integer> tripDAO = DatabaseHelper.getInstance(context).getTripDAO();
			RuntimeExceptionDao<Address, Integer> addressDAO = DatabaseHelper.getInstance(context).getAddressDAO();
			
			// The trip is persisted before its track entries are iterated and its addresses are
			// attached.
			tripDAO.createOrUpdate(finishedTrip);
			CloseableIterator<TrackEntry> entryIterator = finishedTrip.getTrackEntries().closeableIterator();
			// One pass keeps the first coordinate as start and the last one seen as end; with
			// three entries, end is the third entry's coordinate.
			Coordinate startCoord = entryIterator.next().getCoordinate();
			Coordinate endCoord = startCoord;
			while(entryIterator.hasNext()) {
				endCoord = entryIterator.next().getCoordinate();
			}
			// Closing the iterator releases the underlying database cursor.
			entryIterator.close();
			
			Geocoder geoCoder = new Geocoder(context);
			Address address;
			
			// start
			
			List<android.location.Address> foundAddresses = geoCoder.getFromLocation(startCoord.getLat(), startCoord.getLng(), 1);
			android.location.Address res;
			// When no address is found, the city becomes null but the coordinate is still stored.
			if(foundAddresses == null || foundAddresses.isEmpty()) {
				res = null;
			}
			else {
				res = foundAddresses.get(0);
			}
			// Relies on the trip already holding an Address object; each call inserts it as a new
			// row.
			address = finishedTrip.getStartAddress();
			address.setCity(res != null ? res.getLocality() : null);
			address.setCoordinate(startCoord);
			finishedTrip.setStartAddress(address);
			addressDAO.create(address);
	
			// end
			
			foundAddresses = geoCoder.getFromLocation(endCoord.getLat(), endCoord.getLng(), 1);
			if(foundAddresses == null || foundAddresses.isEmpty()) {
				res = null;
			}
			else {
				res = foundAddresses.get(0);
			}
			address = finishedTrip.getEndAddress();
			address.setCity(res != null ? res.getLocality() : null);
			address.setCoordinate(endCoord);
			finishedTrip.setEndAddress(address);
			addressDAO.create(address);
			
			// The final update writes the references to both newly created addresses.
			tripDAO.update(finishedTrip);
		}
		return finishedTrip;
	}

}
