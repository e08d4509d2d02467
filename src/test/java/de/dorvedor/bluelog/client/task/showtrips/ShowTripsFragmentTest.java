/*
 * Tests the trips page. Each test stores trips straight into the database through the harness,
 * then starts the app. Through the page's views and menu, it checks the list by date, the list by
 * type, reloading, opening a trip's track entries and adding cost positions. Every stored trip
 * starts on a day of March 2026 at 08:30 and runs 10 km in 20 minutes from Bremen to Hamburg, so
 * rows differ only in date, type and track entries. Tear-down resets the fragment's static sort
 * flag and the harness state, because both outlive a test.
 */
package de.dorvedor.bluelog.client.task.showtrips;

import static de.dorvedor.bluelog.client.LogbookHarness.db;
import static de.dorvedor.bluelog.client.LogbookHarness.idle;
import static de.dorvedor.bluelog.client.LogbookHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.dorvedor.bluelog.client.LogbookHarness;
import de.dorvedor.bluelog.client.R;
import de.dorvedor.bluelog.client.main.MainActivity;
import de.dorvedor.bluelog.greenserver.entity.CostPosition;
import de.dorvedor.bluelog.greenserver.entity.Trip;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShowTripsFragmentTest {

	MainActivity activity;

	@After
	public void tearDown() {
		ShowTripsFragment.sorting = true;
		LogbookHarness.reset();
	}

	@Test
	public void listByDateShowsOneRowPerTripNewestFirst() {
		storeTrip(Trip.TRIP_TYPE_BUSINESS, 14, 0);
		storeTrip(Trip.TRIP_TYPE_BETWEEN_HOUSEHOLDS, 15, 0);
		activity = LogbookHarness.start();

		ListView list = listByDate();
		// The trip of 15 March is row 0 because trips are loaded by start time, newest first.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("15.03.2026", text(row, R.id.fragment_task_show_trips_list_child_txt_date));
		assertEquals("08:30:00", text(row, R.id.fragment_task_show_trips_list_child_txt_time));
		assertEquals("Bremen > Hamburg", text(row, R.id.fragment_task_show_trips_list_child_txt_from_to));
		assertEquals("10.0 km", text(row, R.id.fragment_task_show_trips_list_child_txt_distance));
		// 10000 m shows as "10.0 km" and 1200 s as "00:20:00 h".
		assertEquals("00:20:00 h", text(row, R.id.fragment_task_show_trips_list_child_txt_duration));
		// 10 km in a third of an hour gives 30 km/h, shown with a decimal comma after the average
		// sign.
		assertEquals("\u00D830,0 km/h", text(row, R.id.fragment_task_show_trips_list_child_txt_avg_speed));
		assertEquals("Between households", text(row, R.id.fragment_task_show_trips_list_child_txt_type));
		assertEquals("Business", text(list.getAdapter().getView(1, null, list), R.id.fragment_task_show_trips_list_child_txt_type));
	}

	@Test
	public void sortItemShowsListByTypeWithGroupCounts() {
		storeTrip(Trip.TRIP_TYPE_PRIVATE, 14, 0);
		storeTrip(Trip.TRIP_TYPE_BUSINESS, 15, 0);
		storeTrip(Trip.TRIP_TYPE_BUSINESS, 16, 0);
		activity = LogbookHarness.start();

		// The sort item switches to the list by type and loads it again in the background, so the
		// test waits for its adapter.
		clickMenuItem(R.id.menu_trip_sort);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.fragment_task_show_trips_list_by_type);
		waitFor(() -> list.getExpandableListAdapter() != null);

		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, listByDate().getVisibility());
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		Map<String, String> groups = new HashMap<String, String>();
		// Groups are collected into a map, so the check does not depend on group order.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			View group = adapter.getGroupView(i, false, null, list);
			groups.put(text(group, R.id.fragment_task_show_trips_list_group_txt_type), text(group, R.id.fragment_task_show_trips_list_group_txt_count));
		}
		// Types without trips still get a group, counted as "(0 Trips)".
		assertEquals(Map.of("Private", "(1 Trips)", "Business", "(2 Trips)", "Way to company", "(0 Trips)",
				"Between households", "(0 Trips)"), groups);
	}

	@Test
	public void reloadItemShowsTripStoredLater() {
		activity = LogbookHarness.start();
		// With no trips the adapter exists but is empty; the trip stored afterwards shows up only
		// after the reload item runs a new load.
		assertEquals(0, listByDate().getAdapter().getCount());

		storeTrip(Trip.TRIP_TYPE_PRIVATE, 14, 0);
		clickMenuItem(R.id.menu_trip_reload);

		waitFor(() -> listByDate().getAdapter().getCount() == 1);
	}

	@Test
	public void tappingTripOpensItsTrackEntriesOnlyWhenItHasSome() {
		storeTrip(Trip.TRIP_TYPE_PRIVATE, 14, 0);
		storeTrip(Trip.TRIP_TYPE_PRIVATE, 15, 2);
		activity = LogbookHarness.start();
		ListView list = listByDate();

		// Newest first, row 1 is the trip of 14 March, which has no track entries, so no activity
		// starts.
		list.performItemClick(null, 1, 1);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("Trip can't be shown because it has no track entries!", ShadowToast.getTextOfLatestToast());

		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowTripActivity.class.getName(), started.getComponent().getClassName());
		// Robolectric only records the started intent, so the activity is built from it here; the
		// trip to show reaches it through Constants.tripToShow.
		ShowTripActivity shown = Robolectric.buildActivity(ShowTripActivity.class, started).setup().get();
		// ShowTripActivity's content is a bare ListView, so it is the first child of the content
		// frame.
		ListView entries = (ListView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, entries.getAdapter().getCount());
		String first = (String) entries.getAdapter().getItem(0);
		// Each stored entry sits at 53.0, 8.8, so the row ends with those numbers after the time.
		assertTrue(first.endsWith("53.0, 8.8"));
	}

	@Test
	public void costPositionDialogStoresAmountWithCommaOnOkOnly() {
		storeTrip(Trip.TRIP_TYPE_PRIVATE, 14, 0);
		activity = LogbookHarness.start();
		ListView list = listByDate();
		RuntimeExceptionDao<CostPosition, Integer> costs = db().getCostPositionDAO();

		AlertDialog dialog = openCostPositionDialog(list, "Toll", "3");
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// Cancel stores nothing, even with a valid amount.
		assertEquals(0, costs.countOf());

		dialog = openCostPositionDialog(list, "Toll", "three");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// "three" is not a number: nothing is stored and the toast explains why.
		assertEquals(0, costs.countOf());
		assertEquals("Amount must be a number", ShadowToast.getTextOfLatestToast());

		dialog = openCostPositionDialog(list, "Parking", "12,50");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		List<CostPosition> stored = costs.queryForAll();
		assertEquals(1, stored.size());
		assertEquals("Parking", stored.get(0).getCaption());
		// A decimal comma is accepted, so "12,50" is stored as 12.5.
		assertEquals(12.5f, stored.get(0).getCosts(), 0f);
		// The cost position is linked to the trip of the tapped row, row 0.
		assertEquals(((Trip) list.getAdapter().getItem(0)).get_id(), stored.get(0).getTrip().get_id());
	}

	@Test
	public void costPositionDialogOfListByTypeStoresNothingWithoutAmount() {
		storeTrip(Trip.TRIP_TYPE_PRIVATE, 14, 0);
		activity = LogbookHarness.start();
		clickMenuItem(R.id.menu_trip_sort);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.fragment_task_show_trips_list_by_type);
		waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		int group = 0;
		// Skips empty groups to the first one holding the single private trip.
		while (adapter.getChildrenCount(group) == 0) {
			group++;
		}

		AlertDialog dialog = openCostPositionDialog(adapter.getChildView(group, 0, true, null, list), "Toll", "");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// An empty amount on OK stores nothing in the list by type as well.
		assertEquals(0, db().getCostPositionDAO().countOf());
	}

	private AlertDialog openCostPositionDialog(ListView list, String caption, String amount) {
		// Builds row 0 straight from the adapter; its add-cost button opens the dialog just as a
		// row on screen would.
		return openCostPositionDialog(list.getAdapter().getView(0, null, list), caption, amount);
	}

	private AlertDialog openCostPositionDialog(View row, String caption, String amount) {
		row.findViewById(R.id.fragment_task_show_trips_list_child_btn_add_costposition).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txtCaption)).setText(caption);
		((EditText) dialog.findViewById(R.id.txtCosts)).setText(amount);
		return dialog;
	}

	private static Trip storeTrip(int type, int day, int trackEntries) {
		// Month 2 is March, so day 15 gives 15 March 2026 at 08:30, shown as "15.03.2026" and
		// "08:30:00".
		return LogbookHarness.storeTrip(type, new GregorianCalendar(2026, 2, day, 8, 30, 0).getTimeInMillis(), trackEntries);
	}

	private void clickMenuItem(int id) {
		LogbookHarness.clickMenuItem(activity, id);
	}

	private ListView listByDate() {
		return (ListView) activity.findViewById(R.id.fragment_task_show_trips_list_by_date);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
