/*
 * Reads every stored trip off the UI thread, ordered by start time, then fills one of the hosting
 * activity's two trip lists on the UI thread and hides the other. The mode comes from
 * Constants.tripSortByDate when the results arrive, not when the task starts. So a flag changed
 * while the query runs still decides which list is shown.
 */
package de.dorvedor.bluelog.client.task.showtrips;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import de.dorvedor.bluelog.client.R;
import de.dorvedor.bluelog.client.database.DatabaseHelper;
import de.dorvedor.bluelog.client.local.Constants;
import de.dorvedor.bluelog.greenserver.entity.Trip;

import java.sql.SQLException;

/**
 * Loads the stored trips, newest first, and shows them in the list by date or in the list by
 * type, as Constants.tripSortByDate says; the other list is hidden.
 */
public class ShowTripsATGetTripsOverviewFromUser extends AsyncTask<Void, Void, Trip[]> {

	Activity activity;

	public ShowTripsATGetTripsOverviewFromUser(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected Trip[] doInBackground(Void... params) {
		RuntimeExceptionDao<Trip, Integer> tripDAO = DatabaseHelper.getInstance(activity).getTripDAO();
		QueryBuilder<Trip, Integer> query = tripDAO.queryBuilder();
		// false sorts descending, so the newest trip becomes row 0 of the list by date.
		query.orderBy("startTime", false);
		try {
			return tripDAO.query(query.prepare()).toArray(new Trip[0]);
		} catch (SQLException e) {
			// A database error is rethrown unchecked on the background thread instead of yielding
			// an empty array, so onPostExecute is not reached for that load.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected void onPostExecute(Trip[] trips) {
		ListView listByDate = (ListView) activity.findViewById(R.id.fragment_task_show_trips_list_by_date);
		ExpandableListView listByType = (ExpandableListView) activity.findViewById(R.id.fragment_task_show_trips_list_by_type);
		if (Constants.tripSortByDate) {
			listByDate.setAdapter(new ShowTripsByDateListAdapter(activity, trips));
			listByDate.setVisibility(View.VISIBLE);
			listByType.setVisibility(View.GONE);
		} else {
			listByType.setAdapter(new ShowTripsByTypeListAdapter(activity, trips));
			listByType.setVisibility(View.VISIBLE);
			listByDate.setVisibility(View.GONE);
		}
	}
}
