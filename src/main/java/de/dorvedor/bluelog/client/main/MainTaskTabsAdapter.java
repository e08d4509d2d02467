/*
 * Supplies the fragments for a tabbed pager. Index 0 is a ride-choice fragment and index 1 is a
 * trip-list fragment, each created once and cached in a field. The tab count comes from the
 * constructor rather than from the switch. If it is larger than two, getItem shows a toast for the
 * extra indices and returns null.
 */
package de.dorvedor.bluelog.client.main;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.Toast;

import de.dorvedor.bluelog.client.task.ride.RideChooseFragment;
import de.dorvedor.bluelog.client.task.showtrips.ShowTripsFragment;

public class MainTaskTabsAdapter extends FragmentPagerAdapter {
	
	Activity holderActivity;
	int size;
	RideChooseFragment rideChooseFragment = null;
	ShowTripsFragment showTripsFragment = null;
	FragmentManager manager;
	
	public MainTaskTabsAdapter(FragmentManager fm, int size, Activity holder) {
		super(fm);
		holderActivity = holder;
		this.size = size;
		this.manager = fm;
	}

	@Override
	public Fragment getItem(int index) {
		Fragment returnFragment;

		switch (index) {
		case 0:
			
			// Cached so repeated requests for this tab return the same fragment instance.
			if(rideChooseFragment == null) {
				rideChooseFragment = new RideChooseFragment();
			}
			returnFragment = rideChooseFragment;
			break;
		case 1:
			if(showTripsFragment == null) {
				showTripsFragment = new ShowTripsFragment();
			}
			returnFragment =  showTripsFragment;
			break;
		default:
			// Any index from 2 upward lands here.
			Toast.makeText(holderActivity.getApplicationContext(), "There are more tabs then checked in Adapter (should never happen!!!)!", Toast.LENGTH_LONG).show();
			returnFragment = null;
		}
		return returnFragment;
	}

	@Override
	public int getCount() {
		// Returns the count given to the constructor, which getItem only covers up to two.
		return size;
	}
	
}
