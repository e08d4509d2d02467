/*
 * Lets the user pick a ride type, then records the ride. It builds a Trip in the shared
 * Constants.recordingTrip, starts GPS updates that go to a RideRecordLocationListener, and starts
 * a one-second timer task that shows the elapsed time. The listener calls back into
 * addNewTrackEntry and the lastPosition accessors, so the entries list and lastPosition are state
 * shared by the two classes. Pausing removes the GPS updates and the notification, and resuming
 * requests them again. Ending a ride stops updates, hands the trip, entries and cost positions to
 * RideATSendTripWithTrackings, then clears Constants.recordingTrip, which also ends the timer
 * loop.
 */
package de.dorvedor.bluelog.client.task.ride;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;

import de.dorvedor.bluelog.client.R;
import de.dorvedor.bluelog.client.local.Constants;
import de.dorvedor.bluelog.client.local.DistanceDurationCalculator;
import de.dorvedor.bluelog.client.main.MainActivity;
import de.dorvedor.bluelog.greenserver.entity.Coordinate;
import de.dorvedor.bluelog.greenserver.entity.CostPosition;
import de.dorvedor.bluelog.greenserver.entity.TrackEntry;
import de.dorvedor.bluelog.greenserver.entity.Trip;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RideChooseFragment extends Fragment {

	/**
	 * True from a pause click until the matching resume click; the timer task and the location
	 * listener both read it to skip their work.
	 */
	boolean isPaused = false;
	/**
	 * Null until the first accepted fix of a trip; the listener takes null to mean that the fix is
	 * the start and sets the start address and start time from it.
	 */
	LatLng lastPosition = null;
	/**
	 * Set once a ride type is chosen and cleared by stopUpdating, so the next onResume wires the
	 * views again.
	 */
	boolean alreadyActive = false;

	RideRecordLocationListener locationListener;
	LocationManager locationManager;
	GoogleApiClient client;

	/**
	 * Label of the ride button that was clicked, matched in initializeTrip against the localized
	 * button strings.
	 */
	String type = null;
	/**
	 * One TrackEntry per accepted GPS fix; created fresh for each trip in initializeTrip, which
	 * must run before addNewTrackEntry is called.
	 */
	List<TrackEntry> entries = null;
	/**
	 * Created empty in initializeTrip and passed to the sender when the ride ends; nothing in this
	 * class adds to it.
	 */
	List<CostPosition> costPositions = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_task_ride_choose, container, false);

		return rootView;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Keeps the soft keyboard from opening by itself each time the fragment resumes.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Views are looked up through the activity, which works because onResume runs after
		// onCreateView has inflated the layout and it has been attached.
		if (!alreadyActive) {
			initializeFragment();
		}
	}

	private void initializeFragment() {
		// A new listener on each initialization; stopUpdating removes only the one held in this
		// field.
		locationListener = new RideRecordLocationListener(this);
	
		OnClickListener rideChooseClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All four choice buttons share this listener, and the clicked button's label
				// becomes the ride type.
				Button btnRidingType = (Button) v;
				type = btnRidingType.getText().toString();
				
				// Both layouts live in the same view, so choosing a type just swaps which one is
				// shown.
				getActivity().findViewById(R.id.fragment_task_ride_choose_layout_choose).setVisibility(View.GONE);
				getActivity().findViewById(R.id.fragment_task_ride_record_layout_record).setVisibility(View.VISIBLE);
	
				// initializeTrip does nothing while a trip is already recording, so a repeated
				// choice keeps the current trip and its lists.
				initializeTrip();
				alreadyActive = true;
				buildNotification();
			}
		};
	
		OnClickListener rideRecordPauseClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Button btnPause = (Button) v;
				// The button's own label holds the state: while it reads as the pause text the
				// ride is recording, and the click pauses it.
				if (btnPause.getText().equals(getResources().getString(R.string.fragment_task_ride_record_pause))) {
					isPaused = true;
					removeNotification(getActivity());
					// Only the GPS updates stop here; the Google API client stays connected until
					// stopUpdating.
					locationManager.removeUpdates(locationListener);
					btnPause.setText(getResources().getString(R.string.fragment_task_ride_record_resume));
					TextView imgStatus = (TextView) getActivity().findViewById(R.id.fragment_task_ride_record_img_status);
					Typeface FontAwesome = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
					imgStatus.setTypeface(FontAwesome);
					imgStatus.setTextSize(50);
					// Shows the paused-state glyph from the icon font asset.
					imgStatus.setText(Html.fromHtml("<html>&#xf04c;</html>"));
					imgStatus.setTextColor(Color.WHITE);
					((TextView) getActivity().findViewById(R.id.fragment_task_ride_record_txt_status)).setText(getActivity().getResources().getString(R.string.fragment_task_ride_record_status_paused));
				} else {
					isPaused = false;
					buildNotification();
					// lastPosition is not reset on resume, so the next fix adds the straight-line
					// distance from where the ride was paused. The shown duration is measured from
					// the start time, so paused time is included once the timer runs again.
					locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Constants.RIDE_RECORD_TRACKING_INTERVAL, Constants.RIDE_RECORD_TRACKING_DISTANCE, locationListener);
					btnPause.setText(getResources().getString(R.string.fragment_task_ride_record_pause));
					TextView imgStatus = (TextView) getActivity().findViewById(R.id.fragment_task_ride_record_img_status);
					Typeface FontAwesome = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
					imgStatus.setTypeface(FontAwesome);
					imgStatus.setTextSize(50);
					imgStatus.setText(Html.fromHtml("<html>&#xf002;</html>"));
					imgStatus.setTextColor(Color.WHITE);
					((TextView) getActivity().findViewById(R.id.fragment_task_ride_record_txt_status)).setText(getActivity().getResources().getString(R.string.fragment_task_ride_record_status_gps_searching));
				}
			}
		};
	
		OnClickListener rideRecordEndClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs before the trip is handed over so that no further fix changes it.
				stopUpdating();
				getActivity().findViewById(R.id.fragment_task_ride_record_layout_record).setVisibility(View.GONE);
				getActivity().findViewById(R.id.fragment_task_ride_choose_layout_choose).setVisibility(View.VISIBLE);
				
				// Takes the current trip and lists before the shared trip field is cleared below.
				RideATSendTripWithTrackings asyncTask = new RideATSendTripWithTrackings((MainActivity) getActivity(), Constants.recordingTrip, entries, costPositions);
				asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
				// Clearing the shared trip ends the ATCountTime loop and makes the location
				// listener ignore further fixes.
				Constants.recordingTrip = null;
			}
		};
	
		OnItemSelectedListener rideTypeChangeListener = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int selectedPosition, long selectedId) {
				// Maps the localized spinner label back to a trip type constant and writes it into
				// the recording trip. A label matching none of the four leaves the type unchanged.
				String type = (String) parent.getSelectedItem();
				if (type.equals(getActivity().getString(R.string.fragment_task_ride_choose_private))) {
					Constants.recordingTrip.setType(Trip.TRIP_TYPE_PRIVATE);
				} else if (type.equals(getActivity().getString(R.string.fragment_task_ride_choose_business))) {
					Constants.recordingTrip.setType(Trip.TRIP_TYPE_BUSINESS);
				} else if (type.equals(getActivity().getString(R.string.fragment_task_ride_choose_betweenhouseholds))) {
					Constants.recordingTrip.setType(Trip.TRIP_TYPE_BETWEEN_HOUSEHOLDS);
				} else if (type.equals(getActivity().getString(R.string.fragment_task_ride_choose_waytocompany))) {
					Constants.recordingTrip.setType(Trip.TRIP_TYPE_COMMUTE);
				}
			}
			@Override public void onNothingSelected(AdapterView<?> adapterView) {}
		};
	
		// The order here fixes the spinner positions 0 to 3.
		String[] rideTypes = new String[] {
				getActivity().getString(R.string.fragment_task_ride_choose_private),
				getActivity().getString(R.string.fragment_task_ride_choose_business),
				getActivity().getString(R.string.fragment_task_ride_choose_waytocompany),
				getActivity().getString(R.string.fragment_task_ride_choose_betweenhouseholds)
		};
	
		// Uses the layout's own item and drop-down views instead of the platform defaults.
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.fragment_task_ride_record_type_simple_spinner_item, rideTypes);
		spinnerArrayAdapter.setDropDownViewResource(R.layout.fragment_task_ride_record_type_simple_spinner_dropdown_item);

		((Spinner) getActivity().findViewById(R.id.fragment_task_ride_record_spinner_change_type)).setAdapter(spinnerArrayAdapter);
		((Spinner) getActivity().findViewById(R.id.fragment_task_ride_record_spinner_change_type)).setOnItemSelectedListener(rideTypeChangeListener);

		((Button) getActivity().findViewById(R.id.fragment_task_ride_choose_btn_private)).setOnClickListener(rideChooseClickListener);
		((Button) getActivity().findViewById(R.id.fragment_task_ride_choose_btn_waytocompany)).setOnClickListener(rideChooseClickListener);
		((Button) getActivity().findViewById(R.id.fragment_task_ride_choose_btn_business)).setOnClickListener(rideChooseClickListener);
		((Button) getActivity().findViewById(R.id.fragment_task_ride_choose_btn_betweenhouseholds)).setOnClickListener(rideChooseClickListener);
		((Button) getActivity().findViewById(R.id.fragment_task_ride_record_btnPause)).setOnClickListener(rideRecordPauseClickListener);
		((Button) getActivity().findViewById(R.id.fragment_task_ride_record_btnEnd)).setOnClickListener(rideRecordEndClickListener);
	}


	/**
	 * The null checks let this run even when tracking was never started.
	 */
	public void stopUpdating() {
		if (locationManager != null && locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		if (client != null) {
			client.disconnect();
		}
		alreadyActive = false;
		// cancelAll removes every notification posted by the app, not only the ride notification.
		removeNotification(getActivity());
	}

	private void initializeTrip() {
		// Builds a trip only when none is recording; otherwise the current trip and its lists are
		// kept.
		if (Constants.recordingTrip == null) {
			// TextView-fields
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
			((TextView) getActivity().findViewById(R.id.fragment_task_ride_record_txt_startTime)).setText(sdf.format(new Date()) + " Uhr");
			((TextView) getActivity().findViewById(R.id.fragment_task_ride_record_txt_distance)).setText("0,0 km");
			((TextView) getActivity().findViewById(R.id.fragment_task_ride_record_txt_duration)).setText("00:00:00 h");

			// Trip
			Trip trip = new Trip();

			// List for trackentries
			entries = new ArrayList<>();
			costPositions = new ArrayList<>();

			// driven distance
			trip.setDrivenDistance(0.0);

			// kmOnStart; an empty or unreadable field leaves it at 0
			try {
				// Double.parseDouble expects a dot, so "1234.5" gives 1234.5 while "1234,5" throws
				// and ends in the catch below.
				trip.setKmOnStart(Double.parseDouble(((EditText)getActivity().findViewById(R.id.fragment_task_ride_choose_txt_kmSOnStart)).getText().toString()));
			} catch (NumberFormatException e) {
				trip.setKmOnStart(0);
			}

			isPaused = false;
			// Resetting lastPosition makes the first fix of this trip set its start address and
			// start time.
			lastPosition = null;

			// Set type
			if (type.equals(getActivity().getString(R.string.fragment_task_ride_choose_private))) {
				trip.setType(Trip.TRIP_TYPE_PRIVATE);
				((TextView) getActivity().findViewById(R.id.fragment_task_ride_record_txt_type)).setText(getString(R.string.fragment_task_ride_choose_private));
			} else if (type.equals(getActivity().getString(R.string.fragment_task_ride_choose_business))) {
				trip.setType(Trip.TRIP_TYPE_BUSINESS);
				((TextView) getActivity().findViewById(R.id.fragment_task_ride_record_txt_type)).setText(getString(R.string.fragment_task_ride_choose_business));
			} else if (type.equals(getActivity().getString(R.string.fragment_task_ride_choose_waytocompany))) {
				trip.setType(Trip.TRIP_TYPE_COMMUTE);
				((TextView) getActivity().findViewById(R.id.fragment_task_ride_record_txt_type)).setText(getString(R.string.fragment_task_ride_choose_waytocompany));
			} else if (type.equals(getActivity().getString(R.string.fragment_task_ride_choose_betweenhouseholds))) {
				trip.setType(Trip.TRIP_TYPE_BETWEEN_HOUSEHOLDS);
				((TextView) getActivity().findViewById(R.id.fragment_task_ride_record_txt_type)).setText(getString(R.string.fragment_task_ride_choose_betweenhouseholds));
			}
			((Spinner) getActivity().findViewById(R.id.fragment_task_ride_record_spinner_change_type)).setSelection(trip.getType());

			// Published before the timer starts, because ATCountTime loops only while this field
			// is non-null.
			Constants.recordingTrip = trip;

			// Shows nothing until the listener sets a start time on the first fix.
			ATCountTime asyncTask = new ATCountTime();
			asyncTask.execute();

			// Start location tracking
			trackMyPosition();
		}
	}

	private void trackMyPosition() {
		// Only the GPS provider is used; the update interval and the minimum distance come from
		// Constants.
		locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Constants.RIDE_RECORD_TRACKING_INTERVAL, Constants.RIDE_RECORD_TRACKING_DISTANCE, locationListener);

		// Google-Location-API
		GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle arg0) {
				// Shows the searching status only when the GPS provider is on; otherwise the view
				// keeps what it had.
				if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					TextView imgStatus = (TextView) getActivity().findViewById(R.id.fragment_task_ride_record_img_status);
					Typeface FontAwesome = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
					imgStatus.setTypeface(FontAwesome);
					imgStatus.setTextSize(50);
					imgStatus.setText(Html.fromHtml("<html>&#xf002;</html>"));
					imgStatus.setTextColor(Color.WHITE);
					((TextView) getActivity().findViewById(R.id.fragment_task_ride_record_txt_status)).setText(getActivity().getResources().getString(R.string.fragment_task_ride_record_status_gps_searching));
				}
			}
			@Override
			public void onConnectionSuspended(int arg0) {
				TextView imgStatus = (TextView) getActivity().findViewById(R.id.fragment_task_ride_record_img_status);
				Typeface FontAwesome = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
				imgStatus.setTypeface(FontAwesome);
				imgStatus.setTextSize(50);
				imgStatus.setText(Html.fromHtml("<html>&#xf056;</html>"));
				imgStatus.setTextColor(Color.WHITE);
				((TextView) getActivity().findViewById(R.id.fragment_task_ride_record_txt_status)).setText(getActivity().getResources().getString(R.string.fragment_task_ride_record_status_gps_deactivated));
			}
		};
		// A failed connection shows the same deactivated status as a suspended one.
		GoogleApiClient.OnConnectionFailedListener failedListener = new GoogleApiClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(ConnectionResult arg0) {
				TextView imgStatus = (TextView) getActivity().findViewById(R.id.fragment_task_ride_record_img_status);
				Typeface FontAwesome = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
				imgStatus.setTypeface(FontAwesome);
				imgStatus.setTextSize(50);
				imgStatus.setText(Html.fromHtml("<html>&#xf056;</html>"));
				imgStatus.setTextColor(Color.WHITE);
				((TextView) getActivity().findViewById(R.id.fragment_task_ride_record_txt_status)).setText(getActivity().getResources().getString(R.string.fragment_task_ride_record_status_gps_deactivated));
			}
		};
		// The client is only used for its connection callbacks, which update the status view. It
		// is disconnected by stopUpdating when the ride ends.
		client = new GoogleApiClient.Builder(getActivity().getApplicationContext()).addConnectionCallbacks(connectionCallbacks).addApi(LocationServices.API).addOnConnectionFailedListener(failedListener).build();
		client.connect();
	}

	/**
	 * The timestamp is the wall-clock time of this call, not the fix's own time.
	 */
	public void addNewTrackEntry(LatLng position) {
		TrackEntry entry = new TrackEntry();
		Coordinate coordinate = new Coordinate();
		coordinate.setLat(position.latitude);
		coordinate.setLng(position.longitude);
		entry.setRecordTimestamp(System.currentTimeMillis());
		entry.setCoordinate(coordinate);
		entries.add(entry);
	}

	public LatLng getLastPosition() {
		return lastPosition;
	}

	public void setLastPosition(LatLng lastPosition) {
		this.lastPosition = lastPosition;
	}

	/**
	 * Posted when a ride starts or resumes and removed on pause or end.
	 */
	private void buildNotification() {
		Intent intent = new Intent(getActivity(), MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_ACTIVITY_SINGLE_TOP lets a tap on the notification reuse MainActivity when it is
		// already at the top instead of starting another copy.
		PendingIntent pendingIntent = PendingIntent.getActivity(getActivity(), 0, intent, 0);
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(getActivity())
				.setSmallIcon(R.drawable.logo)
				.setContentTitle(getActivity().getResources().getString(R.string.notification_msg_title))
				.setContentText(getActivity().getResources().getString(R.string.notification_msg_content))
				.setContentIntent(pendingIntent)
				;
		NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with id 0 replaces the earlier ride notification instead of adding a
		// second one.
		mNotificationManager.notify(0, mBuilder.build());
	}

	/**
	 * Static so that it can be called with any Context, not only from a fragment attached to an
	 * activity.
	 */
	public static void removeNotification(Context context){
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
	}

	/**
	 * Runs one step per second while a trip is recording and pushes the seconds elapsed since the
	 * trip's start time to the duration view.
	 */
	public class ATCountTime extends AsyncTask<Void, Long, Void> {

		long seconds = 0;

		@Override
		protected Void doInBackground(Void... params) {
			// Ends when the shared trip is cleared or the thread is interrupted.
			while (Constants.recordingTrip != null) {
				try {
					if (!isPaused) {
						Thread.sleep(1000);
						// Checked again after the sleep, because the ride may have ended during
						// it.
						if (Constants.recordingTrip != null) {
							// The start time stays 0 until the first fix. With a start at 10 000
							// ms and now at 75 500 ms, the difference is 65 500 ms, and integer
							// division gives 65 seconds.
							if (Constants.recordingTrip.getStartTime() > 0) {
								long timeInMilliseconds = (System.currentTimeMillis() - Constants.recordingTrip.getStartTime());
								seconds = timeInMilliseconds / 1000;
								publishProgress(seconds);
							}
						}
					}
				} catch (InterruptedException e) {
					break;
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			// values[0] is the seconds count from the latest publishProgress call.
			String hoursString = DistanceDurationCalculator.secondsToHoursString(values[0]);
			// The ride goes on when the fragment leaves its activity, but there is no view to update
			// then.
			if (getActivity() != null) {
				((TextView) getActivity().findViewById(R.id.fragment_task_ride_record_txt_duration)).setText(hoursString);
			}
		}

	}
}
