/*
 * Builds a list of actions a user can pick as a launch target and records the choice in the
 * default shared preferences before returning to SettingsActivity. onViewCreated sets up
 * preferences, runs a one-time settings migration, wires swipe-to-refresh and calls loadActions.
 * loadActions queries the package manager on a background thread, fills the parallel
 * pkgstolaunch_* arrays, then posts displaystuff to the UI thread, which turns fixed special rows
 * plus those arrays into RowItems and sets the adapter. In single mode a tap saves one target and
 * closes the screen. In multi mode (isMulti) taps add rows to the host activity's launch box, and
 * the contextual action bar's save stores every checked row as an array. Shortcut and Tasker picks
 * return through onActivityResult, keyed by RC_getShortcut or RC_getTasker.
 */
package com.TalmeFen.swipeuputility;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.TalmeFen.swipeuputility.LaunchBox.CustomListViewAdapter;
import com.TalmeFen.swipeuputility.LaunchBox.DbBitmapUtility;
import com.TalmeFen.swipeuputility.LaunchBox.SwipeRefreshListFragment;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Expects its host to be a ChooseActionActivity, because addItemToLaunchBox and the long-press
 * handler cast getActivity() to it.
 */
public class ChooseActionFrag extends SwipeRefreshListFragment {
	/**
	 * Multi-choice listener for the list's contextual action bar. Only the save item writes
	 * anything; each check change updates the subtitle count and may undo the check.
	 */
	private class ModeCallback implements AbsListView.MultiChoiceModeListener {

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			// Only R.id.save persists the selection; any other menu item just shows a toast with
			// its title.
			switch (item.getItemId()) {
			case R.id.save:
				Toast.makeText(
						mcontext.getApplicationContext(),
						"Saved " + getListView().getCheckedItemCount()
								+ " items", Toast.LENGTH_SHORT).show();
				// Checked positions index pkgRowItems directly, because displaystuff builds the
				// adapter from that list in the same order.
				SparseBooleanArray sbooleanArray = getListView()
						.getCheckedItemPositions();

				// Both arrays are sized to the checked count, so the packing loop below fills them
				// exactly with no trailing nulls.
				String[] tags = new String[getListView().getCheckedItemCount()];
				String[] titles = new String[getListView().getCheckedItemCount()];
				int unchecked = 0;
				for (int i = 0; i < getListView().getCount(); ++i) {
					if (sbooleanArray.get(i)) {
						if (DEBUG)
							System.out.println(pkgRowItems.get(i).getTitle()
									+ ": " + pkgRowItems.get(i).getTag1()
									+ " - Saved.");

						// Skipping the unchecked rows seen so far packs the checked rows
						// to the front with no gaps. With rows 1 and 3 of 5 checked, row 1 goes to
						// index 0 (unchecked=1) and row 3 to index 1 (unchecked=2).
						tags[i - unchecked] = pkgRowItems.get(i).getTag1();
						titles[i - unchecked] = pkgRowItems.get(i).getTitle();
					} else
						++unchecked;
				}
				if (DEBUG)
					System.out.println("PACKAGE: " + tags.length + "-" + tags);
				// Stored as pkgstolaunch_size plus pkgstolaunch_0, pkgstolaunch_1 and so on, which
				// loadArray reads back in the same order.
				saveArray("pkgstolaunch", tags);

				// List.toString gives "[Mail, Maps]", and the substring drops the first and last
				// characters, leaving "Mail, Maps". With no titles, "[]" becomes an empty string.
				savePrefs(
						"packagetolaunch_name",
						Arrays.asList(titles)
								.toString()
								.substring(
										1,
										Arrays.asList(titles).toString().length() - 1));
				// These three flags together tell the reader of these preferences to launch the
				// saved array of apps rather than a single app or a shortcut.
				savePrefs("launchapp", true);
				savePrefs("launchshortcut", false);
				savePrefs("launchmultipleapps", true);
				// Re-reads the checked positions only for the log line and the DEBUG print below;
				// nothing further is written.
				sbooleanArray = getListView().getCheckedItemPositions();
				Log.d("Packages", "The packages are..." + sbooleanArray);

				for (int i = 0; i < getListView().getCount(); ++i) {
					if (sbooleanArray.get(i)) {
						if (DEBUG)
							System.out.println(pkgRowItems.get(i).getTitle()
									+ ": " + pkgRowItems.get(i).getTag1());
					}
				}

				mode.finish(); // Action picked, so close the CAB
				// Opens SettingsActivity and finishes the host, so this save also ends the
				// chooser.
				finishCustom();
				break;
			default:
				Toast.makeText(mcontext.getApplicationContext(),
						"Clicked " + item.getTitle(), Toast.LENGTH_SHORT)
						.show();
				break;
			}
			return true;

		}

		/**
		 * Inflates menu_chooseaction, which supplies the save item handled in onActionItemClicked.
		 */
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Inflate the menu for the CAB
			MenuInflater inflater = mcontext.getMenuInflater();
			inflater.inflate(R.menu.menu_chooseaction, menu);
			mode.setTitle(R.string.chooserscreen_smode_title_selectitems);
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
		}

		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
			// The count is passed twice: once to pick the plural form and once as the format
			// argument.
			final int checkedCount = getListView().getCheckedItemCount();
			mode.setSubtitle(getResources().getQuantityString(
					R.plurals.chooser_smode_subtitle_selected_items,
					checkedCount, checkedCount));
			// Shortcut and Tasker items can't be part of a multi selection
			String tag1 = pkgRowItems.get(position).getTag1();

			// Each test needs checked to be true. If unchecking the row calls back here with
			// checked false, no branch matches, so the callback does not repeat.
			if (tag1.equals(getResources().getString(
					R.string.specials_shortcuts))
					&& checked) {
				getListView().setItemChecked(position, false);
			} else if (tag1.equals(getResources().getString(
					R.string.specials_tasker))
					&& checked) {
				getListView().setItemChecked(position, false);
			} else if (tag1.equals(getResources().getString(
					R.string.specialActionDummyTag))
					&& checked) {
				// The locked placeholder row opens the donate prompt and is then unchecked, so it
				// never reaches the saved array.
				promptUserToUpgrade();
				getListView().setItemChecked(position, false);
			}

		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return true;
		}

	}

	ActionMode mActionMode;
	Menu abmenu;
	Preference somePreference;
	PreferenceScreen preferenceScreen;
	/**
	 * Gates the System.out tracing throughout the class.
	 */
	boolean DEBUG = false;
	PackageManager packageManager;
	View mRootListView;
	int versionClickCount = 0;
	/**
	 * Default shared preferences, assigned in onViewCreated. Every save and load helper reads it,
	 * so none may run before then.
	 */
	SharedPreferences sp;

	/**
	 * Rows in adapter order. Every position passed to a list callback indexes this list, and it is
	 * replaced on each displaystuff call.
	 */
	List<RowItem> pkgRowItems;

	/**
	 * Removes one key and commits at once, synchronously.
	 */
	private void delPrefs(String key) {
		SharedPreferences.Editor e = sp.edit();
		e.remove(key);
		e.commit();
	}

	/**
	 * Writes an array as key_size plus one key_i string per element. loadArray is its reverse.
	 */
	private void saveArray(String key, String[] sArray) {

		// Check for and delete previous items
		int z = 0;
		// Deletes old entries from index 0 upward until the first index with no string, so a
		// shorter new array does not leave the old tail behind. Each delete commits separately.
		while (sp.getString(key + "_" + z, null) != null) {
			delPrefs(key + "_" + z);
			z++;
		}

		/* Save the new array */
		SharedPreferences.Editor e = sp.edit();
		// The size counts null elements too, and loadArray returns null at those indexes.
		e.putInt(key + "_size", sArray.length);
		for (int i = 0; i < sArray.length; i++) {
			// Null elements get no key at all.
			if (sArray[i] != null)
				e.putString(key + "_" + i, sArray[i]);
		}
		e.commit();
	}

	/**
	 * Each overload writes one value and commits synchronously, so it is on disk before the next
	 * call reads it.
	 */
	private void savePrefs(String key, int value) {
		SharedPreferences.Editor e = sp.edit();
		e.putInt(key, value);
		e.commit();
	}

	private void savePrefs(String key, Boolean value) {
		SharedPreferences.Editor e = sp.edit();
		e.putBoolean(key, value);
		e.commit();
	}

	private void savePrefs(String key, String value) {
		SharedPreferences.Editor e = sp.edit();
		e.putString(key, value);
		e.commit();
	}

	/**
	 * Stored as a string set, so order and duplicate values are not kept.
	 */
	private void savePrefs(String key, String[] value) {
		SharedPreferences.Editor e = sp.edit();
		Set<String> set = new HashSet<String>(Arrays.asList(value));
		e.putStringSet(key, set);
		e.commit();
	}

	/**
	 * Hands the row to ChooseActionActivity's store and shows a toast if that call reports
	 * failure.
	 */
	protected void addItemToLaunchBox(RowItem pkgItem) {
		if (!((ChooseActionActivity) getActivity())
				.addItemToLaunchBox(pkgItem)) {
			Toast.makeText(mcontext, "Couldn't add to db", Toast.LENGTH_SHORT)
					.show();
		}
	}

	void checkIfUpgraded() { // To check if user has updated since last launch.
								// If so, (if possible) update settings so they
								// don't notice.

		int lastVersionCode = sp.getInt("LastVersionCode", 0);
		int currentVersionCode = 0;

		try {
			// If the lookup fails, currentVersionCode stays 0, the check below is false, and
			// nothing migrates.
			currentVersionCode = mcontext.getPackageManager().getPackageInfo(
					mcontext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (lastVersionCode < currentVersionCode) {
			// Versions up to 9 stored a bare package name under packagetolaunch. This rewrites it
			// as a launch-intent URI, the form the click handlers now save.
			if (lastVersionCode <= 9) { // Migrate old settings to new ones
				if (sp.getBoolean("launchapp", false)) {
					String packageToLaunch = sp.getString("packagetolaunch",
							getString(R.string.specials_nothing));
					try { // If it's an app
						// For a special-action tag rather than an installed package,
						// getLaunchIntentForPackage returns null and toUri throws. The catch then
						// keeps the stored value unchanged.
						Intent intent = mcontext.getPackageManager()
								.getLaunchIntentForPackage(packageToLaunch);
						savePrefs("packagetolaunch", intent.toUri(0));
						Toast.makeText(mcontext.getApplicationContext(),
								"App choice migrated to new version. All is well. :)",
								Toast.LENGTH_SHORT).show();
					} catch (Exception e) { // We must have a special action
						savePrefs("packagetolaunch", packageToLaunch);
						Toast.makeText(mcontext.getApplicationContext(),
								"Special action migrated to new version. All is well. :)",
								Toast.LENGTH_SHORT).show();
					}

				}
				Log.d("Upgrade", "Upgraded from " + lastVersionCode + " to 10.");
			}
			// Recorded after the migration so it runs once per upgrade. For example, last 9 and
			// current 12 migrates and stores 12; on the next launch 12 < 12 is false.
			savePrefs("LastVersionCode", currentVersionCode);
		}
	}

	/**
	 * Must run on the UI thread after loadActions has filled the pkgstolaunch_* arrays, because it
	 * reads them to build the rows.
	 */
	void displaystuff() {

		ListView mainlistView = getListView();

		// When you click an item in general:
		mainlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Multi mode collects items into the launch box and keeps the chooser open; single
				// mode saves one target and closes it.
				if (isMulti) { // If we are in the multi mode

					// Shortcut
					if (pkgRowItems.get(position).getTag1().equals(getString(R.string.specials_shortcuts))) {
						System.out.println("Shortcut");
						Intent intent = new Intent(mcontext
								.getApplicationContext(),
								ShortcutChooser.class);
						startActivityForResult(intent, RC_getShortcut);
						// Tasker
					} else if (pkgRowItems.get(position).getTag1().equals(getString(R.string.specials_tasker))) {
						// Cleared before leaving for the external picker.
						shouldFinishOnPause = false;
						// ACTION_CREATE_SHORTCUT limited to Tasker's package returns a shortcut
						// intent, which arrives in onActivityResult under RC_getTasker.
						Intent intent = new Intent(
								Intent.ACTION_CREATE_SHORTCUT);
						intent.setPackage(getResources().getString(
								R.string.taskerpackagename));
						startActivityForResult(intent, RC_getTasker);

						// Clicking the dummy tag
					} else if (pkgRowItems.get(position).getTag1().equals(
							getResources().getString(
									R.string.specialActionDummyTag))) {
						promptUserToUpgrade();

						// OTHERWISE IT'S AN APP
					} else {
						Log.d("TAG", "Longpress Chosen one is "
								+ pkgRowItems.get(position).getTag1());
						// Adds the app at once and leaves the list open so more items can be
						// added.
						addItemToLaunchBox(pkgRowItems.get(position));
					}
				} else { // not multi

					// Shortcut
					if (pkgRowItems.get(position).getTag1().equals(getString(R.string.specials_shortcuts))) {
						System.out.println("Shortcut");
						Intent intent = new Intent(mcontext
								.getApplicationContext(),
								ShortcutChooser.class);
						startActivityForResult(intent, RC_getShortcut);
						// Tasker
					} else if (pkgRowItems.get(position).getTag1().equals(getString(R.string.specials_tasker))) {
						shouldFinishOnPause = false;
						Intent intent = new Intent(
								Intent.ACTION_CREATE_SHORTCUT);
						intent.setPackage(getResources().getString(
								R.string.taskerpackagename));
						startActivityForResult(intent, RC_getTasker);

						// Clicking the dummy tag
					} else if (pkgRowItems.get(position).getTag1().equals(
							getResources().getString(
									R.string.specialActionDummyTag))) {
						promptUserToUpgrade();

						// OTHERWISE IT'S AN APP
					} else { // THE NON MULTI MODE
						Log.d("TAG",
								"Chosen one is "
										+ pkgRowItems.get(position).getTag1());
						// tag1 holds either a launch-intent URI built in loadActions or a
						// special-action tag string.
						savePrefs("packagetolaunch", pkgRowItems.get(position)
								.getTag1());
						savePrefs("packagetolaunch_name", pkgRowItems.get(
								position).getTitle());
						savePrefs("launchapp", true); // Tells choose an action
														// that we are launching
														// an app
						savePrefs("launchshortcut", false);
						savePrefs("launchmultipleapps", false);
						// Single mode ends the chooser right after saving.
						finishCustom();
					}
				}

			}
		});

		// When you long click an item in general:
		mainlistView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// In single mode a long press asks the host activity to turn multi mode on and
			// consumes the event. In multi mode it returns false, so the press is not consumed
			// here.
			public boolean onItemLongClick(AdapterView<?> adapter,
					View view, int position, long id) {
				boolean eventConsumed = false;

				if (!isMulti) {
					((ChooseActionActivity) getActivity()).saveAndSetMulti(true);
					eventConsumed = true;
				}
				return eventConsumed;
			}

		});

		mainlistView.setDivider(null);
		mainlistView.setFastScrollEnabled(true);

		// A new list on each call, so a refresh replaces every row instead of appending.
		pkgRowItems = new ArrayList<RowItem>();

		// Fixed special actions always come first, ahead of anything loaded by loadActions.
		pkgRowItems.add(new RowItem(getResources()
				.getDrawable(R.drawable.ic_trans),
				getResources().getString(R.string.special_nothing_title),
				getString(R.string.specials_nothing)));

		pkgRowItems.add(new RowItem(getResources().getDrawable(
				R.drawable.special_home), getResources().getString(
				R.string.special_home_title),

		getString(R.string.specials_home)));

		pkgRowItems.add(new RowItem(getResources().getDrawable(
				R.drawable.special_quicksearch), getResources().getString(
				R.string.special_quicksearch_title),
				getString(R.string.specials_quicksearch)));

		pkgRowItems.add(new RowItem(getResources().getDrawable(
				R.drawable.special_voice), getResources().getString(
				R.string.special_voicesearch_title),
				getString(R.string.specials_voice)));

		pkgRowItems.add(new RowItem(
				getResources().getDrawable(R.drawable.special_recents),
				getResources()
						.getString(R.string.special_recentapps_title),
				getString(R.string.specials_recentapps)));

		// The five-argument constructor also sets a summary line under the title.
		pkgRowItems.add(new RowItem(getResources().getDrawable(
				R.drawable.special_longsearch), getResources().getString(
				R.string.special_longsearch_title),
				getString(R.string.specials_longsearch), getResources()
						.getString(R.string.special_longsearch_summary)));

		pkgRowItems.add(new RowItem(getResources().getDrawable(
				R.drawable.special_camcorder), getResources().getString(
				R.string.special_camcorder_title),
				getString(R.string.specials_camcorder), getResources()
						.getString(R.string.special_camcorder_summary)));

		/* TASKER BUTTON */
		try {
			// getPackageInfo throws when Tasker is not installed, which skips the add below, so
			// the Tasker row appears only when the package exists.
			mcontext.getPackageManager().getPackageInfo(
					getString(R.string.taskerpackagename),
					PackageManager.GET_ACTIVITIES);
			pkgRowItems.add(new RowItem(getResources().getDrawable(
					R.drawable.special_tasker), getResources().getString(
					R.string.special_tasker_title),
					getString(R.string.specials_tasker)));
		} catch (PackageManager.NameNotFoundException e) {
			// Tasker isn't installed, so no Tasker item
		}

		pkgRowItems.add(new RowItem(getResources().getDrawable(
				R.drawable.special_shortcut), getResources().getString(
				R.string.special_shortcuts_title),
				getString(R.string.specials_shortcuts)));

		// Loaded entries follow the fixed rows, in the order loadActions filled the arrays.
		for (int i = 0; i < pkgstolaunch_name.length; i++) {
			boolean enabled = true;
			// A max version of 0 means no limit. For example, an entry with max 19 on SDK 21 is
			// disabled and its description is replaced with the incompatibility text.
			if (pkgstolaunch_maxversion[i] > 0
					&& pkgstolaunch_maxversion[i] < Build.VERSION.SDK_INT) {
				enabled = false;
				pkgstolaunch_desc[i] = getString(R.string.specialAction_general_incompatible);
			}

			RowItem item = new RowItem(pkgstolaunch_icon[i],
					pkgstolaunch_name[i], pkgstolaunch_launchuri[i],
					pkgstolaunch_desc[i], enabled);
			pkgRowItems.add(item);
		}

		// Binds the finished list through listitem_my1 rows.
		CustomListViewAdapter adapter = new CustomListViewAdapter(mcontext,
				R.layout.listitem_my1, pkgRowItems);

		setListAdapter(adapter);

	}

	/**
	 * CLEAR_TOP brings an existing SettingsActivity forward and removes the activities above it;
	 * then the host finishes.
	 */
	public void finishCustom() { // Returns to the settings screen and closes this one
		Intent intent = new Intent(mcontext,SettingsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		mcontext.finish();
	}

	/**
	 * The host activity, set in onViewCreated; it is null before then.
	 */
	FragmentActivity mcontext;

	/**
	 * Returns true once localhasdonated is set. Otherwise it sets the flag only when the donate
	 * package's signature matches this app's, so a match is remembered from then on.
	 */
	boolean hasDonated() {
		boolean isDonateUnlocked = true;
		if (sp.getBoolean("localhasdonated", false) == false) {
			// checkSignatures returns SIGNATURE_MATCH only when both packages are installed and
			// signed alike; an absent donate package gives a different code, and the result is
			// false.
			if (getActivity()
					.getPackageManager()
					.checkSignatures(getActivity().getPackageName(),
							getString(R.string.packagenameofdonateversion)) == PackageManager.SIGNATURE_MATCH) {
				savePrefs("localhasdonated", true);
			} else {
				isDonateUnlocked = false;
			}
		}
		return isDonateUnlocked;
	}

	/**
	 * Checks only that the donate package is installed, with no signature comparison.
	 */
	boolean isDonateInstalled() {
		boolean isInstalled = true;
		try {
			mcontext.getPackageManager().getPackageInfo(
					getResources()
							.getString(R.string.packagenameofdonateversion),
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			isInstalled = false;
		}
		return isInstalled;
	}

	/**
	 * Loads all actions off the UI thread and hands off to displaystuff on the UI thread. Each run
	 * replaces the pkgstolaunch_* arrays.
	 */
	void loadActions() {
		new Thread() {
			public void run() {
				try {

					// This custom action and category find activities that declare themselves as
					// special actions for this app.
					Intent specialActionIntent = new Intent("com.TalmeFen.swipeuputility.action.specialAction");
					specialActionIntent.addCategory("com.TalmeFen.swipeuputility.category.specialAction");

					Intent main = new Intent(Intent.ACTION_MAIN);
					main.addCategory(Intent.CATEGORY_LAUNCHER);
					List<ResolveInfo> pkgAppsList = packageManager
							.queryIntentActivities(main, 0);
					List<ResolveInfo> specialActionList = packageManager
							.queryIntentActivities(specialActionIntent, 0);

					// Placeholder rows for locked actions are counted only when the donate package
					// is absent; otherwise this stays 0.
					int numOfWebActionArrays = 0;
					if (!isDonateInstalled()) {// If ad removal isn't installed,
												// show special actions (but not
												// usable)
						numOfWebActionArrays = getResources().getStringArray(
								R.array.SPAarray).length;
					}

					// For example, 40 launcher apps, 3 special activities and 5 placeholders give
					// 48. Indexes 0 to 4 are placeholders, 5 to 7 are specials and 8 to 47 are
					// apps.
					int numOfAppsArr = pkgAppsList.size() + specialActionList.size()
							+ numOfWebActionArrays;

					if (DEBUG)
						System.out.println(pkgAppsList.size() + ", "
								+ numOfWebActionArrays + ", " + numOfAppsArr);
					// updateProgress has an empty body, so this reports nothing.
					updateProgress(numOfAppsArr, 0);
					// Sort the launcher apps by display name
					Collections.sort(pkgAppsList,
							new ResolveInfo.DisplayNameComparator(
									mcontext.getPackageManager()));

					// Special actions first, then the launcher apps
					List<ResolveInfo> specialsThenApps = new ArrayList<ResolveInfo>(
							specialActionList);
					// Specials first, then the sorted apps. The fill loop below reads this
					// combined list shifted past the placeholders.
					specialsThenApps.addAll(pkgAppsList);

					// New arrays on each load, all the same length, so index i describes the same
					// entry in every array.
					pkgstolaunch_launchuri = new String[numOfAppsArr];
					pkgstolaunch_name = new String[numOfAppsArr];
					pkgstolaunch_desc = new String[numOfAppsArr];
					pkgstolaunch_icon = new Drawable[numOfAppsArr];
					pkgstolaunch_maxversion = new int[numOfAppsArr];

					// Placeholders take indexes 0 to numOfWebActionArrays - 1, matching the offset
					// the app loop starts from.
					if (!isDonateInstalled()) {
						String dummyTag = getResources().getString(
								R.string.specialActionDummyTag);

						for (int i = 0; i < getResources().getStringArray(
								R.array.SPAarray).length; ++i) {
							String webAppTag = getResources().getStringArray(
									R.array.SPAarray)[i];

							// Every placeholder shares the dummy tag, which routes its click to
							// promptUserToUpgrade.
							pkgstolaunch_launchuri[i] = dummyTag;

							// Get the resource IDs by name:
							int iconID;
							int textID;

							try {
								// Strips the prefix to get the bare name used in the resource
								// field names below.
								String trimWebAppTag = webAppTag.replace(
										getResources().getString(
												R.string.SPA_prefix), "");
								if (DEBUG)
									System.out.println(trimWebAppTag);
								// Reflection finds R.string.specialAction_<name>_Title. A missing
								// field throws; the catch logs it and leaves that entry's name,
								// icon or description null.
								textID = R.string.class.getField(
										"specialAction_" + trimWebAppTag
												+ "_Title").getInt(null);
								pkgstolaunch_name[i] = getResources().getString(textID)
										+ getResources().getString(
												R.string.specialActionTitle_proonlyfeature);
								iconID = R.drawable.class.getField(
										"ic_spa_" + trimWebAppTag).getInt(null);
								pkgstolaunch_icon[i] = getResources()
										.getDrawable(iconID);

								textID = R.string.class.getField(
										"specialAction_" + trimWebAppTag
												+ "_Desc").getInt(null);
								pkgstolaunch_desc[i] = getResources().getString(textID);
							} catch (Exception e) {
								Log.e("MyTag", "Failure to get drawable id.", e);
							}
						}
					}

					// Apps and specials fill the indexes after the placeholders, and subtracting
					// the offset maps i back to specialsThenApps.
					for (int i = numOfWebActionArrays; i < numOfAppsArr; ++i) {
						// ======================= APPS
						// =======================
						ResolveInfo info = specialsThenApps
								.get(i - numOfWebActionArrays);
						pkgstolaunch_name[i] = info
								.loadLabel(packageManager).toString();
						pkgstolaunch_icon[i] = info.loadIcon(packageManager);

						ActivityInfo ai = info.activityInfo;

						// An explicit component launches exactly this activity, not whatever else
						// answers ACTION_MAIN.
						ComponentName component = new ComponentName(
								ai.applicationInfo.packageName, ai.name);

						Intent launchIntent = new Intent(Intent.ACTION_MAIN);
						launchIntent
								.addCategory(Intent.CATEGORY_LAUNCHER);
						launchIntent
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
										| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						launchIntent
								.setComponent(component);

						// This URI string is the tag the click handlers save as packagetolaunch.
						pkgstolaunch_launchuri[i] = launchIntent.toUri(0);

						// get Metadata, description:
						try {
							// Parses the stored URI back to its component to read the activity's
							// meta-data with GET_META_DATA.
							ActivityInfo activityInfo = mcontext
									.getPackageManager()
									.getActivityInfo(
											Intent.parseUri(
													pkgstolaunch_launchuri[i],
													0).getComponent(),
											PackageManager.GET_META_DATA);
							// metaData is null when the activity declares none, and the
							// NullPointerException catch below then leaves the description null.
							Bundle bundle = activityInfo.metaData;
							pkgstolaunch_desc[i] = bundle
									.getString("com.TalmeFen.com.swipeuputility.specialDescription");
							if (pkgstolaunch_desc[i] != null)
								System.out.println("Found metaData description!: "
										+ pkgstolaunch_desc[i]);
						} catch (PackageManager.NameNotFoundException e) {
						} catch (NullPointerException e) { // If nothing
															// particularly
															// special with the
															// app
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}

						// get Metadata specialMaxVersion:
						try {
							ActivityInfo activityInfo = mcontext
									.getPackageManager()
									.getActivityInfo(
											Intent.parseUri(
													pkgstolaunch_launchuri[i],
													0).getComponent(),
											PackageManager.GET_META_DATA);
							Bundle bundle = activityInfo.metaData;
							// Bundle.getInt returns 0 for a missing key, which displaystuff treats
							// as no version limit.
							pkgstolaunch_maxversion[i] = bundle.getInt("com.TalmeFen.com.swipeuputility.specialMaxVersion");
							if (pkgstolaunch_maxversion[i] != 0)
								System.out.println("Found metaData maxversion!: "
										+ pkgstolaunch_maxversion[i]);
						} catch (PackageManager.NameNotFoundException e) {
						} catch (NullPointerException e) { // If nothing
															// particularly
															// special with the
															// app
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}

						updateProgress(numOfAppsArr, i + 1);
					}

					// View and adapter work must happen on the UI thread.
					mcontext.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								// Resource and list calls throw IllegalStateException once the
								// fragment has left its activity, so a load that finishes late is
								// only logged.
								displaystuff();
							} catch (IllegalStateException e) { // If the thread
																// is still
																// running and
																// the user
																// exits the
																// app
								e.printStackTrace();
							}
							// Ends the spinner and re-enables pull-to-refresh, which onViewCreated
							// disabled for the first load.
							swipeRefreshLayout.setRefreshing(false);
							swipeRefreshLayout.setEnabled(true);
						}
					});

				} catch (IllegalStateException e) { // If the thread is still
													// running and the user
													// exits the app

				}
			}
		}.start();
	}

	/**
	 * Reverse of saveArray. A missing key_size gives 0 and so an empty array; absent elements come
	 * back as null.
	 */
	public String[] loadArray(String key) {
		int size = sp.getInt(key + "_size", 0);
		if (DEBUG)
			System.out.println("Size of " + key + size);
		String array[] = new String[size];
		for (int i = 0; i < size; i++)
			array[i] = sp.getString(key + "_" + i, null);
		return array;
	}

	/**
	 * Request codes that tell onActivityResult which picker is returning.
	 */
	int RC_getTasker = 1002;
	int RC_getShortcut = 1003;

	/**
	 * Both branches do the same work: in multi mode they store the shortcut in the launch box,
	 * otherwise they save it as the single launch target. Only the name prefix differs.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_getTasker) {
			if (resultCode == FragmentActivity.RESULT_OK) {
				if (isMulti) {

					// The icon comes either as a bitmap extra or as a resource reference in
					// another package. If there is neither, or that package can't be found, the
					// generic shortcut icon is used.
					Bitmap shortcutIcon = data
							.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
					// No bitmap extra means the icon must be loaded from the resource reference.
					if (shortcutIcon == null) {
						Resources packageResources;
						try {
							// A missing resource extra makes iconResource null, and the
							// NullPointerException falls to the generic icon in the catch.
							Intent.ShortcutIconResource iconResource = data
									.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);

							packageResources = packageManager
									.getResourcesForApplication(iconResource.packageName);
							// The resource name is a full package:type/name string, so no default
							// type or package is passed.
							int iconId = packageResources.getIdentifier(
									iconResource.resourceName, null, null);
							shortcutIcon = DbBitmapUtility.drawableToBitmap(packageResources
									.getDrawable(iconId));
						} catch (PackageManager.NameNotFoundException | NullPointerException e) {
							shortcutIcon = DbBitmapUtility.drawableToBitmap(getResources().getDrawable(
									R.drawable.special_shortcut));
						}
					}
					// save it to db
					addItemToLaunchBox(new RowItem(shortcutIcon, data
							.getStringExtra(Intent.EXTRA_SHORTCUT_NAME),
							((Intent) data
									.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT))
									.toUri(0)));
				} else {
					// The shortcut intent's URI is saved under both keys, so whichever one is read
					// later gives the same target.
					savePrefs("ShortcutIntent_uri", ((Intent) data
							.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT))
							.toUri(0));
					savePrefs("packagetolaunch", ((Intent) data
							.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT))
							.toUri(0));
					// The prefix shows in settings where the chosen target came from.
					savePrefs("packagetolaunch_name",
							"Tasker: "
									+ data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
					savePrefs("launchapp", true); // Tells choose an action that
													// we are launching an app
					savePrefs("launchmultipleapps", false);
					finishCustom();
				}
			}

			// Cleared after any result, including a cancel.
			shouldFinishOnPause = false;
			super.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == RC_getShortcut) {
			// Nothing is saved when the picker is cancelled.
			if (resultCode == FragmentActivity.RESULT_OK) {
				if (isMulti) {
					Bitmap shortcutIcon = data
							.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
					if (shortcutIcon == null) {
						Resources packageResources;
						try {
							Intent.ShortcutIconResource iconResource = data
									.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);

							packageResources = packageManager
									.getResourcesForApplication(iconResource.packageName);
							int iconId = packageResources.getIdentifier(
									iconResource.resourceName, null, null);
							shortcutIcon = DbBitmapUtility.drawableToBitmap(packageResources
									.getDrawable(iconId));
						} catch (PackageManager.NameNotFoundException | NullPointerException e) {
							shortcutIcon = DbBitmapUtility.drawableToBitmap(getResources().getDrawable(
									R.drawable.special_shortcut));
						}
					}
					// save it to db
					addItemToLaunchBox(new RowItem(shortcutIcon, data
							.getStringExtra(Intent.EXTRA_SHORTCUT_NAME),
							((Intent) data
									.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT))
									.toUri(0)));
				} else {
					savePrefs("ShortcutIntent_uri", ((Intent) data
							.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT))
							.toUri(0));
					savePrefs("packagetolaunch", ((Intent) data
							.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT))
							.toUri(0));
					savePrefs("packagetolaunch_name",
							"Shortcut: "
									+ data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
					savePrefs("launchapp", true); // Tells choose an action that
													// we are launching an app
					savePrefs("launchmultipleapps", false);
					finishCustom();
				}
			}

			shouldFinishOnPause = false;
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Must come first, because sp, packageManager and every helper below go through mcontext.
		mcontext = super.getActivity(); // Initializes mcontext
		mRootListView = view;
		sp = PreferenceManager.getDefaultSharedPreferences(mcontext);
		// Runs before the list loads, so migrated preferences are in place first.
		checkIfUpgraded();
		// Assigned before loadActions, because its background thread reads this field.
		packageManager = mcontext.getPackageManager();
		swipeRefreshLayout = getSwipeRefreshLayout();
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadActions();
					}
				});
		swipeRefreshLayout.setColorSchemeResources(R.color.refresh_1,
				R.color.refresh_2, R.color.refresh_3, R.color.refresh_4);
		// Animates row changes when the adapter is replaced on refresh.
		getListView().setLayoutTransition(new LayoutTransition());

		// Refreshing stays disabled until the first load is done
		swipeRefreshLayout.setEnabled(false);
		refreshMultiMode(); // displayMulti first ran before this view existed
		loadActions();
	}

	/**
	 * The donate button opens the store page for the donate package; the rate button opens this
	 * app's own store page.
	 */
	void promptUserToUpgrade() {
		new AlertDialog.Builder(mcontext)
				.setMessage(getString(R.string.pleasedonate))
				.setPositiveButton(R.string.donatebox_btndonate,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Uri uri = Uri.parse("market://details?id="
										+ getString(R.string.packagenameofdonateversion));
								startActivity(new Intent(Intent.ACTION_VIEW)
										.setData(uri));
							}
						})
				.setNeutralButton(R.string.donatebox_btnrate,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								final String appPackageName = mcontext
										.getPackageName();
								Uri uri = Uri
										.parse("market://details?id="
												+ appPackageName);
								startActivity(new Intent(Intent.ACTION_VIEW)
										.setData(uri));
							}
						}).show();
	}

	/**
	 * Entry point for the host activity to switch modes; the list listeners read isMulti on each
	 * event.
	 */
	public void setMultiMode(boolean multi) {
		isMulti = multi;
		refreshMultiMode();
	}

	/**
	 * The getView check is needed because getListView throws before the view exists. onViewCreated
	 * calls this again once it does.
	 */
	void refreshMultiMode() { // called when multimode changes
		System.out.println("Setting multimode to: " + isMulti);
		// In multi mode the list's scrolls also move the app bar, so its last rows can be reached.
		if (getView() != null) {
			ViewCompat.setNestedScrollingEnabled(getListView(), isMulti);
		}
	}

	/**
	 * Read by the click handlers, the long-press handler and onActivityResult to pick single or
	 * multi behaviour.
	 */
	boolean isMulti = false;
	Bundle pkgss = new Bundle();
	int theBundlesI = 0;

	/**
	 * Delegates to hasDonated, so calling it can also store localhasdonated.
	 */
	boolean shouldShowRealActions() {
		return hasDonated();
	}

	// Handles the refresh.
	SwipeRefreshLayout swipeRefreshLayout;
	
	/**
	 * Called from the loader thread; the body is empty.
	 */
	void updateProgress(int max, int progress) { // For refreshing

	}

	/**
	 * Parallel arrays filled by loadActions: one index per loaded entry, holding its description,
	 * name, icon, launch URI or tag, and max SDK.
	 */
	String[] pkgstolaunch_desc;
	String[] pkgstolaunch_name;
	Drawable[] pkgstolaunch_icon;
	String[] pkgstolaunch_launchuri;
	int[] pkgstolaunch_maxversion;

	/**
	 * Cleared before external pickers open and after they return.
	 */
	boolean shouldFinishOnPause = false;
	int rememberedscrollpos = 0;
	boolean canDoStuff = false;
	Dialog buynowDialog = null;
	boolean multiMode = true;
}
