/*
 * Lists every app activity that can create a launcher shortcut and returns the shortcut the user
 * makes to whoever started this screen. onCreate shows a progress dialog and starts a thread that
 * queries ACTION_CREATE_SHORTCUT handlers, sorts them by label and fills three parallel arrays:
 * name, icon and an intent URI aimed at each handler. When the thread is done, it sets loaded on
 * the UI thread, and onWindowFocusChanged then turns the arrays into RowItems for the list.
 * Tapping a row starts that handler for a result. onActivityResult forwards the returned data with
 * RESULT_OK and finishes, and shouldFinishOnPause controls whether the next pause closes the
 * screen.
 */
package com.TalmeFen.swipeuputility;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.TalmeFen.swipeuputility.LaunchBox.CustomListViewAdapter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ShortcutChooser extends AppCompatActivity {
	/**
	 * Parallel arrays: index i of name, icon and launch URI all describe the same shortcut
	 * handler.
	 */
	Drawable[] sctstolaunch_icon;
	String[] sctstolaunch_name, sctstolaunch_launchuri;
	ListView lv;
	SharedPreferences sp;
	List<RowItem> sctRowItems;
	/**
	 * Set after a shortcut result arrives and cleared just before a handler is started, so the
	 * pause caused by opening that handler keeps this screen alive.
	 */
	boolean shouldFinishOnPause = false;
	ProgressDialog loadingdialog = null;
	// Set on the UI thread once the loader has filled the arrays; rows are built only then.
	boolean loaded = false;
	String appname = "Shortcut";
	/**
	 * Request code that ties onActivityResult to the handler started from a row tap.
	 */
	int RC_getShortcuts = 1001;

	private void delPrefs(String where) {
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(where);
		editor.commit();
	}

	/**
	 * Stores an array as key_size plus key_0, key_1 and so on. Old entries are removed first,
	 * stopping at the first missing index. For example, an old array of 5 under "a" replaced by
	 * one of 2 clears a_0 through a_4, then writes a_size=2, a_0 and a_1. Null entries are
	 * skipped, which leaves their indexes absent.
	 */
	private void saveArray(String key, String[] array) {
		int i = 0;
		while (sp.getString(key + "_" + i, null) != null) {
			delPrefs(key + "_" + i);
			i++;
		}

		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(key + "_size", array.length);
		for (i = 0; i < array.length; i++) {
			if (array[i] != null)
				editor.putString(key + "_" + i, array[i]);
		}
		editor.commit();
	}

	private void savePrefs(String where, int what) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(where, what);

		editor.commit();
	}

	private void savePrefs(String where, Boolean what) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(where, what);

		editor.commit();
	}

	private void savePrefs(String where, String what) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(where, what);

		editor.commit();
	}

	/**
	 * Stored as a string set, so duplicates collapse into one and the array order is not kept.
	 */
	private void savePrefs(String where, String[] what) {
		HashSet<String> set = new HashSet<>(Arrays.asList(what));
		SharedPreferences.Editor editor = sp.edit();
		editor.putStringSet(where, set);
		editor.commit();
	}

	/**
	 * Up navigation: returns to ChooseActionActivity, with CLEAR_TOP removing activities above an
	 * existing instance.
	 */
	public void finishBack() {
		Intent intent = new Intent(ShortcutChooser.this, ChooseActionActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public void finishCustom() {

		Intent intent = new Intent(ShortcutChooser.this, SettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result for this request code sets shouldFinishOnPause, so a cancelled pick also
		// closes the screen at its next pause.
		if (requestCode == RC_getShortcuts) {
			if (resultCode == RESULT_OK) {
				// Warn if the chosen shortcut would launch this app again
				// A shortcut pointing back at this app's alias only triggers a warning, and the
				// result is still passed on. Missing data or a missing component throws, and the
				// exception is ignored.
				try {
					Intent shortcutintent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
					if (shortcutintent.getComponent().equals(new ComponentName(getPackageName(), getPackageName() + ".MainActivityShortcutAlias"))) {
						Toast.makeText(this, R.string.donotshortcutloop, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
				}

				// When hosted inside a parent activity, the result is set on that parent so it
				// reaches the original caller.
				if (getParent() == null) {
					setResult(RESULT_OK, data);
				} else {
					getParent().setResult(RESULT_OK, data);
				}
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, R.string.shortcutchooser_error_usercancel, Toast.LENGTH_LONG).show();
			}
			shouldFinishOnPause = true;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// themetouse holds a style resource id, and -1 means none was chosen. The theme has to be
		// set before setContentView inflates any views.
		if (sp.getInt("themetouse", -1) != -1) {
			setTheme(sp.getInt("themetouse", R.style.AppTheme));
		}
		final PackageManager packageManager = this.getPackageManager();
		ActionBar actionbar = this.getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setDisplayShowTitleEnabled(true);
		lv = new ListView(this);
		setContentView(lv);
		loadingdialog = new ProgressDialog(this);
		loadingdialog.setCancelable(false);
		loadingdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		loadingdialog.show();
		// Collect all shortcut providers in the background
		new Thread() {
			public void run() {

				Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
				List<ResolveInfo> activityList = packageManager.queryIntentActivities(intent, 0);
				int activityListLength = activityList.size();
				ShortcutChooser.this.updateProgress(activityListLength, 0);
				// Sorted by display label before the arrays are filled, so the list shows in
				// alphabetical order.
				Collections.sort(activityList, new ResolveInfo.DisplayNameComparator(getPackageManager()));
				sctstolaunch_launchuri = new String[activityListLength];
				sctstolaunch_name = new String[activityListLength];
				sctstolaunch_icon = new Drawable[activityListLength];
				updateProgress(activityListLength, 0);
				for (int index = 0; index < activityListLength; index++) {
					ResolveInfo item = activityList.get(index);
					sctstolaunch_name[index] = item.loadLabel(packageManager).toString();
					sctstolaunch_icon[index] = item.loadIcon(packageManager);

					ActivityInfo activityInfo = item.activityInfo;
					// Each stored URI is the ACTION_CREATE_SHORTCUT intent with an explicit
					// component, so parsing it later opens exactly that handler.
					ComponentName name = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);

					Intent intentcopy = new Intent(intent);
					intentcopy.setComponent(name);
					sctstolaunch_launchuri[index] = intentcopy.toUri(0);

					// Progress counts handled entries. After index 2 of 10, the bar shows 3 of 10.
					updateProgress(activityListLength, index + 1);
				}
				// Handed to the UI thread, which reads the arrays once they are whole.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loaded = true;
						loadingdialog.dismiss();
					}
				});
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		// The loading dialog goes with this window, even while the loader still runs.
		loadingdialog.dismiss();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.shortcut_chooser, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {

		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			finishBack();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;

	}


	@Override
	protected void onPause() {
		super.onPause();
		if (shouldFinishOnPause) {
			finish();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change and rebuilds the rows from the arrays the loader thread
		// fills, once it has filled them.
		if (!loaded) {
			return;
		}
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Rows tagged with the shortcuts-warning string do nothing when tapped.
				if (getString(R.string.specials_shortcutswarning).equals(sctRowItems.get(position).getTag1())) {

				} else {
					try {
						shouldFinishOnPause = false;
						appname = sctRowItems.get(position).getTitle();
						// The row's tag is parsed back into the explicit intent built by the
						// loader, and its result comes back through onActivityResult.
						startActivityForResult(Intent.parseUri(sctRowItems.get(position).getTag1(), 0), RC_getShortcuts);
					} catch (URISyntaxException e) {
						Toast.makeText(getApplicationContext(), "Could not parse uri.", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}
		});

		// The rows are rebuilt on each focus change after loading, giving a new list and adapter
		// every time.
		sctRowItems = new ArrayList<>();
		for (int i = 0; i < sctstolaunch_name.length; i++) {
			RowItem item = new RowItem(sctstolaunch_icon[i], sctstolaunch_name[i], sctstolaunch_launchuri[i]);
			sctRowItems.add(item);
		}
		CustomListViewAdapter adapter = new CustomListViewAdapter(this, R.layout.listitem_my1, sctRowItems);
		lv.setAdapter(adapter);
	}


	/**
	 * Sets the bar's range before its position, so the progress value is measured against the
	 * current item count.
	 */
	void updateProgress(int max, int progress) {
		loadingdialog.setMax(max);
		loadingdialog.setProgress(progress);
	}
}
