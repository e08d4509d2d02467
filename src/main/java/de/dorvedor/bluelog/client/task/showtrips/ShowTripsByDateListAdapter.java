/*
 * Adapts a flat list of trips to a ListView, with one row per trip in list order. Each row shows
 * the type, start date and time, start and end city, distance, duration and average speed.
 * getCount, getItem and getView all index the same list, so a position is simply an index into it.
 * Each row's "+" button opens a dialog for a caption and a cost. A parsable entry becomes a
 * CostPosition linked to that row's trip and is written through the DatabaseHelper DAOs.
 */
package de.dorvedor.bluelog.client.task.showtrips;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import de.dorvedor.bluelog.client.R;
import de.dorvedor.bluelog.client.database.DatabaseHelper;
import de.dorvedor.bluelog.client.local.DistanceDurationCalculator;
import de.dorvedor.bluelog.greenserver.entity.CostPosition;
import de.dorvedor.bluelog.greenserver.entity.Trip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShowTripsByDateListAdapter extends BaseAdapter {
    /**
     * Supplies the layout inflater, the dialog context and the database helper, so it must be set
     * before any row is built.
     */
    Activity activity;
    /**
     * Holds the rows in display order. The list constructor replaces this initial list with the
     * caller's own list object, so later addItem calls change that caller's list too.
     */
    List<Trip> trips = new ArrayList<Trip>();

    public ShowTripsByDateListAdapter(Activity activity, List<Trip> trips) {
        this.activity = activity;
        this.trips = trips;
    }

    /**
     * Copies the array into the adapter's own list in array order; an empty array gives an empty
     * list.
     */
    public ShowTripsByDateListAdapter(Activity activity, Trip[] trips) {
        this.activity = activity;
        for(Trip t : trips) {
            this.trips.add(t);
        }
    }

    /**
     * Appends, so the new trip takes position getCount() - 1; this method does not itself notify
     * the attached view.
     */
    public void addItem(Trip trip) {
        this.trips.add(trip);
    }

    @Override
    public int getCount() {
        return this.trips.size();
    }

    @Override
    public Object getItem(int position) {
        return this.trips.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, not the trips' database ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Trip tripToShow = this.trips.get(position);

        // Inflates the child layout only when the ListView offers no recycled row to reuse.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.fragment_task_show_trips_list_child, null);
        }

        TextView txtListChildDate = (TextView) convertView.findViewById(R.id.fragment_task_show_trips_list_child_txt_date);
        TextView txtListChildTime = (TextView) convertView.findViewById(R.id.fragment_task_show_trips_list_child_txt_time);
        TextView txtListChildFromTo = (TextView) convertView.findViewById(R.id.fragment_task_show_trips_list_child_txt_from_to);
        TextView txtListChildDistance = (TextView) convertView.findViewById(R.id.fragment_task_show_trips_list_child_txt_distance);
        TextView txtListChildDuration = (TextView) convertView.findViewById(R.id.fragment_task_show_trips_list_child_txt_duration);
        TextView txtListChildAvgSpeed = (TextView) convertView.findViewById(R.id.fragment_task_show_trips_list_child_txt_avg_speed);
        TextView txtListChildType = (TextView) convertView.findViewById(R.id.fragment_task_show_trips_list_child_txt_type);
        Button btnAddCostPosition = (Button) convertView.findViewById(R.id.fragment_task_show_trips_list_child_btn_add_costposition);

        String date = "";
        String time = "";
        String fromTo = "";
        String distance = "";
        String durationHours = "";
        String avgSpeed = "";

        // Type
        if(tripToShow.getType() == Trip.TRIP_TYPE_BETWEEN_HOUSEHOLDS) {
            txtListChildType.setText(R.string.fragment_task_ride_choose_betweenhouseholds);
        }
        else if(tripToShow.getType() == Trip.TRIP_TYPE_BUSINESS) {
            txtListChildType.setText(R.string.fragment_task_ride_choose_business);
        }
        else if(tripToShow.getType() == Trip.TRIP_TYPE_COMMUTE) {
            txtListChildType.setText(R.string.fragment_task_ride_choose_waytocompany);
        }
        else {
            txtListChildType.setText(R.string.fragment_task_ride_choose_private);
        }

        // Date/Time
        if(tripToShow.getStartTime() > 0) {
            Date startDate = new Date(tripToShow.getStartTime());
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            date = sdf.format(startDate);
            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
            time = sdf1.format(startDate);
        }
        txtListChildDate.setText(date);
        txtListChildTime.setText(time);

        // FromTo
        if(tripToShow.getStartAddress() != null && !TextUtils.isEmpty(tripToShow.getStartAddress().getCity()) && tripToShow.getEndAddress() != null && !TextUtils.isEmpty(tripToShow.getEndAddress().getCity())) {
            fromTo = tripToShow.getStartAddress().getCity() + " > " + tripToShow.getEndAddress().getCity();
            txtListChildFromTo.setText(fromTo);
        }
        else {
            txtListChildFromTo.setText("??? > ???");
        }

        // DurationDistance
        if(tripToShow.getDrivenDistance() != null && tripToShow.getDrivenTime() != null) {
            durationHours = DistanceDurationCalculator.secondsToHoursString(tripToShow.getDrivenTime());
            distance = DistanceDurationCalculator.metersToKilometersString(tripToShow.getDrivenDistance());

            txtListChildDistance.setText(distance);
            txtListChildDuration.setText(durationHours);

            // AvgSpeed
            double avgKmHour = tripToShow.getDrivenTime() > 0 ? (tripToShow.getDrivenDistance() / 1000.0) / (tripToShow.getDrivenTime() / 3600.0) : 0;
            avgKmHour = Math.round(avgKmHour * 10) / 10.0;
            avgSpeed = "\u00D8" + String.valueOf(avgKmHour).replace(".", ",") + " km/h";
            txtListChildAvgSpeed.setText(avgSpeed);
        }

        // CostPostions Button
        if(tripToShow.getCostPositions() != null) {
            // Shows how many cost positions the trip already holds, e.g. "+ (2)"; a null
            // collection shows a bare "+".
            btnAddCostPosition.setText("+ (" + tripToShow.getCostPositions().size() + ")");
        }
        else {
            btnAddCostPosition.setText("+");
        }
        // The listener is set again on every getView, so a recycled button opens the dialog for
        // the trip now in its row.
        btnAddCostPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ask user for costposition caption
                askUserForCostPositionCaption(tripToShow);
            }
        });

        return convertView;
    }

    /**
     * Builds and shows the cost dialog. Nothing is stored unless OK is pressed with a parsable
     * cost, and the caption is taken as typed, even if empty.
     */
    private void askUserForCostPositionCaption(final Trip trip) {
        // Get alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle("Add new Cost Position");

        // Get inflated dialog view
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogContent = inflater.inflate(R.layout.fragment_task_show_trips_add_costposition_dialog, null);
        builder.setView(dialogContent);

        // Set positive button action (OK)
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Get values from dialog
                String caption = ((EditText) dialogContent.findViewById(R.id.txtCaption)).getText().toString();
                // Accepts a comma as decimal separator and drops spaces, e.g. "12, 50" becomes
                // 12.50; empty or non-numeric input stores nothing and is told in a toast.
                Float costs;
                try {
                    costs = Float.valueOf((((EditText) dialogContent.findViewById(R.id.txtCosts)).getText().toString()).replace(",", ".").replace(" ", ""));
                } catch (NumberFormatException e) {
                    Toast.makeText(activity, R.string.exception_msg_costsnotanumber, Toast.LENGTH_LONG).show();
                    return;
                }

                CostPosition costPosition = new CostPosition();
                costPosition.setCaption(caption);
                costPosition.setCosts(costs);

                addCostPositionToTrip(trip, costPosition);
            }
        });

        // Set negative button action (Cancel)
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // Show dialog
        builder.show();
    }

    /**
     * Writes the trip's current fields to its row, then sets the cost position's trip before
     * inserting it, so the new row is linked on creation. RuntimeExceptionDao reports database
     * errors as unchecked exceptions, and none are caught here.
     */
    private void addCostPositionToTrip(Trip trip, CostPosition costPosition) {
        // Get DAOs to access database
        RuntimeExceptionDao<Trip, Integer> tripDAO = DatabaseHelper.getInstance(activity).getTripDAO();
        RuntimeExceptionDao<CostPosition, Integer> costPositionDAO = DatabaseHelper.getInstance(activity).getCostPositionDAO();

        // Update trip and add cost position to database
        tripDAO.update(trip);
        costPosition.setTrip(trip);
        costPositionDAO.create(costPosition);
    }
}
