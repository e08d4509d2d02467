/*
 * Shows the trip held in the shared Constants.tripToShow as a plain scrolling list with one text
 * row per track entry, giving clock time, latitude and longitude. The trip must be set before the
 * activity starts, because onCreate reads it.
 */
package de.dorvedor.bluelog.client.task.showtrips;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import de.dorvedor.bluelog.client.local.Constants;
import de.dorvedor.bluelog.greenserver.entity.TrackEntry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows Constants.tripToShow as a list of its track entries: time and coordinates.
 */
public class ShowTripActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		List<String> rows = new ArrayList<String>();
		for (TrackEntry entry : Constants.tripToShow.getTrackEntries()) {
			// Doubles print in Java's default form, so an entry recorded at 08:30:05 at 53.0, 8.8
			// becomes "08:30:05  53.0, 8.8".
			rows.add(sdf.format(new Date(entry.getRecordTimestamp())) + "  "
					+ entry.getCoordinate().getLat() + ", " + entry.getCoordinate().getLng());
		}

		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		setContentView(list);
	}
}
