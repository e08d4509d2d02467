/*
 * Tests recording a ride from the ride page. Each test starts the app, types 12345 as the start
 * kilometer count, taps the private button, then feeds simulated GPS fixes through the shadowed
 * location manager. Each fix carries an elapsed time that grows by the given step, so distance and
 * time thresholds can be reached without waiting. The geocoder shadow turns latitudes into Bremen
 * or Hamburg, so ending a ride stores cities. Tests of storing wait on toasts because that work
 * finishes in the background.
 */
package de.dorvedor.bluelog.client.task.ride;

import static de.dorvedor.bluelog.client.LogbookHarness.db;
import static de.dorvedor.bluelog.client.LogbookHarness.idle;
import static de.dorvedor.bluelog.client.LogbookHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import de.dorvedor.bluelog.client.LogbookHarness;
import de.dorvedor.bluelog.client.R;
import de.dorvedor.bluelog.client.local.Constants;
import de.dorvedor.bluelog.client.local.DistanceDurationCalculator;
import de.dorvedor.bluelog.client.main.MainActivity;
import de.dorvedor.bluelog.greenserver.entity.TrackEntry;
import de.dorvedor.bluelog.greenserver.entity.Trip;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityGeocoderShadow.class)
public class RideChooseFragmentTest {

	MainActivity activity;
	RideChooseFragment fragment;
	/**
	 * Running fix time in milliseconds: after steps of 4000 and 4000, the second fix sits at 8000
	 * ms.
	 */
	long elapsed = 0;

	@Before
	public void startRide() {
		activity = LogbookHarness.start();
		// The fragment is found by the tag a FragmentPagerAdapter gives page 0, built from the
		// pager id and that position.
		fragment = (RideChooseFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		((EditText) activity.findViewById(R.id.fragment_task_ride_choose_txt_kmSOnStart)).setText("12345");
		activity.findViewById(R.id.fragment_task_ride_choose_btn_private).performClick();
		// Runs the work posted by the tap, so the record layout is shown before a test looks at
		// views or feeds fixes.
		idle();
	}

	@After
	public void tearDown() {
		LogbookHarness.reset();
	}

	@Test
	public void recordsFixesAsTrackEntries() {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_task_ride_record_layout_record).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.fragment_task_ride_choose_layout_choose).getVisibility());
		assertEquals("Private", text(R.id.fragment_task_ride_record_txt_type));
		assertTrue(text(R.id.fragment_task_ride_record_txt_startTime).matches("\\d\\d:\\d\\d Uhr"));
		assertEquals(1, notifications());

		fix(53.000, 8.8, 4000);
		fix(53.001, 8.8, 4000);
		fix(53.0011, 8.8, 4000); // 11 m on: below the 30 m threshold
		fix(53.002, 8.8, 1000); // 1 s on: below the 3 s threshold
		fix(53.002, 8.8, 4000);

		// Fixes 1, 2 and 5 are kept, and the skipped third and fourth fixes leave no entry.
		assertEquals(3, fragment.entries.size());
		assertEquals(53.002, fragment.entries.get(2).getCoordinate().getLat(), 1e-9);
		double meters = Constants.recordingTrip.getDrivenDistance();
		// Two steps of 0.001 degree of latitude, about 111 m each, give about 222 m; the 2 m
		// tolerance allows for the earth model used.
		assertEquals(222, meters, 2);
		assertEquals(DistanceDurationCalculator.metersToKilometersString(meters), text(R.id.fragment_task_ride_record_txt_distance));
		assertEquals(12345, Constants.recordingTrip.getKmOnStart(), 0);
	}

	@Test
	public void rideStartsWithEmptyKmField() {
		// Ending with no fixes stores nothing. Waiting for the toast lets the end finish before a
		// second ride starts.
		activity.findViewById(R.id.fragment_task_ride_record_btnEnd).performClick();
		waitFor(() -> "Trip was empty".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) activity.findViewById(R.id.fragment_task_ride_choose_txt_kmSOnStart)).setText("");
		activity.findViewById(R.id.fragment_task_ride_choose_btn_business).performClick();
		assertEquals(1, Constants.recordingTrip.getType());
		// An empty field starts the ride with 0 instead of failing; type 1 is the type the
		// business button sets.
		assertEquals(0, Constants.recordingTrip.getKmOnStart(), 0);
	}

	@Test
	public void leavingTheScreenWhileRecordingCrashesNothing() throws InterruptedException {
		List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Uncaught exceptions of other threads are collected instead of ending the run. The
		// previous handler is restored in finally, so later tests keep it.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			fix(53.000, 8.8, 4000);
			// Destroys the activity while recording, so the later fix checks that callbacks
			// reaching a torn-down fragment throw nothing.
			LogbookHarness.controller.pause().stop().destroy();
			Thread.sleep(1500); // the status icon's 300 ms delay and a tick of the duration
			idle();
			fix(53.001, 8.8, 4000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
		// An empty list means no thread threw during or after the teardown.
		assertEquals(List.of(), crashes);
	}

	@Test
	public void pauseStopsFixesAndResumeTakesThemAgain() {
		fix(53.000, 8.8, 4000);
		TextView pause = (TextView) activity.findViewById(R.id.fragment_task_ride_record_btnPause);

		// Pausing withdraws the notification and ignores fixes, so the fix at 53.001 adds no
		// entry.
		pause.performClick();
		assertEquals("Resume", pause.getText().toString());
		assertEquals("Paused", text(R.id.fragment_task_ride_record_txt_status));
		assertEquals(0, notifications());
		fix(53.001, 8.8, 4000);
		assertEquals(1, fragment.entries.size());

		// Resuming restores the notification and shows the searching status until the next fix
		// switches it to Recording.
		pause.performClick();
		assertEquals("Pause", pause.getText().toString());
		assertEquals(activity.getString(R.string.fragment_task_ride_record_status_gps_searching), text(R.id.fragment_task_ride_record_txt_status));
		assertEquals(1, notifications());
		fix(53.002, 8.8, 4000);
		assertEquals(2, fragment.entries.size());
		assertEquals("Recording", text(R.id.fragment_task_ride_record_txt_status));
	}

	@Test
	public void spinnerChangesTypeOfOpenTrip() {
		Spinner spinner = (Spinner) activity.findViewById(R.id.fragment_task_ride_record_spinner_change_type);
		// Position 1 gives type 1, the same type the business button sets; idling lets the
		// selection listener that the spinner posts run.
		spinner.setSelection(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, Constants.recordingTrip.getType());
	}

	@Test
	public void endStoresTripWithTrackEntriesAndCities() {
		fix(53.000, 8.8, 4000);
		fix(53.004, 8.8, 4000);
		fix(53.008, 8.8, 4000);
		activity.findViewById(R.id.fragment_task_ride_record_btnEnd).performClick();

		// Storing runs in the background and ends with this toast, so a single idle is not enough.
		waitFor(() -> "Trip sent".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_task_ride_choose_layout_choose).getVisibility());
		List<Trip> trips = db().getTripDAO().queryForAll();
		assertEquals(1, trips.size());
		Trip trip = trips.get(0);
		assertEquals(0, trip.getType());
		assertEquals(12345, trip.getKmOnStart(), 0);
		// The first fix, 53.000, is below 53.005, so the shadow answers Bremen; the last, 53.008,
		// gives Hamburg.
		assertEquals("Bremen", trip.getStartAddress().getCity());
		assertEquals("Hamburg", trip.getEndAddress().getCity());
		List<Double> latitudes = new ArrayList<Double>();
		for (TrackEntry entry : trip.getTrackEntries()) {
			latitudes.add(entry.getCoordinate().getLat());
		}
		assertEquals(List.of(53.000, 53.004, 53.008), latitudes);

		ListView list = (ListView) activity.findViewById(R.id.fragment_task_show_trips_list_by_date);
		// The trips page reloads after the end, and the new trip must reach the list by date.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
	}

	@Test
	public void endStoresCitiesWhereGeocoderFindsNoAddress() {
		// At 54.000 the shadow returns null, and the trip is still saved, with a start address
		// that has no city.
		fix(54.000, 8.8, 4000);
		fix(53.008, 8.8, 4000);
		activity.findViewById(R.id.fragment_task_ride_record_btnEnd).performClick();

		waitFor(() -> "Trip sent".equals(ShadowToast.getTextOfLatestToast()));
		Trip trip = db().getTripDAO().queryForAll().get(0);
		assertNull(trip.getStartAddress().getCity());
		assertEquals("Hamburg", trip.getEndAddress().getCity());
	}

	@Test
	public void endWithOneFixStoresNothing() {
		// A single fix is not enough for a trip, so the end stores nothing and reports the trip as
		// empty.
		fix(53.000, 8.8, 4000);
		activity.findViewById(R.id.fragment_task_ride_record_btnEnd).performClick();

		waitFor(() -> "Trip was empty".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, db().getTripDAO().countOf());
	}

	/** A GPS fix, the given milliseconds after the previous one. */
	private void fix(double latitude, double longitude, long millisLater) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		elapsed += millisLater;
		// Elapsed realtime is given in nanoseconds, so an elapsed time of 8000 ms becomes
		// 8,000,000,000 ns.
		location.setElapsedRealtimeNanos(elapsed * 1_000_000L);
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Hands the fix to the registered listeners; idle then runs the work they post on the main
		// looper.
		shadowOf(manager).simulateLocation(location);
		idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int notifications() {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Counts the notifications still shown: one while recording, none while paused.
		return shadowOf(manager).getAllNotifications().size();
	}
}
