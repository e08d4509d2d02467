package de.dorvedor.bluelog.client.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import de.dorvedor.bluelog.client.R;

/**
 * Launcher activity: a pager with the ride page (0) and the trips page (1).
 */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		// 2 is the page count: the ride page and the trips page. MainActivityTest expects the
		// adapter to report exactly 2.
		pager.setAdapter(new MainTaskTabsAdapter(getSupportFragmentManager(), 2, this));
	}
}
