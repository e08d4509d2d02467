/*
 * Hosts the trip overview screen, which has a by-date ListView and a by-type ExpandableListView,
 * both filled by ShowTripsATGetTripsOverviewFromUser on the thread pool executor. A load starts
 * when the view is created, on the reload and sort menu items, and on resume when the sort mode
 * changed or the static refresh flag is set. Tapping a trip stores it in Constants.tripToShow and
 * opens ShowTripActivity. The menu also exports one year as a PDF through the print framework.
 */
package de.dorvedor.bluelog.client.task.showtrips;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.print.PrintManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import de.dorvedor.bluelog.client.R;
import de.dorvedor.bluelog.client.local.Constants;
import de.dorvedor.bluelog.client.pdf.PdfAdapter;
import de.dorvedor.bluelog.greenserver.entity.Trip;

public class ShowTripsFragment extends Fragment {

    /**
     * Sort mode as of the last onResume reload, compared with Constants.tripSortByDate. It is
     * static, so it outlives fragment instances.
     */
    static boolean sorting = true;
    /**
     * Set from outside to force one reload at the next onResume, which clears it.
     */
    public static boolean refresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_task_show_trips, container, false);

        // Add options menu to action bar
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when the mode differs or a refresh was requested. Both are reset first so
        // the next resume does not reload again. Example: sorting true and tripSortByDate false
        // make sorting false and start one load.
        if(sorting != Constants.tripSortByDate || refresh) {
            sorting = Constants.tripSortByDate;
            refresh = false;
            ShowTripsATGetTripsOverviewFromUser asyncTask = new ShowTripsATGetTripsOverviewFromUser(getActivity());
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // List by Type onClick Action
        final ExpandableListView tripListByType = (ExpandableListView) getActivity().findViewById(R.id.fragment_task_show_trips_list_by_type);
        tripListByType.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                ShowTripsByTypeListAdapter adapter = (ShowTripsByTypeListAdapter) tripListByType.getExpandableListAdapter();
                // The selected trip reaches ShowTripActivity through the static
                // Constants.tripToShow; the intent carries no extras.
                Constants.tripToShow = (Trip) adapter.getChild(groupPosition, childPosition);
                // Only trips with at least one track entry are opened; the others get a toast.
                if(Constants.tripToShow.getTrackEntries() != null && Constants.tripToShow.getTrackEntries().size() > 0) {
                    Intent intent = new Intent(ShowTripsFragment.this.getActivity(), ShowTripActivity.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(ShowTripsFragment.this.getActivity(), "Trip can't be shown because it has no track entries!", Toast.LENGTH_LONG).show();
                }
                // Returning true marks the child click as handled.
                return true;
            }
        });

        // List by Date onClick Action
        final ListView tripListByDate = (ListView) getActivity().findViewById(R.id.fragment_task_show_trips_list_by_date);
        tripListByDate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShowTripsByDateListAdapter adapter = (ShowTripsByDateListAdapter) tripListByDate.getAdapter();
                // getItem is an index into the adapter's list, so the position maps directly to
                // the tapped trip.
                Constants.tripToShow = (Trip) adapter.getItem(position);
                if(Constants.tripToShow.getTrackEntries() != null && Constants.tripToShow.getTrackEntries().size() > 0) {
                    Intent intent = new Intent(ShowTripsFragment.this.getActivity(), ShowTripActivity.class);
                    startActivity(intent);
                }
                else {
                    Toast.makeText(ShowTripsFragment.this.getActivity(), "Trip can't be shown because it has no track entries!", Toast.LENGTH_LONG).show();
                }
            }
        });

        // Load and show the user's trips
        ShowTripsATGetTripsOverviewFromUser asyncTask = new ShowTripsATGetTripsOverviewFromUser(getActivity());
        asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Add the menu items to the action bar
        inflater.inflate(R.menu.menu_show_trip, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Menu items are told apart by comparing titles with string resources, not by item id.
        if(item.getTitle().equals(getString(R.string.menu_trip_reload))) {
            // Reload shown trips
            ShowTripsATGetTripsOverviewFromUser asyncTask = new ShowTripsATGetTripsOverviewFromUser(getActivity());
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            handled = true;
        }
        else if(item.getTitle().equals(getString(R.string.menu_trip_sort))) {
            // Switch between the list by date and the list by type, then reload
            Constants.tripSortByDate = !Constants.tripSortByDate;
            // The static sorting field is left unchanged here, so the next onResume sees it differ
            // from the new mode and loads once more.
            ShowTripsATGetTripsOverviewFromUser asyncTask = new ShowTripsATGetTripsOverviewFromUser(getActivity());
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            handled = true;
        }
        else if(item.getTitle().equals(getString(R.string.menu_trip_export))) {
            // Ask for the year and the driver's name and address, then print that year's trips
            askUserForExportData();
            handled = true;
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Opens a dialog asking for year, surname, family name, street and city; OK hands a PdfAdapter
     * for that year to the print framework.
     */
    private void askUserForExportData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle("Export year as PDF");

        final View dialogContent = getActivity().getLayoutInflater().inflate(R.layout.fragment_task_show_trips_export_dialog, null);
        builder.setView(dialogContent);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The year is parsed after trimming surrounding spaces; the name and address
                // fields are passed as typed.
                int year = Integer.parseInt(((EditText) dialogContent.findViewById(R.id.txtYear)).getText().toString().trim());
                String surname = ((EditText) dialogContent.findViewById(R.id.txtSurname)).getText().toString();
                String familyName = ((EditText) dialogContent.findViewById(R.id.txtFamilyName)).getText().toString();
                String street = ((EditText) dialogContent.findViewById(R.id.txtStreet)).getText().toString();
                String city = ((EditText) dialogContent.findViewById(R.id.txtCity)).getText().toString();

                // The print job name is the app name, a space and the year. PdfAdapter produces
                // the document, and the null argument keeps the default print attributes.
                PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
                printManager.print(getString(R.string.app_name) + " " + year,
                        new PdfAdapter(getActivity(), year, surname, familyName, street, city), null);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        builder.show();
    }
}
