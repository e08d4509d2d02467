/*
 * Starts the launcher activity through the shared harness. Checks that its pager holds two pages
 * and that views of both the ride page and the trips page can be found in the activity right after
 * start.
 */
package de.dorvedor.bluelog.client.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.dorvedor.bluelog.client.LogbookHarness;
import de.dorvedor.bluelog.client.R;

/** Starts the app in its host here: `mvn test -Dtest=MainActivityTest`. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void tearDown() {
		LogbookHarness.reset();
	}

	@Test
	public void startsWithRidePageAndTripsPage() {
		// Robolectric.buildActivity(MainActivity.class).setup(), as the launcher starts it
		MainActivity activity = LogbookHarness.start();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Two matches the page count that MainActivity passes to its tabs adapter.
		assertEquals(2, pager.getAdapter().getCount());
		assertNotNull(activity.findViewById(R.id.fragment_task_ride_choose_btn_private));
		// Found without swiping, because the trips page is created next to the current ride page.
		assertNotNull(activity.findViewById(R.id.fragment_task_show_trips_list_by_date));
	}
}
