/*
 * Saves a finished trip in the background, together with its track entries and cost positions,
 * then reports the outcome on the UI thread. doInBackground returns the saved Trip, a
 * TripWithoutGPSException when there are too few track entries, or any caught exception.
 * onPostExecute tells these apart by type, shows a toast for each, and reloads the trips overview
 * after a successful save.
 */
package de.dorvedor.bluelog.client.task.ride;

import android.os.AsyncTask;
import android.widget.Toast;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import de.dorvedor.bluelog.client.R;
import de.dorvedor.bluelog.client.database.DatabaseHelper;
import de.dorvedor.bluelog.client.internet.InternetTasks;
import de.dorvedor.bluelog.client.local.TripWithoutGPSException;
import de.dorvedor.bluelog.client.main.MainActivity;
import de.dorvedor.bluelog.client.task.showtrips.ShowTripsATGetTripsOverviewFromUser;
import de.dorvedor.bluelog.greenserver.entity.CostPosition;
import de.dorvedor.bluelog.greenserver.entity.TrackEntry;
import de.dorvedor.bluelog.greenserver.entity.Trip;

import java.util.List;

public class RideATSendTripWithTrackings extends AsyncTask<Void, Void, Object> {

	Trip trip = null;
	List<TrackEntry> trackEntries = null;
	List<CostPosition> costPositions = null;
	MainActivity activity = null;

	public RideATSendTripWithTrackings(
			MainActivity activity,
			Trip trip,
			List<TrackEntry> trackEntries,
			List<CostPosition> costPositions) {
		this.activity = activity;
		this.trip = trip;
		this.trackEntries = trackEntries;
		this.costPositions = costPositions;
	}

	@Override
	protected Object doInBackground(Void... pParams) {
		try {
			// At least two track entries are needed. Otherwise nothing is saved.
			if(this.trackEntries!= null && this.trackEntries.size()>1 ){
				RuntimeExceptionDao<Trip, Integer> trip_dao = DatabaseHelper.getInstance(this.activity).getTripDAO();
				// The trip is created first so that it has the generated id that its track entries
				// and cost positions reference.
				trip_dao.create(this.trip);

				// Adding to this ORMLite collection inserts each entry into the database, linked
				// to the trip.
				ForeignCollection<TrackEntry> trackEntriesCollection = trip_dao.getEmptyForeignCollection("trackEntries");
				for(TrackEntry t : this.trackEntries){
					t.setTrip(this.trip);
					trackEntriesCollection.add(t);
				}
				this.trip.setTrackEntries(trackEntriesCollection);

				ForeignCollection<CostPosition> costPositionsCollection = trip_dao.getEmptyForeignCollection("costPositions");
				for(CostPosition c : this.costPositions){
					c.setTrip(this.trip);
					costPositionsCollection.add(c);
				}
				this.trip.setCostPositions(costPositionsCollection);

				// Reloads the row with the highest id, which is taken to be the trip just created.
				QueryBuilder<Trip, Integer> query = trip_dao.queryBuilder();
				query.orderBy("_id", false);
				this.trip = trip_dao.queryForFirst(query.prepare());

				// Get addresses for start and end of the trip
				try {
					InternetTasks.setTripsAddresses(this.activity, this.trip);
				} catch (Exception e) {
					e.printStackTrace();
					// ignore error here. it's only stringdata
				}

				return this.trip;
			} else {
				return new TripWithoutGPSException();
			}
		} catch(Exception e) {
			return e;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if(result instanceof Trip) {
			Toast.makeText(
					this.activity,
					this.activity.getResources().getString(R.string.info_msg_tripsent),
					Toast.LENGTH_LONG).show();
			ShowTripsATGetTripsOverviewFromUser asyncTask = new ShowTripsATGetTripsOverviewFromUser(this.activity);
			asyncTask.execute();
		} else if (result instanceof TripWithoutGPSException) {
			Toast.makeText(
					this.activity,
					this.activity.getResources().getString(R.string.exception_msg_tripwasempty),
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(
					this.activity,
					((Exception) result).getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}
}
