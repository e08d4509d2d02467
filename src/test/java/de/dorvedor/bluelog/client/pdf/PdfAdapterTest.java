/*
 * Tests the PDF export of one year's trips in two ways. One path goes through the trips page's
 * export menu item and its dialog, with a shadowed print manager catching the adapter the app
 * hands over. The other builds the adapter directly and lays it out on A4 with no margins. The
 * page counts checked depend on how many trip rows fit on one page. Tear-down clears the caught
 * adapter and the app's static state, so one test cannot see another's export.
 */
package de.dorvedor.bluelog.client.pdf;

import static de.dorvedor.bluelog.client.LogbookHarness.storeTrip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.CancellationSignal;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import de.dorvedor.bluelog.client.LogbookHarness;
import de.dorvedor.bluelog.client.R;
import de.dorvedor.bluelog.client.main.MainActivity;
import de.dorvedor.bluelog.greenserver.entity.Trip;

import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PrintManagerShadow.class)
public class PdfAdapterTest {

	@After
	public void tearDown() {
		PrintManagerShadow.printed = null;
		LogbookHarness.reset();
	}

	@Test
	public void exportItemHandsYearToPrintFramework() {
		storeTrip(Trip.TRIP_TYPE_PRIVATE, time(2026, 5), 0);
		storeTrip(Trip.TRIP_TYPE_BUSINESS, time(2026, 6), 0);
		MainActivity activity = LogbookHarness.start();

		// The pager is first turned to the trips page, since the export item exists only there.
		LogbookHarness.clickMenuItem(activity, R.id.menu_trip_export);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The typed year chooses which trips are exported, and it also appears in the file name
		// checked below.
		type(dialog, R.id.txtYear, "2026");
		type(dialog, R.id.txtSurname, "Erika");
		type(dialog, R.id.txtFamilyName, "Muster");
		type(dialog, R.id.txtStreet, "Hauptstr. 1");
		type(dialog, R.id.txtCity, "Bremen");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		LogbookHarness.idle();

		// Set only if the positive button's handler reached PrintManager.print, which the shadow
		// records instead of printing.
		assertTrue(PrintManagerShadow.printed instanceof PdfAdapter);
		PrintDocumentInfo info = layout(PrintManagerShadow.printed);
		assertEquals("bluelog_export_2026.pdf", info.getName());
		// The two trips of January 2026 fit on one page.
		assertEquals(1, info.getPageCount());
	}

	@Test
	public void exportsOnlyTheChosenYearAndPagesIt() {
		// 28 trips without cost positions fill one A4 page (842 points high), the 29th opens a second one
		for (int day = 1; day <= 29; day++) {
			storeTrip(Trip.TRIP_TYPE_PRIVATE, time(2025, day), 0);
		}
		for (int day = 1; day <= 28; day++) {
			storeTrip(Trip.TRIP_TYPE_PRIVATE, time(2026, day), 0);
		}

		assertEquals(1, layout(adapter(2026)).getPageCount());
		// If the other year's trips were counted, 2026 would have 57 rows and could not fit on one
		// page.
		assertEquals(2, layout(adapter(2025)).getPageCount());
	}

	private static PdfAdapter adapter(int year) {
		return new PdfAdapter(RuntimeEnvironment.getApplication(), year, "Erika", "Muster", "Hauptstr. 1", "Bremen");
	}

	private static PrintDocumentInfo layout(PrintDocumentAdapter adapter) {
		PrintAttributes a4 = new PrintAttributes.Builder()
				.setMediaSize(PrintAttributes.MediaSize.ISO_A4)
				.setResolution(new PrintAttributes.Resolution("pdf", "pdf", 300, 300))
				.setMinMargins(PrintAttributes.Margins.NO_MARGINS)
				.build();
		final PrintDocumentInfo[] result = new PrintDocumentInfo[1];
		// The callback has to run before onLayout returns; otherwise result[0] stays null and the
		// page-count checks fail.
		adapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
			@Override
			public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
				result[0] = info;
			}
		}, null);
		return result[0];
	}

	/** 08:30 on the given day of January. */
	private static long time(int year, int day) {
		// Month 0 is January, so time(2026, 5) is 5 January 2026 at 08:30 in the default time
		// zone.
		return new GregorianCalendar(year, 0, day, 8, 30, 0).getTimeInMillis();
	}

	private static void type(AlertDialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}
}
