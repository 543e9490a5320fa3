/*
 * Shows a dialog-style grid of stored launch targets, reading them from the default shared
 * preferences as a count key plus one key per index. Each entry is either one of the special
 * marker strings defined in resources, which gets a built-in icon and title, or an intent URI that
 * is resolved through the package manager. Tapping an entry opens MainActivity with it wrapped in
 * a RowItem and closes this activity. A long press shows the entry's name in a toast. The grid
 * positions index straight into pkgstolaunch, so the two must stay the same length and order.
 */
package com.TalmeFen.swipeuputility;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import java.net.URISyntaxException;

public class DialogChooseLaunchActivity extends Activity {

	String[] pkgstolaunch;
	ImageView[] imageViewArray;

	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_choose_launch);

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());

		// This must come after preferences is assigned, because loadArray reads from it.
		pkgstolaunch = loadArray("pkgstolaunch");
		final GridView gridView = (GridView) findViewById(R.id.dialog_gridview);
		// MULTIPLY tints the window background with the stored main color, or with the resource
		// default when none is stored.
		getWindow().getDecorView().getBackground()
				.setColorFilter(preferences.getInt(
								"cadappearance_maincolor",
								getResources().getColor(
										R.color.cad_defaultbgcolor)),
								PorterDuff.Mode.MULTIPLY);


		// Parallel to pkgstolaunch. A null entry, a failed lookup or the "nothing" special leaves
		// a null drawable at that index, so positions still line up with the grid.
		Drawable pkgstolaunch_drawables[] = new Drawable[pkgstolaunch.length];
		for (int i=0; i<pkgstolaunch.length; i++){
			if(pkgstolaunch[i]!=null) {
				// Special entries get a built-in icon; anything else is an intent URI
				boolean special_used=false;
				try {
					// The "nothing" marker counts as special but gets no drawable, which also
					// stops it from being parsed as a URI.
					if(getString(R.string.specials_nothing).equals(pkgstolaunch[i])){
						special_used=true;
					}
					if(getString(R.string.specials_recentapps).equals(pkgstolaunch[i])) {
						pkgstolaunch_drawables[i] = getResources().getDrawable(
								R.drawable.special_recents);
						special_used = true;
					}
					if(getString(R.string.specials_longsearch).equals(pkgstolaunch[i])){
						pkgstolaunch_drawables[i] = getResources().getDrawable(
								R.drawable.special_longsearch);
						special_used = true;
					}
					if(getString(R.string.specials_voice).equals(pkgstolaunch[i])){
						pkgstolaunch_drawables[i] = getResources().getDrawable(
								R.drawable.special_voice);
						special_used = true;
					}
					if(getString(R.string.specials_home).equals(pkgstolaunch[i])){
						pkgstolaunch_drawables[i] = getResources().getDrawable(
								R.drawable.special_home);
						special_used = true;
					}
					if(getString(R.string.specials_shortcuts).equals(pkgstolaunch[i])){
						pkgstolaunch_drawables[i] = getResources().getDrawable(
								R.drawable.special_shortcut);
						special_used = true;
					}
					if(getString(R.string.specials_camcorder).equals(pkgstolaunch[i])){
						pkgstolaunch_drawables[i] = getResources().getDrawable(
								R.drawable.special_camcorder);
						special_used = true;
					}
					if(getString(R.string.specials_quicksearch).equals(pkgstolaunch[i])){
						pkgstolaunch_drawables[i] = getResources().getDrawable(
								R.drawable.special_quicksearch);
						special_used = true;
					}
				} catch (Resources.NotFoundException e1) {
					e1.printStackTrace();
				}
				// When no activity matches the parsed intent, resolveActivityInfo returns null,
				// and the NullPointerException from loadIcon is caught, leaving the slot null.
				if(!special_used) {
					try {
						pkgstolaunch_drawables[i] = Intent
								.parseUri(pkgstolaunch[i], 0)
								.resolveActivityInfo(
										getApplicationContext()
												.getPackageManager(), 0)
								.loadIcon(
										getApplicationContext()
												.getPackageManager());
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
			}
		}
		gridView.setAdapter(new mImageAdapter(this, pkgstolaunch_drawables));

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// finish() after startActivity closes the chooser, so it does not stay behind
				// MainActivity.
				Intent intent = new Intent(getApplicationContext(),MainActivity.class);
				intent.putExtra("LaunchThisSingle", true);
				intent.putExtra("item", new RowItem(pkgstolaunch[position]));
				startActivity(intent);
				finish();
			}
		});

		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   int position, long id) {
				// "App" stays the title when URI parsing or resolving fails. The "nothing" marker
				// is not in this chain, so it falls into the URI branch.
				String appname = "App";
				if (getString(R.string.specials_recentapps).equals(pkgstolaunch[position])) {
						appname = getResources().getString(
								R.string.special_recentapps_title);
				} else if (getString(R.string.specials_longsearch).equals(pkgstolaunch[position])) {
					appname = getResources().getString(
							R.string.special_longsearch_title);
				} else if (getString(R.string.specials_voice).equals(pkgstolaunch[position])) {
					appname = getResources().getString(
							R.string.special_voicesearch_title);
				} else if (getString(R.string.specials_home).equals(pkgstolaunch[position])) {
					appname = getResources().getString(
							R.string.special_home_title);
				} else if (getString(R.string.specials_shortcuts).equals(pkgstolaunch[position])) {
					appname = getResources().getString(
							R.string.special_shortcuts_title);
				} else if (getString(R.string.specials_camcorder).equals(pkgstolaunch[position])) {
					appname = getResources().getString(
							R.string.special_camcorder_title);
				} else if (getString(R.string.specials_quicksearch).equals(pkgstolaunch[position])) {
					appname = getResources().getString(
							R.string.special_quicksearch_title);
				} else {
					try {
						appname = Intent
								.parseUri(pkgstolaunch[position], 0)
								.resolveActivityInfo(
										getApplicationContext()
												.getPackageManager(), 0)
								.loadLabel(getPackageManager()).toString();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
				Toast.makeText(getApplicationContext(), appname, Toast.LENGTH_LONG).show();
				// Returning true consumes the long press, so the item click listener does not
				// launch the entry as well.
				return true;
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dialog_choose_launch, menu);
		return true;
	}

	/**
	 * A missing size key gives a size of 0 and an empty array. With pkgstolaunch_size set to 3,
	 * the keys pkgstolaunch_0 to pkgstolaunch_2 are read, and any missing one becomes null.
	 */
	public String[] loadArray(String arrayName) {
		int size = preferences.getInt(arrayName + "_size", 0);
		System.out.println("Size of " + arrayName + size);
		String array[] = new String[size];
		for (int i = 0; i < size; i++)
			array[i] = preferences.getString(arrayName + "_" + i, null);
		return array;
	}

}
