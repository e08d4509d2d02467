/*
 * Groups trips by type for an ExpandableListView, with one group per type label and that type's
 * trips as children. Child rows are drawn like the by-date rows, minus the type field. Trips live
 * in a HashMap keyed by the localized type label. initialize creates all four groups up front, and
 * every later lookup rebuilds the same key from the string resources. Group order is whatever the
 * HashMap iterator yields, and getGroup, getChild and getChildrenCount all walk that iterator to
 * turn a position into an entry. A row's "+" button adds a database cost position to its trip.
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
import android.widget.BaseExpandableListAdapter;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShowTripsByTypeListAdapter extends BaseExpandableListAdapter {
    /**
     * Source of the type labels, the inflater, the dialogs and the database helper. initialize
     * sets it before any grouping happens.
     */
    Activity activity;
    /**
     * Maps each type label to its trips. All keys exist after initialize, and no key is added or
     * removed later, so iteration order and group positions stay fixed. If two labels were equal,
     * they would share one key and one group.
     */
    HashMap<String, List<Trip>> tripData = new HashMap<String, List<Trip>>();

    /**
     * Copies the array to a list in order and groups it; an empty array still yields four empty
     * groups.
     */
    public ShowTripsByTypeListAdapter(Activity activity, Trip[] trips) {
        List<Trip> tripsList = new ArrayList<Trip>();
        for(Trip t : trips) {
            tripsList.add(t);
        }
        initialize(activity, tripsList);
    }

    /**
     * The activity is stored first because every label lookup below goes through it.
     */
    private void initialize(Activity activity, List<Trip> trips) {
        this.activity = activity;
        tripData.put(this.activity.getString(R.string.fragment_task_ride_choose_private), new ArrayList<Trip>());
        tripData.put(this.activity.getString(R.string.fragment_task_ride_choose_business), new ArrayList<Trip>());
        tripData.put(this.activity.getString(R.string.fragment_task_ride_choose_waytocompany), new ArrayList<Trip>());
        tripData.put(this.activity.getString(R.string.fragment_task_ride_choose_betweenhouseholds), new ArrayList<Trip>());
        // Any trip that is not private, business or commute goes to the between-households group,
        // so each trip lands in exactly one group.
        for(Trip t : trips) {
            if(t.getType() == Trip.TRIP_TYPE_PRIVATE) {
                tripData.get(this.activity.getString(R.string.fragment_task_ride_choose_private)).add(t);
            }
            else if(t.getType() == Trip.TRIP_TYPE_BUSINESS) {
                tripData.get(this.activity.getString(R.string.fragment_task_ride_choose_business)).add(t);
            }
            else if(t.getType() == Trip.TRIP_TYPE_COMMUTE) {
                tripData.get(this.activity.getString(R.string.fragment_task_ride_choose_waytocompany)).add(t);
            }
            else {
                tripData.get(this.activity.getString(R.string.fragment_task_ride_choose_betweenhouseholds)).add(t);
            }
        }
    }

    /**
     * Routes the trip by the same rule as initialize, then signals the data change. It also makes
     * the by-type list visible; that list is looked up on the activity by id, so it must be in the
     * activity's current layout.
     */
    public void addItem(Trip trip) {
        if(trip.getType() == Trip.TRIP_TYPE_PRIVATE) {
            tripData.get(this.activity.getString(R.string.fragment_task_ride_choose_private)).add(trip);
        }
        else if(trip.getType() == Trip.TRIP_TYPE_BUSINESS) {
            tripData.get(this.activity.getString(R.string.fragment_task_ride_choose_business)).add(trip);
        }
        else if(trip.getType() == Trip.TRIP_TYPE_COMMUTE) {
            tripData.get(this.activity.getString(R.string.fragment_task_ride_choose_waytocompany)).add(trip);
        }
        else {
            tripData.get(this.activity.getString(R.string.fragment_task_ride_choose_betweenhouseholds)).add(trip);
        }
        this.notifyDataSetChanged();
        this.notifyDataSetInvalidated();
        this.activity.findViewById(R.id.fragment_task_show_trips_list_by_type).setVisibility(View.VISIBLE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // getGroup returns the map entry at this position, and the child index goes straight into
        // its trip list.
        Map.Entry<String, List<Trip>> groupElement = (Map.Entry<String, List<Trip>>)getGroup(groupPosition);
        return groupElement.getValue().get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id, e.g. group 2, child 7 gives 200007. Ids stay distinct
        // while each group has fewer than 100000 children. hasStableIds returns false, so they are
        // not relied on across data changes.
        return 100000 * groupPosition + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The trip is found through getGroup's iterator walk, a pass over at most four entries per
        // child view.
        final Trip childTrip = (Trip) getChild(groupPosition, childPosition);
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

        // The type is already given by the group, so hide it in the child row
        txtListChildType.setVisibility(View.GONE);

        // Date/Time
        if(childTrip.getStartTime() > 0) {
            Date startDate = new Date(childTrip.getStartTime());
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            date = sdf.format(startDate);
            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
            time = sdf1.format(startDate);
        }
        txtListChildDate.setText(date);
        txtListChildTime.setText(time);

        // FromTo
        if(childTrip.getStartAddress() != null && !TextUtils.isEmpty(childTrip.getStartAddress().getCity()) && childTrip.getEndAddress() != null && !TextUtils.isEmpty(childTrip.getEndAddress().getCity())) {
            fromTo = childTrip.getStartAddress().getCity() + " > " + childTrip.getEndAddress().getCity();
            txtListChildFromTo.setText(fromTo);
        }
        else {
            txtListChildFromTo.setText("??? > ???");
        }

        // DurationDistance
        if(childTrip.getDrivenDistance() != null && childTrip.getDrivenTime() != null) {
            durationHours = DistanceDurationCalculator.secondsToHoursString(childTrip.getDrivenTime());
            distance = DistanceDurationCalculator.metersToKilometersString(childTrip.getDrivenDistance());

            txtListChildDistance.setText(distance);
            txtListChildDuration.setText(durationHours);

            // AvgSpeed
            double avgKmHour = childTrip.getDrivenTime() > 0 ? (childTrip.getDrivenDistance() / 1000.0) / (childTrip.getDrivenTime() / 3600.0) : 0;
            avgKmHour = Math.round(avgKmHour * 10) / 10.0;
            avgSpeed = "\u00D8" + String.valueOf(avgKmHour).replace(".", ",") + " km/h";
            txtListChildAvgSpeed.setText(avgSpeed);
        }

        // CostPostions Button
        if(childTrip.getCostPositions() != null) {
            // Shows the existing cost position count, e.g. "+ (2)"; a null collection shows "+".
            btnAddCostPosition.setText("+ (" + childTrip.getCostPositions().size() + ")");
        }
        else {
            btnAddCostPosition.setText("+");
        }
        // Re-bound on every call, so a recycled button targets the trip now shown in its row.
        btnAddCostPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ask user for costposition caption
                askUserForCostPositionCaption(childTrip);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group's size is its list size, so a type with no trips still shows as a group with
        // zero children.
        Map.Entry<String, List<Trip>> groupElement = (Map.Entry<String, List<Trip>>)getGroup(groupPosition);
        return groupElement.getValue().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Steps past groupPosition entries and returns the next one. A position at or beyond
        // getGroupCount makes the final next() throw NoSuchElementException.
        Iterator<Map.Entry<String, List<Trip>>> iter = tripData.entrySet().iterator();
        for(int i = 0; i < groupPosition; i++) {
            iter.next();
        }
        return iter.next();
    }

    @Override
    public int getGroupCount() {
        // initialize puts four entries, so this is four unless two labels coincide.
        return tripData.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Map.Entry<String, List<Trip>> groupElement = (Map.Entry<String, List<Trip>>)getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.fragment_task_show_trips_list_group, null);
        }
        TextView txtListGroupType = (TextView) convertView.findViewById(R.id.fragment_task_show_trips_list_group_txt_type);
        TextView txtListGroupCount = (TextView) convertView.findViewById(R.id.fragment_task_show_trips_list_group_txt_count);
        // The header shows the key label and the trip count, e.g. "(3 Trips)".
        txtListGroupType.setText(groupElement.getKey());
        txtListGroupCount.setText("(" + groupElement.getValue().size() + " Trips)");

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Builds and shows the cost dialog. Only OK with a parsable cost creates a CostPosition, and
     * the caption is stored as typed.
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
                // Accepts a comma as decimal separator and drops spaces; empty or non-numeric
                // input stores nothing and is told in a toast.
                Float costs;
                try {
                    costs = Float.valueOf((((EditText) dialogContent.findViewById(R.id.txtCosts)).getText().toString()).replace(",", ".").replace(" ", ""));
                } catch (NumberFormatException e) {
                    Toast.makeText(activity, R.string.exception_msg_costsnotanumber, Toast.LENGTH_LONG).show();
                    return;
                }

                // Reached only after the cost has parsed, so no partial position is created.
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
     * Updates the trip's row first, then links the cost position to the trip and inserts it.
     * Database errors surface as unchecked exceptions from RuntimeExceptionDao.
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
