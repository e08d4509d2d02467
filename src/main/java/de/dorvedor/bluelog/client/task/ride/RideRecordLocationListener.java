/*
 * Receives GPS fixes for the ride recorded by a RideChooseFragment and writes them into the shared
 * Constants.recordingTrip and the fragment's track entries. The first accepted fix of a trip, seen
 * while the fragment's lastPosition is null, sets the start address and start time. Each later fix
 * adds the straight-line distance from the previous position. Every accepted fix moves the end
 * address and end time to itself, recomputes the driven time, and then becomes the new
 * lastPosition. The provider callbacks only change the status views, and only while the ride is
 * not paused.
 */
package de.dorvedor.bluelog.client.task.ride;

import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import de.dorvedor.bluelog.client.R;
import de.dorvedor.bluelog.client.local.Constants;
import de.dorvedor.bluelog.client.local.DistanceDurationCalculator;
import de.dorvedor.bluelog.greenserver.entity.Address;
import de.dorvedor.bluelog.greenserver.entity.Coordinate;

import java.util.Date;

public class RideRecordLocationListener implements LocationListener {

	/**
	 * The fragment whose pause flag, last position and track entries this listener reads and
	 * writes.
	 */
	RideChooseFragment choosingFragment;
	
	public RideRecordLocationListener(RideChooseFragment choosingFragment) {
		this.choosingFragment = choosingFragment;
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Fixes that arrive after the trip ends, during a pause or after the fragment has left its
		// activity change nothing.
		if (Constants.recordingTrip != null && choosingFragment.getActivity() != null) {
			// While paused nothing is recorded; the pause handler also removes the updates, so
			// this covers fixes already on their way.
			if (!choosingFragment.isPaused) {
				// Set status
				final TextView imgStatus = (TextView) choosingFragment.getActivity().findViewById(R.id.fragment_task_ride_record_img_status);
				Typeface FontAwesome = Typeface.createFromAsset(choosingFragment.getActivity().getAssets(), "fontawesome-webfont.ttf");
				imgStatus.setTypeface(FontAwesome);
				imgStatus.setTextSize(50);
				// Clears the icon so that the glyph set 300 ms later flashes on each fix.
				imgStatus.setText(Html.fromHtml(""));
				new Thread() {
					public void run() {
						try {
							// The wait runs on its own thread so the main thread is not blocked;
							// an interrupt is only printed, and the glyph is still posted.
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Posted through the status view itself, so a fragment that has left its
						// activity meanwhile is not asked for it again.
						imgStatus.post(new Runnable() {
							@Override
							public void run() {
								imgStatus.setText(Html.fromHtml("<html>&#xf018;</html>"));
								imgStatus.setTextColor(Color.WHITE);
							}
						});
					}
				}.start();
				((TextView) choosingFragment.getActivity().findViewById(R.id.fragment_task_ride_record_txt_status)).setText(choosingFragment.getActivity().getResources().getString(R.string.fragment_task_ride_record_status_recording));
				
				LatLng position = new LatLng(location.getLatitude(), location.getLongitude());
				
				// Save track-information
				choosingFragment.addNewTrackEntry(position);
				
				// With a previous position the step adds distance; without one, this fix marks the
				// start of the trip.
				if (choosingFragment.getLastPosition() != null) {
					float[] results = new float[3];
					// results[0] is the distance in meters; two points 0.001 degrees of latitude
					// apart add about 111 m.
					Location.distanceBetween(choosingFragment.getLastPosition().latitude, choosingFragment.getLastPosition().longitude, position.latitude, position.longitude, results);
					Constants.recordingTrip.setDrivenDistance(Constants.recordingTrip.getDrivenDistance() + results[0]);
					// Distance is stored in meters and converted only for display.
					String kmString = DistanceDurationCalculator.metersToKilometersString(Constants.recordingTrip.getDrivenDistance());
					((TextView) choosingFragment.getActivity().findViewById(R.id.fragment_task_ride_record_txt_distance)).setText(kmString);
				} else {
					// Set StartAddress informations
					Address address = new Address();
					Coordinate coordinate = new Coordinate();
					coordinate.setLat(position.latitude);
					coordinate.setLng(position.longitude);
					address.setCoordinate(coordinate);
					Constants.recordingTrip.setStartAddress(address);
					// The start time is this first fix, not the moment the ride type was chosen;
					// the fragment's timer waits for it.
					long startTime = new Date().getTime();
					Constants.recordingTrip.setStartTime(startTime);
				}
				
				// Set EndAddress informations
				long endTime = new Date().getTime();
				Constants.recordingTrip.setEndTime(endTime);
				Address endAddress = new Address();
				Coordinate endCoordinate = new Coordinate();
				endCoordinate.setLat(position.latitude);
				endCoordinate.setLng(position.longitude);
				endAddress.setCoordinate(endCoordinate);
				Constants.recordingTrip.setEndAddress(endAddress);
				
				// Set time-information (whole seconds since start)
				double seconds = ((endTime - Constants.recordingTrip.getStartTime()) / 1000);
				Constants.recordingTrip.setDrivenTime(seconds);
				
				// Must come after the distance step, which still reads the previous position.
				choosingFragment.setLastPosition(position);
			}
		}
	}
 
	@Override
	public void onProviderDisabled(String provider){
		// Shows the deactivated status only while the ride is not paused; the pause handler sets
		// its own status.
		if (!choosingFragment.isPaused) {
			TextView imgStatus = (TextView) choosingFragment.getActivity().findViewById(R.id.fragment_task_ride_record_img_status);
			Typeface FontAwesome = Typeface.createFromAsset(choosingFragment.getActivity().getAssets(), "fontawesome-webfont.ttf");
			imgStatus.setTypeface(FontAwesome);
			imgStatus.setTextSize(50);
			imgStatus.setText(Html.fromHtml("<html>&#xf056;</html>"));
			imgStatus.setTextColor(Color.WHITE);
			((TextView) choosingFragment.getActivity().findViewById(R.id.fragment_task_ride_record_txt_status)).setText(choosingFragment.getActivity().getResources().getString(R.string.fragment_task_ride_record_status_gps_deactivated));
		}
	}

	@Override
	public void onProviderEnabled(String provider){
		// Back to the searching status until the next fix switches it to recording.
		if (!choosingFragment.isPaused) {
			TextView imgStatus = (TextView) choosingFragment.getActivity().findViewById(R.id.fragment_task_ride_record_img_status);
			Typeface FontAwesome = Typeface.createFromAsset(choosingFragment.getActivity().getAssets(), "fontawesome-webfont.ttf");
			imgStatus.setTypeface(FontAwesome);
			imgStatus.setTextSize(50);
			imgStatus.setText(Html.fromHtml("<html>&#xf002;</html>"));
			imgStatus.setTextColor(Color.WHITE);
			((TextView) choosingFragment.getActivity().findViewById(R.id.fragment_task_ride_record_txt_status)).setText(choosingFragment.getActivity().getResources().getString(R.string.fragment_task_ride_record_status_gps_searching));
		}
	}

	/**
	 * Provider status changes are ignored; only the enable and disable callbacks update the view.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

}
