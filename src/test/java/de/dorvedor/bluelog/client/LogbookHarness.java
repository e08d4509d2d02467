package de.dorvedor.bluelog.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.dorvedor.bluelog.client.database.DatabaseHelper;
import de.dorvedor.bluelog.client.local.Constants;
import de.dorvedor.bluelog.client.main.MainActivity;
import de.dorvedor.bluelog.client.task.showtrips.ShowTripsFragment;
import de.dorvedor.bluelog.greenserver.entity.Address;
import de.dorvedor.bluelog.greenserver.entity.Coordinate;
import de.dorvedor.bluelog.greenserver.entity.TrackEntry;
import de.dorvedor.bluelog.greenserver.entity.Trip;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as its launcher does and clears the app's static state after a test. */
public class LogbookHarness {

	/** Takes the activity that start() built through the rest of its lifecycle. */
	public static ActivityController<MainActivity> controller;

	/**
	 * Builds MainActivity and takes it through create, start and resume, as the launcher does. It
	 * then waits for the trips list, so callers get a settled screen.
	 */
	public static MainActivity start() {
		Application app = RuntimeEnvironment.getApplication();
		// Granted before the activity is built, so the app has the permission from its first
		// lifecycle call on.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// The trips page loads its list in the background: wait for it, so no test races it.
		ListView list = (ListView) activity.findViewById(R.id.fragment_task_show_trips_list_by_date);
		waitFor(() -> list.getAdapter() != null);
		return activity;
	}

	/** Taps a menu item of the trips page, which the pager shows only while that page is current. */
	public static void clickMenuItem(MainActivity activity, int id) {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
		// Runs the page switch and the rebuild of the options menu, so the trips page's items are
		// present when the menu is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Menu menu = shadowOf(activity).getOptionsMenu();
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
	}

	/** Stores a trip of 10 km in 20 minutes from Bremen to Hamburg with track entries at 53.0, 8.8. */
	public static Trip storeTrip(int type, long startTime, int trackEntries) {
		// drivenDistance is in meters and drivenTime in seconds. 10000 m in 1200 s is 10.0 km in
		// 00:20:00 h, an average of 30 km/h.
		Trip trip = new Trip();
		trip.setType(type);
		trip.setStartTime(startTime);
		trip.setDrivenDistance(10000.0);
		trip.setDrivenTime(1200.0);
		trip.setStartAddress(address("Bremen"));
		trip.setEndAddress(address("Hamburg"));
		RuntimeExceptionDao<Trip, Integer> trips = db().getTripDAO();
		// The trip is created first, so its entries have a trip id to point at. Each add below
		// writes one entry.
		trips.create(trip);
		ForeignCollection<TrackEntry> entries = trips.getEmptyForeignCollection("trackEntries");
		// With 0 track entries, the trip cannot be opened from the trips page.
		for (int i = 0; i < trackEntries; i++) {
			TrackEntry entry = new TrackEntry();
			Coordinate coordinate = new Coordinate();
			coordinate.setLat(53.0);
			coordinate.setLng(8.8);
			entry.setCoordinate(coordinate);
			entry.setTrip(trip);
			entries.add(entry);
		}
		return trip;
	}

	private static Address address(String city) {
		Address address = new Address();
		address.setCity(city);
		return address;
	}

	public static DatabaseHelper db() {
		return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Runs only main-looper tasks that are already due. It neither moves the clock nor waits for
	 * background threads.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the app's background tasks have made the condition true. */
	public static void waitFor(BooleanSupplier condition) {
		// Counted in real sleeps: Robolectric's clock stands still unless a test moves it.
		for (int tries = 0; tries < 500; tries++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				// 500 tries with 20 ms sleeps come to at least 10 s, the time the failure message
				// names.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("condition not met in 10 s");
	}

	public static void reset() {
		Constants.recordingTrip = null;
		Constants.tripToShow = null;
		Constants.tripSortByDate = true;
		ShowTripsFragment.refresh = false;
		db().close();
	}
}
