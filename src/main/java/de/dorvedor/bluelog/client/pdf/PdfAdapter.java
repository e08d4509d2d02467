/*
 * Builds a printable yearly logbook of trips for the Android print framework. The constructor
 * loads the year's trips from the local database, onLayout splits them into pages by estimating
 * each trip's height, and onWrite draws the requested pages into a PDF and writes it to the
 * destination the framework supplies. The field actualIndex is shared between onWrite and
 * drawTable: onWrite sets it to each page's first trip, and drawTable advances it past every trip
 * it draws. onLayout must run before onWrite, because it sets the page size, page count and
 * per-page start indexes that onWrite reads.
 */
package de.dorvedor.bluelog.client.pdf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;

import de.dorvedor.bluelog.client.database.DatabaseHelper;
import de.dorvedor.bluelog.greenserver.entity.CostPosition;
import de.dorvedor.bluelog.greenserver.entity.Trip;

import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PdfAdapter extends PrintDocumentAdapter {
    Context context;
    private PdfDocument myPdfDocument;
    private List<Trip> tripsToExport;
    private int pageHeight;
    private int pageWidth;
    private int totalPages = 0;
    /**
     * Index into tripsToExport of the next trip to draw. drawTable advances it as it draws each
     * row.
     */
    private int actualIndex = 0;
    /**
     * Zero-based index of the first trip on each page, one entry per page, filled by onLayout.
     */
    private List<Integer> firstTripOfPage;
    private PrintAttributes printAttributes;
    private int year = 0;
    String surname, familyName, street, city;

    /**
     * Loads the trips whose startTime falls within the given calendar year. Any exception during
     * loading is printed and swallowed.
     */
    public PdfAdapter(Context context, int year, String surname, String familyName, String street, String city) {
        this.context = context;
        this.year = year;
        this.surname = surname;
        this.familyName = familyName;
        this.street = street;
        this.city = city;
        try {
            RuntimeExceptionDao<Trip, Integer> tripDAO = DatabaseHelper.getInstance(context).getTripDAO();
            // Timestamp.valueOf reads these strings in the device's local time zone. The range is
            // half-open: it includes the first of January and excludes the first of January of the
            // next year.
            long startdate = Timestamp.valueOf(year + "-01-01 00:00:00.0").getTime();
            long enddate = Timestamp.valueOf((year + 1) + "-01-01 00:00:00.0").getTime();
            QueryBuilder<Trip, Integer> queryBuilder = tripDAO.queryBuilder();
            queryBuilder.where().ge("startTime", startdate).and().lt("startTime", enddate);
            // Trips are sorted by ascending id. Row numbers and page splits both follow this
            // order.
            queryBuilder.orderBy("_id", true);
            tripsToExport = tripDAO.query(queryBuilder.prepare());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancellationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata) {

        // Create a new PdfDocument with the requested page attributes
        myPdfDocument = new PrintedPdfDocument(context, newAttributes);
        printAttributes = newAttributes;

        // units are postscript points, there are 72 points to an inch.
        pageHeight = newAttributes.getMediaSize().getHeightMils() * 72 / 1000;
        // For A4 (8270 by 11690 mils) this gives 595 by 841 points, because the integer division
        // drops the fractions.
        pageWidth = newAttributes.getMediaSize().getWidthMils() * 72 / 1000;

        // Compute the expected number of printed pages. drawTable starts the first trip 79 points
        // from the top and ends the last one at least 18 points above the bottom, 97 in all.
        int headerHeight = 97;
        int runningConsumedHeight = 0;
        totalPages = 1;
        firstTripOfPage = new ArrayList<Integer>();
        firstTripOfPage.add(0);
        for (Trip trip : tripsToExport) {
            int tripHeightNeeded;
            // This mirrors drawTable with a text size of 10. Each row is 12 points plus 2 of
            // spacing, and a trip takes at least two rows, or one row per cost position when it
            // has more than two.
            if (trip.getCostPositions() != null && trip.getCostPositions().size() > 2) {
                tripHeightNeeded = (trip.getCostPositions().size() * 12 + 2);
            } else {
                tripHeightNeeded = (0 + 12 + 12 + 2);
            }
            runningConsumedHeight += tripHeightNeeded;
            // A trip that would overflow the page starts a new page and becomes its first height.
            // On an A4 page (841 points) 744 points remain. With 26-point trips, 28 of them fill
            // 728 points, the 29th would reach 754, so page two starts at index 28.
            if (runningConsumedHeight + headerHeight > pageHeight){
                totalPages++;
                runningConsumedHeight = tripHeightNeeded;
                // indexOf returns the first trip equal to this one. Here that is the trip at the
                // current loop position, unless two trips compare equal.
                firstTripOfPage.add(tripsToExport.indexOf(trip));
            }
        }

        // Respond to cancellation request
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }

        // Return print information to print framework
        PrintDocumentInfo info = new PrintDocumentInfo
                .Builder("bluelog_export_" + year + ".pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(totalPages)
                .build();

        // Passing true tells the framework the content changed, so it requests a fresh write after
        // every layout.
        callback.onLayoutFinished(info, true);
    }

    @Override
    public void onWrite(PageRange[] pageRanges,
                        ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {
        // A document closed by an earlier write is made again with the last layout's attributes.
        if (myPdfDocument == null) {
            myPdfDocument = new PrintedPdfDocument(context, printAttributes);
        }
        // Iterate over each page of the document
        for (int i = 0; i < totalPages; i++) {
            // Check to see if this page is in the output range.
            if (pageInRange(pageRanges, i)) {
                // Create page with new attributes.
                PdfDocument.PageInfo newPage = new PdfDocument.PageInfo
                        .Builder(pageWidth, pageHeight, i).create();

                // Start the page

                PdfDocument.Page page = myPdfDocument.startPage(newPage);

                // Respond to cancellation request
                if (cancellationSignal.isCanceled()) {
                    callback.onWriteCancelled();
                    // On cancellation the document is closed and cleared, so a later onWrite makes
                    // it again.
                    myPdfDocument.close();
                    myPdfDocument = null;
                    return;
                }
                // Each drawn page starts at the first trip that onLayout gave it, so a page range
                // that skips pages still shows each page's own trips.
                actualIndex = firstTripOfPage.get(i);
                drawPage(page, i);

                // Rendering is complete, so page can be finalized.
                myPdfDocument.finishPage(page);

            }
        }

        // Write PDF document to file
        try {
            // Only the pages started and finished above end up in the output.
            myPdfDocument.writeTo(new FileOutputStream(
                    destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            // The document is closed whether or not the write succeeded. A later onWrite
            // therefore makes it again.
            myPdfDocument.close();
            myPdfDocument = null;
        }// Signal the print framework the document is complete
        // Reports exactly the ranges that were asked for, since only those pages were drawn.
        callback.onWriteFinished(pageRanges);
    }


    /**
     * Returns true when the page falls inside any range, with both ends included. The framework's
     * all-pages range starts at 0 and ends at Integer.MAX_VALUE, so it matches every page.
     */
    private boolean pageInRange(PageRange[] pageRanges, int page) {
        for (int i = 0; i < pageRanges.length; i++) {
            if ((page >= pageRanges[i].getStart()) &&
                    (page <= pageRanges[i].getEnd()))
                return true;
        }
        return false;
    }

    private void drawPage(PdfDocument.Page page, int pagenumber) {
        // The printed page number is one-based, while the index from onWrite is zero-based.
        writeHeader(page, pagenumber + 1);
    }


    private void writeHeader(PdfDocument.Page page, int pageNumber) {
        int textheadersize = 25;
        int textheaderheightoffset = 5;
        int textsubtitleheightoffset = 5;

        int textpagenumbersize = 10;
        int textpagenumberheightoffset = 5;

        // Baselines from the top are 30 for the title and 50 for the name and address line. The
        // footer baseline is 15 points above the page bottom.
        int relativetop = textheadersize + textheaderheightoffset;
        int tabletop = 45 + textsubtitleheightoffset;
        int relativebottom = page.getInfo().getPageHeight() - textpagenumbersize - textpagenumberheightoffset;

        Canvas canvas = page.getCanvas();

        int rightmargin = 20;
        int leftmargin = 20;
        Paint paint = new Paint();
        paint.setColor(android.graphics.Color.BLACK);
        paint.setTextSize(25);
        canvas.drawText("Fahrtenbuch - 01.01.-31.12." + year, leftmargin, relativetop, paint);

        paint.setTextSize(14);
        canvas.drawText(surname + " " + familyName + " - " + street + " - " + city, leftmargin, tabletop, paint);

        paint.setTextSize(10);
        canvas.drawText("Seite " + pageNumber + " von " + totalPages, leftmargin, relativebottom, paint);

        // The table runs from 55 points below the top to 30 points above the bottom, for example
        // 55 to 811 on an 841-point page.
        drawTable(page, tabletop + textsubtitleheightoffset, relativebottom - textpagenumbersize - textpagenumberheightoffset, 10, leftmargin, rightmargin);
    }

    private void drawTable(PdfDocument.Page page, int topposition, int bottomposition, int textsize, int position, int rightpositionoffset) {
        Canvas canvas = page.getCanvas();
        PdfDocument.PageInfo myPageInfo = page.getInfo();
        // The right edge of the horizontal lines is 20 points in from the page's right side.
        int right = myPageInfo.getPageWidth() - rightpositionoffset;

        // Column widths in points, paired by index with the titles. Together they span 755 points
        // from the left margin, which is wider than a portrait page.
        int[] columnWidths = new int[] {20, 70, 50, 120, 120, 50, 80, 110, 135};
        String[] columnTitles = new String[] {
                "#", "Datum", "Uhrzeit", "Strecke / Ziel", "Reisezweck / Firma", "km Stand", "Typ", "Kraftstoff", "Sonstige Ausgaben"
        };


        int z = position;

        Paint paint = new Paint();
        paint.setColor(android.graphics.Color.BLACK);
        paint.setTextSize(textsize);
        paint.setStrokeWidth(1);

        //Draw top line of table
        canvas.drawLine(position, topposition + textsize + 2, right, topposition + textsize + 2, paint);

        // Each title is drawn 1 point right of its column's start. A vertical line is then drawn
        // at the column's right edge, so the lines land at x = 40, 110, 160, 280, 400, 450, 530,
        // 640 and 775.
        for(int i = 0; i < columnWidths.length; i++) {
            canvas.drawText(columnTitles[i], 1+z, topposition + textsize, paint);
            z = z + columnWidths[i];
            canvas.drawLine(z, topposition, z, bottomposition, paint);
        }

        // The first row baseline is 12 points below the header text, which is 79 points from the
        // top with the values that writeHeader passes in.
        int y = topposition + 12 + textsize + 2;
        int rows = 2;
        String[][] table = null;
        // Draws trips until the page or the list runs out, and leaves actualIndex at the first
        // trip not drawn.
        while (y <= bottomposition && actualIndex < tripsToExport.size()) {
            Trip trip = tripsToExport.get(actualIndex);
            int consumedVerticalSpace = 0;
            if (trip.getCostPositions() != null && trip.getCostPositions().size() > 2) {
                consumedVerticalSpace = (trip.getCostPositions().size() * (textsize + 2) + 2);
            } else {
                consumedVerticalSpace = ((textsize + 2) * rows + 2);
            }
            // If the trip's last row would fall below the table bottom, it stops without advancing
            // actualIndex.
            if (y + consumedVerticalSpace - (textsize + 2) > bottomposition){
                break;
            }

            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

            String starttime_date = sdf.format(trip.getStartTime());
            String endtime_date = sdf.format(trip.getEndTime());

            sdf = new SimpleDateFormat("HH:mm:ss");
            String starttime_time = sdf.format(trip.getStartTime());
            String endtime_time = sdf.format(trip.getEndTime());

            if (trip.getCostPositions() != null && trip.getCostPositions().size() > 2) {

                // Each inner array is one column, with one entry per row. There are at least two
                // rows, so the two-row columns below always fit.
                table = new String[columnTitles.length][trip.getCostPositions().size()];
            } else {
                table = new String[columnTitles.length][rows];
            }



            table[0][0] = String.valueOf(actualIndex + 1);

            table[1][0] = starttime_date;
            table[1][1] = endtime_date;

            table[2][0] = starttime_time;
            table[2][1] = endtime_time;

            table[3][0] = trip.getStartAddress().getCity();
            table[3][1] = trip.getEndAddress().getCity();

            table[4][0] = "";
            table[4][1] = "";

            // "#.##" prints up to two decimals and drops trailing zeros, for example 12345.678
            // becomes "12345.68" and 100.0 becomes "100".
            table[5][0] = new DecimalFormat("#.##").format(trip.getKmOnStart());
            table[5][1] = new DecimalFormat("#.##").format((trip.getKmOnStart() + trip.getDrivenDistance() / 1000));

            // Any other type value leaves the type column blank. The between-households type spans
            // both rows.
            switch(trip.getType()) {
                case Trip.TRIP_TYPE_PRIVATE:
                    table[6][0] = "private";
                    break;
                case Trip.TRIP_TYPE_BUSINESS:
                    table[6][0] = "business";
                    break;
                case Trip.TRIP_TYPE_COMMUTE:
                    table[6][0] = "commute";
                    break;
                case Trip.TRIP_TYPE_BETWEEN_HOUSEHOLDS:
                    table[6][0] = "between";
                    table[6][1] = "households";
                    break;
            }


            table[7][0] = "";

            if (trip.getCostPositions() != null) {
                int i = 0;
                CloseableIterator<CostPosition> allIterator = trip.getCostPositions().closeableIterator();
                while (allIterator.hasNext()) {
                    CostPosition costposition = allIterator.next();
                    // "##0000.00" pads to at least four integer digits and two decimals, so 12.5
                    // becomes "0012.50". Cost positions fill the rows of column 8 in iteration
                    // order.
                    table[8][i] = new DecimalFormat("##0000.00").format(costposition.getCosts()) + "  " + costposition.getCaption() ;
                    i++;
                }
            }

            //write gathered strings to table
            z = position;
            // Row j of every column is drawn 12 points below row j − 1. Null cells, such as the
            // second type row of most trips, are skipped.
            for(int i = 0; i < table.length; i++) {
                for(int j = 0; j < table[0].length; j++) {
                    if (table[i][j] != null) {
                        canvas.drawText(table[i][j], 1+z, y + j * 12, paint);

                    }

                }
                z = z + columnWidths[i];
            }

            actualIndex++;

            y += consumedVerticalSpace;
            // y now holds the next trip's first baseline, so the separator line sits 10 points
            // above it. For a two-row trip that is 4 points below its second row.
            canvas.drawLine(position, y - textsize, right, y - textsize, paint);


        }
    }


    @Override
    public void onFinish() {
        super.onFinish();
    }

}
