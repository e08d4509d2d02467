package de.dorvedor.bluelog.client;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.dorvedor.bluelog.client.database.DatabaseHelper;
import de.dorvedor.bluelog.client.local.Constants;
import de.dorvedor.bluelog.client.main.MainActivity;
import de.dorvedor.bluelog.client.task.showtrips.ShowTripsFragment;

import java.util.function.BooleanSupplier;

/** Starts the app as its launcher does and clears the app's static state after a test. */
public class LogbookHarness {

	public static MainActivity start() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The trips page loads its list in the background: wait for it, so no test races it.
		ListView list = (ListView) activity.findViewById(R.id.fragment_task_show_trips_list_by_date);
		waitFor(() -> list.getAdapter() != null);
		return activity;
	}

	public static DatabaseHelper db() {
		return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
	}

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
