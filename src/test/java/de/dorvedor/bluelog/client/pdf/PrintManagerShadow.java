package de.dorvedor.bluelog.client.pdf;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test print framework: Robolectric has no print service, so this keeps the adapter handed to print(). */
@Implements(PrintManager.class)
public class PrintManagerShadow {

	/**
	 * Static so tests can read it after the app called print(). PdfAdapterTest sets it back to
	 * null in teardown because it outlives a test.
	 */
	static PrintDocumentAdapter printed;

	@Implementation
	protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
		printed = documentAdapter;
		// No print job exists under test, so the app always gets null back.
		return null;
	}
}
