/*
 * Builds the app's main settings screen from a preference XML resource, attaches click and change
 * listeners to its entries, and keeps their summaries and icons in step with values in the default
 * SharedPreferences. onCreate applies a stored theme before the framework creates the window,
 * loads the preference tree, shows the about dialog after a version change and wires the
 * listeners; onResume then runs updatePreferences, which in turn runs refreshPrefs, and may append
 * a second preference resource once per instance. Several actions switch which launcher activity
 * alias is enabled through PackageManager and clear the package's preferred activities, so the
 * system drops its stored default for this app. The field sp must be assigned at the top of
 * onCreate, because every save, delete and read helper goes through it. Shortcut-creation results
 * return through onActivityResult under the request code RC_getShortcuts.
 */
package com.TalmeFen.swipeuputility;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.TalmeFen.swipeuputility.fingerlaunch.MyFingerprintService;
import com.TalmeFen.swipeuputility.tools.AppCompatPreferenceActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Preference activity built on the project's AppCompat preference base; its fields hold preference
 * handles, the shared preference store and flags that carry state from one lifecycle callback to
 * the next.
 */
public class SettingsActivity extends AppCompatPreferenceActivity {
	Menu abmenu;
	/**
	 * Icon-choice list entry, looked up in onCreate and enabled and re-summarised on every
	 * onResume, so onCreate must have run first.
	 */
	Preference bt_iconchoose;
	Preference somePreference;
	/**
	 * Fingerprint-launch switch; its checked state is overwritten in updatePreferences to match
	 * whether the accessibility service is enabled.
	 */
	SwitchPreference pref_fingerlaunch;

	/**
	 * Gates stack-trace printing in the catch blocks of isSwipeupDefaultAssist3 and
	 * updatePreferences.
	 */
	boolean DEBUG = false;
	/**
	 * Created by clickedShortcutsAction and updated from its worker thread through updateProgress;
	 * it stays null until that method runs, so updateProgress must not be called before it.
	 */
	ProgressDialog loadingdialog = null;
	int versionClickCount = 0;
	/**
	 * Request code passed to startActivityForResult for shortcut-creating activities;
	 * onActivityResult acts only on results that carry it.
	 */
	int RC_getShortcuts = 1001;
	/**
	 * Set once a shortcut result has been handled, so the next onPause finishes the activity.
	 */
	boolean shouldFinishOnPause = false;
	
	PreferenceScreen preferenceScreen;
	int rememberedscrollpos = 0;
	
	/**
	 * Guards onResume so the extra preference resource is added once per activity instance;
	 * without it, every resume would append a duplicate set of entries.
	 */
	boolean addeddonateprefs = false;
	
	boolean canDoStuff = false;
	
	Dialog buynowDialog = null;
	
	/**
	 * When true, onPause calls saveUsersMultSelection.
	 */
	boolean multiMode = true;
	
	/**
	 * Ten-slot array searched by packageAlreadyExists; slots that were never set hold null.
	 */
	String pkgstolaunch[] = new String[10];
	String pkgstolaunch_name[] = new String[10];
	Drawable pkgstolaunch_icon[] = new Drawable[10];
	
	Bundle pkgss = new Bundle();
	int theBundlesI = 0;
	
	/**
	 * Default SharedPreferences for this context, assigned first thing in onCreate; every helper
	 * below reads or commits through it.
	 */
	SharedPreferences sp;
	
	/**
	 * Uppercases only the first character and leaves the rest untouched, e.g. "samsung" becomes
	 * "Samsung" and "iPhone" becomes "IPhone"; a string that already starts uppercase is returned
	 * as is, and null or empty input gives "".
	 */
	private String capitalize(String s) {
	    if (s == null || s.length() == 0) {
	        return "";
	    }
	    char first = s.charAt(0);
	    if (Character.isUpperCase(first)) {
	        return s;
	    } else {
	        return Character.toUpperCase(first) + s.substring(1);
	    }
	}
	
	/**
	 * Removes a single key and commits synchronously, so a read made straight afterwards no longer
	 * sees the key.
	 */
	private void delPrefs(String key) { 
		SharedPreferences.Editor sp_edit = sp.edit();
		sp_edit.remove(key);
		sp_edit.commit();
	}
	
	/**
	 * Uses getPackageInfo as a probe: it returns normally when the package exists and throws
	 * NameNotFoundException when it does not, which is mapped to false.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
	    PackageManager pm = context.getPackageManager();
	    try {
	        pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
	        return true;
	    } catch (NameNotFoundException e) {
	        return false;
	    }
	}
	
	/**
	 * Asks PackageManager for the preferred activities matching a MAIN plus APP_BROWSER filter and
	 * returns true as soon as one of them belongs to this package.
	 */
	private boolean isSwipeupDefaultAssist() {
	    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
	    intentFilter.addCategory(Intent.CATEGORY_APP_BROWSER);
	    List<IntentFilter> intentList = new ArrayList<>();
	    List<ComponentName> cnList = new ArrayList<>();
	    intentList.add(intentFilter);
	    String pkg = getPackageName();
	    System.out.println("PN: " + pkg);
	    getPackageManager().getPreferredActivities(intentList, cnList, null);
	    for (ComponentName cn : cnList) {
	        System.out.println(cn.getPackageName());
	        if (pkg.equals(cn.getPackageName())) {
	            return true;
	        }
	    }
	    return false;
	}
	
	private boolean isSwipeupDefaultAssist2() {
		Intent roleRequestIntent;
		
		roleRequestIntent = new Intent(Intent.ACTION_ASSIST);	
	    ResolveInfo resInfo = getPackageManager().resolveActivity(roleRequestIntent, 0);
	    System.out.println("PACKAGENAME: " + resInfo.activityInfo.packageName);
	    
		return false;
	}
	
	/**
	 * Reads the secure setting named "assistant" and reports whether its text contains this
	 * package name; if the setting is unset, getString returns null, contains throws, and the
	 * catch turns that into false.
	 */
	private boolean isSwipeupDefaultAssist3() {
		try {
			String assistantName = Settings.Secure.getString(getContentResolver(), "assistant");
			return assistantName.contains(getPackageName());
		}catch (Exception e) {
			if (DEBUG){e.printStackTrace();}
		}
		return false;
	}
	
	/**
	 * Stores an array as entries key_0 … key_n-1 plus a key_size count, the layout
	 * isPackageInSelection reads back. It first deletes existing numbered entries from index 0
	 * upward until it reaches a missing one, so a longer earlier array leaves no stale tail. For
	 * example, with key_0 to key_2 stored, saving {"a","b"} deletes all three, then writes size 2,
	 * key_0 "a" and key_1 "b". Null elements are counted in the size but not written.
	 */
	private void saveArray(String key, String[] array) {
        int indx = 0;
        while (true) {
                if (sp.getString(key + "_" + indx, null) != null) {
                        delPrefs(key + "_" + indx);
                } else {
                        break;
                }
                indx++;
        }
        SharedPreferences.Editor sp_edit = sp.edit();
        sp_edit.putInt(key + "_size", array.length);
        for(int i=0;i<array.length;i++) {
                if (array[i] != null) {
                        sp_edit.putString(key + "_" + i, array[i]);
                }
        }
        sp_edit.commit();
	}
	
	/**
	 * Like the other overloads, commits synchronously so later reads in the same callback see the
	 * value.
	 */
	private void savePrefs(String key, int value) {
		SharedPreferences.Editor sp_edit = sp.edit();
		sp_edit.putInt(key, value);
        sp_edit.commit();
	}
	
	private void savePrefs(String key, Drawable value) {
		SharedPreferences.Editor sp_edit = sp.edit();
		sp_edit.commit();
	}
	
	private void savePrefs(String key, Boolean value) {
		SharedPreferences.Editor sp_edit = sp.edit();
		sp_edit.putBoolean(key, value);
        sp_edit.commit();
	}
	
	private void savePrefs(String key, String value) {
		SharedPreferences.Editor sp_edit = sp.edit();
		sp_edit.putString(key, value);
        sp_edit.commit();
	}
	
	/**
	 * Goes through a HashSet, so duplicates collapse and order is lost: {"a","b","a"} is stored as
	 * a set of two entries.
	 */
	private void savePrefs(String key, String[] values) {
		 Set<String> set = new HashSet<>(Arrays.asList(values));
		SharedPreferences.Editor sp_edit = sp.edit();
		sp_edit.putStringSet(key, set);
        sp_edit.commit();
	}
	
	/**
	 * Delegates to DataUpgrader with the application context; onCreate calls this and ignores the
	 * returned flag.
	 */
	boolean checkIfUpgraded() {
		final Context cxt = SettingsActivity.this.getApplicationContext();
		DataUpgrader dataupgrader = new DataUpgrader(cxt);
		return dataupgrader.checkIfUpgraded();
	}
	
	@Deprecated
	void clickedShortcutsAction(){
		final PackageManager packageManager = getPackageManager();
		
		loadingdialog = new ProgressDialog(this);
		// Not cancelable, so the dialog stays up until the worker dismisses it after the loop has
		// finished.
		loadingdialog.setCancelable(false);
		loadingdialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		loadingdialog.show();
		final SettingsActivity mcontext = this;

		new Thread() {
			@Override
			public void run() {
				final Intent createshortcutintent = new Intent(Intent.ACTION_CREATE_SHORTCUT);  
				
				// Querying activities and loading their labels and icons can be slow, which is why
				// this runs off the UI thread.
				final List<ResolveInfo> acts = packageManager.queryIntentActivities(createshortcutintent, 0);
				final int count = acts.size();
				final List<Preference> shortcuts = new ArrayList<Preference>(count);
	
				// Sets the bar's maximum to the number of providers; with 12 providers, progress
				// then moves from 0 to 12, one step per built entry.
				updateProgress(count, 0);
	
				for (int i = 0; i < count; i++) {
					final ResolveInfo res = acts.get(i);
	
					final Preference shortcut = new Preference(mcontext);
					shortcut.setTitle(res.loadLabel(packageManager));
					shortcut.setIcon(res.loadIcon(packageManager));
					// The key is the provider's package name, which the click handler logs to
					// identify the choice.
					shortcut.setKey(res.activityInfo.packageName);
	
					// Copies the action intent and makes it explicit, so the click opens that
					// provider's activity directly instead of a chooser.
					final Intent inte = new Intent(createshortcutintent);
					inte.setClassName(res.activityInfo.packageName, res.activityInfo.name);
					shortcut.setIntent(inte);
	
					shortcuts.add(shortcut);
	
					updateProgress(count, i + 1);
				}
	
				loadingdialog.dismiss();
	
				// The preference list is bound to the visible screen, so it changes on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final PreferenceScreen root = (PreferenceScreen) findPreference("whichapp");
						final PreferenceCategory cat_shortcuts = new PreferenceCategory(mcontext);
						cat_shortcuts.setTitle(R.string.chooseshortcut_catshortcuts_title);
						final Preference bt_desc = new Preference(mcontext);
	
						// Clears earlier children first so running this again does not stack
						// duplicate entries.
						root.removeAll();
						root.addPreference(bt_desc);
						root.addPreference(cat_shortcuts);
	
						final Preference.OnPreferenceClickListener opcl = new Preference.OnPreferenceClickListener() {
							@Override
							public boolean onPreferenceClick(final Preference preference) {
								// The created shortcut comes back in onActivityResult under this
								// request code.
								startActivityForResult(preference.getIntent(),	RC_getShortcuts);
						
								Log.d("TAG", "Chosen one is " + preference.getKey() );
						
								// The nested screen shows as its own dialog; dismissing it returns
								// to the main list while the launched activity runs.
								final Dialog dial = root.getDialog();
								dial.dismiss();
								refreshPrefsUsing(String.valueOf(preference.getTitle()));
								return true;
							}
						};
	
						// With ordering-as-added off, the children keep the default order value,
						// so the category sorts them by title rather than by insertion.
						cat_shortcuts.setOrderingAsAdded(false);
						for (Preference s : shortcuts) {
							cat_shortcuts.addPreference(s);
							s.setOnPreferenceClickListener(opcl);
						}
					}
				});
			}
		}.start();
		
	}

	@SuppressLint("InlinedApi")
	void donateSetTransBars(boolean transBars) {
		if (transBars==true) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				Window w = getWindow();
	            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	            
	            //For StatusBar
	            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	            
	            //Add a padding for the navigation bar
	            final Preference pref_paddingBottom = new Preference(this.getApplicationContext());
	            pref_paddingBottom.setSelectable(false);
	            pref_paddingBottom.setKey("pref_padding_bottom");
	            PreferenceScreen prefscreen = getPreferenceScreen();
	            // Added without an explicit order, the bottom padding takes the next order number
	            // and lands after the existing entries.
	            prefscreen.addPreference(pref_paddingBottom);
	            
	            final Preference pref_paddingTop = new Preference(this.getApplicationContext());
	            pref_paddingTop.setSelectable(false);
	            // Order 0 with an empty title sorts the top padding ahead of the other entries.
	            pref_paddingTop.setOrder(0);
	            pref_paddingTop.setKey("pref_padding_top");
	            pref_paddingTop.setTitle("");
	            prefscreen.addPreference(pref_paddingTop);
	            
	            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
	        }else {
	            Toast.makeText(getApplicationContext(), R.string.donatepref_transbars_errornotonkitkat, Toast.LENGTH_SHORT).show();
	        }
		}else {
			Window w = getWindow();
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);			            
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            
            Preference pref_paddingBottom = findPreference("pref_padding_bottom"); 
            Preference pref_paddingTop = findPreference("pref_padding_top");
            
            PreferenceScreen prefscreen = getPreferenceScreen();
            // Any exception from removing the padding entries is printed, and the action bar
            // colour is still restored afterwards.
            try {
                prefscreen.removePreference(pref_paddingBottom);
            	prefscreen.removePreference(pref_paddingTop);
            } catch (Exception e) { e.printStackTrace(); }
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.color.appcolor_primary));
		}
	}
	
	/**
	 * When the model string already starts with the manufacturer, only the model is used;
	 * otherwise the two are joined. For example, manufacturer "google" and model "Pixel 3" give
	 * "Google Pixel 3". The startsWith check is case-sensitive.
	 */
	public String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  if (model.startsWith(manufacturer)) {
		    return capitalize(model);
		  } else {
		    return capitalize(manufacturer) + " " + model;
		  }
	}
	
	boolean hasDonated() {
		// Records "localhasdonated" when it is not yet set and the donate-version package is
		// signed with the same certificate as this app, which checkSignatures reports as
		// SIGNATURE_MATCH.
		if(sp.getBoolean("localhasdonated", false) == false && getPackageManager().checkSignatures(getPackageName(), getString(R.string.packagenameofdonateversion)) == PackageManager.SIGNATURE_MATCH) {
			savePrefs("localhasdonated", true);
		}
		
		return true;
	}
	
	/**
	 * Rebuilds the stored list from pkgstolaunch_size and the numbered pkgstolaunch_i entries
	 * written in the saveArray layout, then checks every slot for the package; a size of 0 gives
	 * false.
	 */
	boolean isPackageInSelection(String packagename) {		
		int size = sp.getInt("pkgstolaunch_size", 0);
		String array[] = new String[size];
		
		for(int i=0;i<size;i++) 
			array[i] = sp.getString("pkgstolaunch_"+i, null);

		boolean containsPackage = false;		
		for(int i=0; i < array.length; i++) {
			// String.valueOf turns a missing entry into "null", so the comparison runs without
			// throwing on null slots.
			if(String.valueOf(array[i]).equals(packagename)) 
				containsPackage = true;
		}
		
		return containsPackage;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Handles only the shortcut request. On success it stores the shortcut's intent as a URI
		// string and its name, then refreshes the summary. Any result with this code, success or
		// cancel, sets shouldFinishOnPause, so the activity closes at its next pause.
		if (requestCode == RC_getShortcuts) {
			if (resultCode == RESULT_OK) {
				// Obtain the shortcut Intent URI
				final Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				
				//Save the Intent URI
				String shortcutIntent = intent.toURI();
				String shortcutName = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
				
				// The intent is kept in URI form so it can be rebuilt later with Intent.parseUri.
				savePrefs("ShortcutIntent_uri", shortcutIntent);
				savePrefs("packagetolaunch_name", "Shortctut: " + shortcutName);
				
				Toast.makeText(this, shortcutName, Toast.LENGTH_LONG).show();
				
				// refreshPrefsUsing shows this name only while "launchapp" is true; otherwise the
				// summary reads as the do-nothing action.
				refreshPrefsUsing(String.valueOf(shortcutName));
			}else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Should show list again...", Toast.LENGTH_LONG).show();
			}
			shouldFinishOnPause = true;
		}
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Assigned before anything else, because the theme check and every helper below read
		// through sp.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		// The theme is stored as a style resource id, written by the theme listener in onResume,
		// and -1 means none has been chosen; setTheme has to run before super.onCreate for the
		// window to use it.
		if (sp.getInt("themetouse", -1) != -1) {
			setTheme(sp.getInt("themetouse", R.style.AppTheme));
		}
		
		// With readAgain false, the XML defaults are written only the first time, so values
		// already stored are not overwritten and the reads below find a value.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		
		super.onCreate(savedInstanceState);
		// Each findPreference call below depends on a key defined in this resource.
		addPreferencesFromResource(R.xml.preferences);
		getListView().setDivider(null);
		
		checkIfUpgraded();
	
		// shouldShowAboutDialog also stores the current version code, so the dialog appears once
		// per upgrade.
		if(shouldShowAboutDialog()) showAboutDialog();
		PackageManager pm = getPackageManager();

		Preference showVersionPref = findPreference("info_showabout"); 
		try {
			// If the version name cannot be read, a toast is shown and the summary stays as
			// defined in the XML.
			String version = pm.getPackageInfo(getPackageName(), 0).versionName;
			showVersionPref.setSummary("Version: " + version);
		} catch (NameNotFoundException e) { Toast.makeText(this, "Could not get version number", Toast.LENGTH_LONG).show(); }
		showVersionPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference paramPreference) {
				showAboutDialog();
				return false;
			}
		});
		
		Preference showappcountPref = findPreference("info_times"); 
		int appcount = sp.getInt("launch_count", 0);
		// The integer formatter applies the locale's digit grouping, e.g. 12345 shows as "12,345"
		// in an English locale.
		showappcountPref.setTitle(NumberFormat.getIntegerInstance().format(appcount));
		
		showappcountPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference paramPreference) {
				showDonateDialog();
				return false;
			}
		});
			
		Preference contactPref = findPreference("info_contact"); 
		contactPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference paramPreference) {
				// The message TextView is looked up after show(), because the dialog's views exist
				// only once it has been shown; making it use LinkMovementMethod lets the links in
				// the HTML message be tapped.
				final TextView message = (TextView) new AlertDialog.Builder(SettingsActivity.this)
				.setTitle(R.string.contact_checkfaq_title)
				.setMessage(Html.fromHtml(getString(R.string.contact_checkfaq_message)))
				.setPositiveButton(R.string.contact__checkfaq_btn_sendemailanyway, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.contact_checkfaq_githuburl_newissue)));
						// The page is opened only if some activity can handle the link, so no
						// ActivityNotFoundException is raised.
						if (mIntent.resolveActivity(getPackageManager()) != null) {
							startActivity(mIntent);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show()
				.findViewById(android.R.id.message);
				message.setMovementMethod(LinkMovementMethod.getInstance()); //So it can be clicked.
				return false;
			}
		});
		
		Preference tellfriendPref = findPreference("info_tellfriend"); 
		tellfriendPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference paramPreference) {
				// A mailto URI with an empty address leaves the recipient to the user;
				// createChooser makes the app picker appear every time.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null));
				intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.tellfriend_subject));
				intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.tellfriend_body));
				startActivity(Intent.createChooser(intent, "Send email:"));
				return false;
			}
		});
		 
		Preference bt_cleardefaults = findPreference("cleardefs");

		// From Marshmallow on, the button opens voice-input settings, where the default assistant
		// is chosen, and resets the do-not-remind flag so the startup prompt can show again.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){ 
			bt_cleardefaults.setTitle(R.string.mainmenuprefs_cleardefs_title_marshmallow);
			bt_cleardefaults.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			    @Override  
			    public boolean onPreferenceClick(Preference arg0) {
                    savePrefs("swipeupisnotdefault_donotremind", false);
                    Intent intent = new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS);
                    startActivity(intent);
                    Toast.makeText(getApplicationContext(), getString(R.string.settings_message_pleasesetSwipeupasdefault), Toast.LENGTH_LONG).show();
			        return true;  
			    }
			});
		}else{
			// Before Marshmallow, the stored default is dropped by switching the launcher alias
			// and clearing the package's preferred activities.
			bt_cleardefaults.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			    @Override  
			    public boolean onPreferenceClick(Preference arg0) {	
					PackageManager pm  = getPackageManager();
					
					// Toggle the alias suffix so the launcher component changes and the default is dropped
					pm.setComponentEnabledSetting(new ComponentName("com.TalmeFen.swipeuputility", sp.getString("prefscreen_iconchoice", "com.TalmeFen.swipeuputility.MainActivityAlias_icon.none")+sp.getString("cleardefs_append", "")), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			        // The suffix is read before the toggle for the disable call and after it for
			        // the enable call. With icon choice X and an empty suffix, X is disabled, the
			        // suffix becomes "_c" and X_c is enabled; the next click reverses this.
			        if ("".equals(sp.getString("cleardefs_append", "")))
			        	savePrefs("cleardefs_append", "_c");
			        else
			        	savePrefs("cleardefs_append", "");

					pm.setComponentEnabledSetting(new ComponentName("com.TalmeFen.swipeuputility", sp.getString("prefscreen_iconchoice", "com.TalmeFen.swipeuputility.MainActivityAlias_icon.none")+sp.getString("cleardefs_append", "")), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
				    
	            	try {
				        // If clearing fails, a different toast replaces the cleared message and
				        // the stack trace is printed.
				        pm.clearPackagePreferredActivities(getPackageName());
						Toast.makeText(getApplicationContext(), R.string.message_cleared, Toast.LENGTH_SHORT).show();
				    } catch (Exception e) {
				    	Toast.makeText(getApplicationContext(), R.string.secondusernotworking, Toast.LENGTH_SHORT).show();
				    	e.printStackTrace();
				    }
	            	
		        	// The four numbered aliases are disabled whatever icon choice is stored.
		        	pm.setComponentEnabledSetting(new ComponentName("com.TalmeFen.swipeuputility", "com.TalmeFen.swipeuputility.MainActivityAlias1"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		        	pm.setComponentEnabledSetting(new ComponentName("com.TalmeFen.swipeuputility", "com.TalmeFen.swipeuputility.MainActivityAlias2"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		        	pm.setComponentEnabledSetting(new ComponentName("com.TalmeFen.swipeuputility", "com.TalmeFen.swipeuputility.MainActivityAlias3"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP); 
		        	pm.setComponentEnabledSetting(new ComponentName("com.TalmeFen.swipeuputility", "com.TalmeFen.swipeuputility.MainActivityAlias4"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			        
				    return true;  
			    }
			});
		}
		
		pref_fingerlaunch = (SwitchPreference) findPreference("fingerLaunch_enabled");
		pref_fingerlaunch.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {	
			    // Enabling may send the user to accessibility settings and then to security
			    // settings, one after the other, before it asks the service instance to start. A
			    // NullPointerException from the instance call is swallowed. Returning true stores
			    // the new value, though updatePreferences later resets the switch to the
			    // accessibility state.
			    if((Boolean) newValue == true) {        	
			    	if(MyFingerprintService.isAccessibilityEnabled(getApplicationContext()) == false)  {
			        	Toast.makeText(SettingsActivity.this, R.string.fingerlaunch_msg_enableaccessibility, Toast.LENGTH_SHORT).show();
			        	SettingsActivity.this.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
			    	}
			    	
			    	if(MyFingerprintService.isFingerAvailable(getApplicationContext()) == false) {
    					Toast.makeText(SettingsActivity.this, R.string.fingerlaunch_msg_nofingersenrolled, Toast.LENGTH_SHORT).show();
    					SettingsActivity.this.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
    				}
			    	
			        try{
			        	MyFingerprintService.getInstance().startService();
			        }catch (NullPointerException e) { }
			    }else {
			    	// Disabling stops the service instance and, while accessibility is still on,
			    	// points the user to the accessibility settings to turn it off.
			    	try{
			        	MyFingerprintService.getInstance().stopService();
			        }catch (NullPointerException e) { }
			    	if(MyFingerprintService.isAccessibilityEnabled(getApplicationContext())) {
			        	Toast.makeText(SettingsActivity.this, R.string.fingerlaunch_msg_disableaccessibility, Toast.LENGTH_SHORT).show();
			        	SettingsActivity.this.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
			    	}
			    }
			    return true;  
			}
		});
						
		bt_iconchoose = findPreference("prefscreen_iconchoice");
		bt_iconchoose.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {	
				PackageManager pm  = getPackageManager();
	        	pm.setComponentEnabledSetting(new ComponentName("com.TalmeFen.swipeuputility", "com.TalmeFen.swipeuputility.MainActivityAlias1"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	        	pm.setComponentEnabledSetting(new ComponentName("com.TalmeFen.swipeuputility", "com.TalmeFen.swipeuputility.MainActivityAlias2"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	        	pm.setComponentEnabledSetting(new ComponentName("com.TalmeFen.swipeuputility", "com.TalmeFen.swipeuputility.MainActivityAlias3"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP); 
	        	pm.setComponentEnabledSetting(new ComponentName("com.TalmeFen.swipeuputility", "com.TalmeFen.swipeuputility.MainActivityAlias4"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		        	
		        for(String iconChoice : getResources().getStringArray(R.array.iconchoice_listvalues)) {
		        	pm.setComponentEnabledSetting(new ComponentName("com.TalmeFen.swipeuputility", iconChoice), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		        	pm.setComponentEnabledSetting(new ComponentName("com.TalmeFen.swipeuputility", iconChoice+"_c"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		        }
		        
		        System.out.println(newValue.toString());
		        pm.setComponentEnabledSetting(new ComponentName("com.TalmeFen.swipeuputility", newValue.toString() + sp.getString("cleardefs_append", "")), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

		        try {
					pm.clearPackagePreferredActivities(getPackageName());
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), R.string.secondusernotworking, Toast.LENGTH_SHORT).show();
			    	e.printStackTrace();
				}
		        
		        // From Marshmallow on, the user is also sent to voice-input settings to pick the
		        // assistant again.
		        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	                Intent intent = new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS);
	                startActivity(intent);
					
					Toast.makeText(getApplicationContext(), getString(R.string.settings_message_pleasesetSwipeupasdefault_icon), Toast.LENGTH_LONG).show();
				}
			    return true;  
			}
		});
		
		Preference resetappearance_btn = findPreference("cadappearance_reset"); 
		resetappearance_btn.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference paramPreference) {				
		    	// Removing these keys makes the appearance fall back to its default values.
		    	String preferences_toclear[] = {"cadappearance_maincolor", "cadappearance_iconsize"};

				for (String preference_toclear : preferences_toclear) {
					delPrefs(preference_toclear);
				}
				
		        // Restart the activity without animation so the cleared values are shown
		        final Intent intent = getIntent();
		        // Calling overridePendingTransition(0, 0) around finish and adding NO_ANIMATION
		        // makes the restart look like an in-place refresh.
		        overridePendingTransition(0, 0);
		        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		        finish();
		        overridePendingTransition(0, 0);
		        startActivity(intent);
				
				return true;
			}
		});
		
		Preference donateshortcut_btn = findPreference("info_donate"); 
		donateshortcut_btn.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference paramPreference) {
				// The first else belongs to the inner if: if donated and the donate app is
				// installed, it opens its alias; if donated but not installed, it opens its store
				// page; if not donated, it shows the donate dialog.
				if (hasDonated())
					if (isPackageInstalled(getString(R.string.packagenameofdonateversion), getApplicationContext())) {	
						Intent intent = new Intent();
						// The explicit component is the donate package plus ".MainActivityAlias";
						// NEW_TASK is added because the activity belongs to another app.
						intent.setComponent(new ComponentName(getString(R.string.packagenameofdonateversion), getString(R.string.packagenameofdonateversion)+".MainActivityAlias"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}else
						startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="+getString(R.string.packagenameofdonateversion))));
				else 
					showDonateDialog();
				return true;
			}
		});
		
	    final Preference whichapp = findPreference("whichapp");
	    // Sets the action entry's summary and icon before its click listener is attached.
	    refreshPrefs();
	    
		whichapp.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference paramPreference) {
		        // Choosing the action happens in ChooseActionActivity; the summary is refreshed
		        // from preferences when this screen resumes.
		        Intent intent = new Intent(getApplicationContext(), ChooseActionActivity.class);
		        startActivity(intent);

				return true;
			}
		});
		
		// Each menu icon is wrapped with DrawableCompat so the accent tint applies on older API
		// levels as well.
		Drawable d = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_mainmenu_fingerlaunch_24dp));
		DrawableCompat.setTintList(d, ColorStateList.valueOf(getResources().getColor(R.color.appcolor_accent)));
		findPreference("fingerLaunch_prefscreen").setIcon(d);
		
		Preference multipletapsPref = findPreference("shouldRequireSecondTap");
		Drawable tapsicon = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_mainmenu_taptwice_24dp));
		DrawableCompat.setTintList(tapsicon, ColorStateList.valueOf(getResources().getColor(R.color.appcolor_accent)));
		multipletapsPref.setIcon(tapsicon);
		
		Drawable cadappearanceicon = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_mainmenu_cad_24dp));
		DrawableCompat.setTintList(cadappearanceicon, ColorStateList.valueOf(getResources().getColor(R.color.appcolor_accent)));
		findPreference("prefscreen_cad_appearance").setIcon(cadappearanceicon);

		Drawable infon = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_mainmenu_infotimes_24dp));
		DrawableCompat.setTintList(infon, ColorStateList.valueOf(getResources().getColor(R.color.appcolor_accent)));
		findPreference("info_times").setIcon(infon);

		Drawable feedback = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_mainmenu_feedback_24dp));
		DrawableCompat.setTintList(feedback, ColorStateList.valueOf(getResources().getColor(R.color.appcolor_accent)));
		findPreference("info_contact").setIcon(feedback);
		
		Drawable tellfriend = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_mainmenu_tellfriend_24dp));
		DrawableCompat.setTintList(tellfriend, ColorStateList.valueOf(getResources().getColor(R.color.appcolor_accent)));
		findPreference("info_tellfriend").setIcon(tellfriend);
		
		Drawable aboutapp = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_mainmenu_about_24dp));
		DrawableCompat.setTintList(aboutapp, ColorStateList.valueOf(getResources().getColor(R.color.appcolor_accent)));
		findPreference("info_showabout").setIcon(aboutapp);
		
		Drawable donate = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_launcher_9a_whitetrans));
		DrawableCompat.setTintList(donate, ColorStateList.valueOf(getResources().getColor(R.color.appcolor_accent)));
		findPreference("info_donate").setIcon(donate);
		
		// Records the highest SDK level seen; the stored value only ever increases.
		if (sp.getInt("lastAndroidVersion", 0) < Build.VERSION.SDK_INT) { 
			savePrefs("lastAndroidVersion", Build.VERSION.SDK_INT);
		}
		
		// The prompt appears on Marshmallow and later unless the user chose not to be reminded or
		// the assistant setting already names this package. The neutral button sets the
		// do-not-remind flag, and the clear-defaults button resets it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && sp.getBoolean("swipeupisnotdefault_donotremind", false) == false && isSwipeupDefaultAssist3() == false) {
			Drawable icon = DrawableCompat.wrap(getDrawable(R.drawable.ic_error_black_24dp));
			DrawableCompat.setTintList(icon, ColorStateList.valueOf(getColor(R.color.error)));
			new AlertDialog.Builder(this)
		    .setTitle(getString(R.string.swipeupisnotdefault_box_title))
		    .setMessage(getString(R.string.swipeupisnotdefault_box_summary))
		    .setPositiveButton(android.R.string.yes, new Dialog.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface arg0, int arg1) {
	                Intent intent = new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS);
	                startActivity(intent);
					Toast.makeText(getApplicationContext(), getString(R.string.settings_message_pleasesetSwipeupasdefault), Toast.LENGTH_LONG).show();
		        }
		    })
		    .setNegativeButton(android.R.string.no, new Dialog.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface arg0, int arg1) {
		        	//Just finish dialog.
		        }
		    })
		    .setNeutralButton(R.string.swipeupisnotdefault_box_donotremindme, new Dialog.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface arg0, int arg1) {
		        	savePrefs("swipeupisnotdefault_donotremind", true);
		        }
		    }).setIcon(icon)
		    .show();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button.
			final Intent goback_menu = new Intent(this, MainActivity.class);
			goback_menu.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(goback_menu);
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		if(multiMode)
			saveUsersMultSelection();
		
		if(shouldFinishOnPause)
			finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Refresh the summaries, as they could have changed.
		updatePreferences();
		
		if (hasDonated()) {
			bt_iconchoose.setEnabled(true);
			bt_iconchoose.setSummary(R.string.donatepref_iconchoice_summary);
		}else {
			bt_iconchoose.setSummary(String.format(getString(R.string.donatepref_iconchoice_summary_donatenow), getResources().getStringArray(R.array.iconchoice_listentries).length - 1));
		}
		
		// The donor preference resource is appended once; the listeners below are attached to the
		// entries it adds.
		if(hasDonated() && addeddonateprefs == false) {
			addeddonateprefs = true;
			addPreferencesFromResource(R.layout.donaterprefs);
			
			findPreference("info_donate").setTitle(getString(R.string.info_donate_alreadydonated));
		    
		    //Theme
			final ListPreference themetouse = (ListPreference) findPreference("donatepref_apptheme");

			themetouse.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference paramPreference, Object newValue) {
					// getIdentifier maps the chosen value to a style resource id, which onCreate
					// applies before super.onCreate; the activity then restarts with a fade and a
					// "shouldfade" extra.
					savePrefs("themetouse", getResources().getIdentifier(newValue.toString(), "style", getPackageName()));
					
					finish();
					overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

					Intent intnt = new Intent(getIntent());
					intnt.putExtra("shouldfade", true);
			        startActivity(intnt);
			        
					return true;
				}
			});
			
			//Transparent Bars
			CheckBoxPreference pref = (CheckBoxPreference) findPreference("donatepref_transbars");
			pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			    @SuppressLint("InlinedApi")
			    @Override  
			    public boolean onPreferenceChange(Preference arg0, Object arg1) {	
			        // The change listener runs before the new value is saved, so negating the
			        // stored value gives the new state: a stored false leads to
			        // donateSetTransBars(true).
			        donateSetTransBars(sp.getBoolean("donatepref_transbars", false) == false);
				    return true;  
				}
			});
			
			// Reapplies translucent bars when they were left on, since window flags do not survive
			// a restart.
			if (sp.getBoolean("donatepref_transbars", false) == true)
			    donateSetTransBars(true);	    
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Returns the index of the first slot equal to pkg, or -1; null slots become "null" through
	 * String.valueOf, so they never throw. For example, with slot 2 holding "x",
	 * packageAlreadyExists("x") returns 2.
	 */
	int packageAlreadyExists(String pkg) { 
		int i;
		boolean containsPackage = false;
		
		for(i=0; i < pkgstolaunch.length; i++) {
			if(String.valueOf(pkgstolaunch[i]).equals(pkg)) {
				containsPackage = true;
				break;
			}
		}
		if (containsPackage == true) {
			return i;
		}
		
		return -1;
	}
	
	public void refreshPrefs() {
		// Summary priority: if neither launchapp nor launchshortcut is set, it shows the
		// do-nothing action; otherwise multiple-app mode shows the multiple label; otherwise the
		// stored action name is used, falling back to do-nothing.
		final Preference whichapp = findPreference("whichapp");
		if(sp.getBoolean("launchapp", false) == false && sp.getBoolean("launchshortcut", false) == false)
    		whichapp.setSummary(R.string.action_donothing);
    	else if(sp.getBoolean("launchmultipleapps", false) == true)
    		whichapp.setSummary(R.string.action_multiple);
        else
    		whichapp.setSummary(sp.getString("packagetolaunch_name", getString(R.string.action_donothing)));

	    Drawable d;
	    try{

	    	// In multiple-app mode, throwing skips straight to the default icon, since there is no
	    	// single app to take the icon from.
	    	if(sp.getBoolean("launchmultipleapps", false))
	    		throw new Exception("Cannot load icon for multiple apps.");

			// Any exception in this block, whether a parse error or an empty query result at
			// get(0), falls through to the tinted default icon.
			final Intent intent = Intent.parseUri(sp.getString("packagetolaunch", "NOTHING"), 0);
		    final PackageManager packageManager = getPackageManager();
	        final List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 0);
	        
			ResolveInfo resolveInfo = apps.get(0);
			ActivityInfo info = resolveInfo.activityInfo;
			d = info.loadIcon(packageManager);
	    }catch (Exception e){
	    	d = DrawableCompat.wrap(getResources().getDrawable(R.drawable.ic_mainmenu_chooseaction_24dp));
			DrawableCompat.setTintList(d, ColorStateList.valueOf(getResources().getColor(R.color.appcolor_accent)));
	    }
	    whichapp.setIcon(d);
	    
		Preference fingprefscreen = findPreference("fingerLaunch_prefscreen");
		// The fingerprint screen is enabled only on Marshmallow or later when fingerprint hardware
		// is detected.
		fingprefscreen.setEnabled(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && MyFingerprintService.isFingerprintHardwareDetected(this));
		
	    getPreferenceScreen().removePreference(whichapp);
	}
	
	public void refreshPrefsUsing(String action_name) {
		// Shows the given action name while "launchapp" is true and the do-nothing label
		// otherwise.
		final PreferenceScreen whichapp = (PreferenceScreen) findPreference("whichapp");
		
		if(sp.getBoolean("launchapp", false))
			whichapp.setSummary(action_name);
    	else
    		whichapp.setSummary(R.string.action_donothing);
	    
		PreferenceScreen rootScreen = getPreferenceScreen();
		rootScreen.removePreference(whichapp);
	}

	public boolean shouldShowAboutDialog() {
		// Compares the installed versionCode with the stored LAST_VERSION_CODE (-1 when absent),
		// saving it and returning true when the installed one is newer. On first install with code
		// 40, -1 < 40 gives true and stores 40; the next launch compares 40 < 40 and gives false.
		// If the version cannot be read, both are -1 and no dialog appears.
		final PackageManager pm  = getPackageManager();	
		int versionCode = -1; 
		final int prevVersionCode;
		
		try {
			versionCode = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionCode;
		}catch (NameNotFoundException e) {
			Log.e("ShouldShowAboutDialog", "error", e);
		}

		prevVersionCode = sp.getInt("LAST_VERSION_CODE", -1);

		if(prevVersionCode < versionCode) {
			savePrefs("LAST_VERSION_CODE", versionCode);
			return true;
		}else 
			return false;
	}
	
	void saveUsersMultSelection() {
	}
	
	public void showDonateDialog() {
		// Offers donate, rate and cancel buttons when no donation is known, and a thank-you with a
		// rate button otherwise.
		if (hasDonated()==false) {
			new AlertDialog.Builder(this)
			.setTitle(R.string.pleasedonate_title)
			.setMessage(getString(R.string.pleasedonate))

			// Specifying a listener allows you to take an action before dismissing the dialog.
			// The dialog is automatically dismissed when a dialog button is clicked.
			.setPositiveButton(R.string.donatebox_btndonate, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Tries the market: scheme first; if no activity handles it,
						// ActivityNotFoundException switches to the equivalent web page.
						Uri uri = Uri.parse("market://details?id="+getString(R.string.packagenameofdonateversion));
						final Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
				          startActivity(intent);
				    } catch (ActivityNotFoundException anfe) {
				
				    	Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+getString(R.string.packagenameofdonateversion));
						final Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
				          startActivity(intent);
				    }
				}
			})
			.setNeutralButton(R.string.donatebox_btnrate, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						Uri uri = Uri.parse("market://details?id="+getPackageName());
						final Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
				          startActivity(intent);
				    } catch (ActivityNotFoundException anfe) {
				    	Uri uri = Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName());
						final Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
				          startActivity(intent);
				    }
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();
		}else {
			new AlertDialog.Builder(this)
			.setTitle(R.string.thankyoufordonate_title)
			.setMessage(getString(R.string.thankyoufordonate_message))
			// Specifying a listener allows you to take an action before dismissing the dialog.
			// The dialog is automatically dismissed when a dialog button is clicked.
			.setPositiveButton(R.string.donatebox_btnrate, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Uri uri = Uri.parse("market://details?id="+getPackageName());
					final Intent intent = new Intent(Intent.ACTION_VIEW).setData(uri);
			        startActivity(intent);
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.show();	
		}
	}
	
	void showAboutDialog() {
		// Inflates the about layout, loads the bundled HTML asset into its WebView, and shows it
		// with a single OK button and no title.
		final View view = getLayoutInflater().inflate(R.layout.dialog_about, null, false);
		final WebView wv = (WebView) view.findViewById(R.id.about_content);
		wv.loadUrl("file:///android_asset/gnsd_whatsnew.html");
		new AlertDialog.Builder(this)
				.setCustomTitle(null)
				.setPositiveButton(android.R.string.ok, null)
				.setView(view)
				.create()
				.show();
	}
	
	void updatePreferences() {
		// Runs refreshPrefs first, then updates the launch counter, the assistant status, the
		// chosen-icon preview and the fingerprint entries.
		refreshPrefs();
		
		//Update counttimers prefs count
		Preference infon = findPreference("info_times"); 
		int appcount = sp.getInt("launch_count", 0);
		infon.setTitle(NumberFormat.getIntegerInstance().format(appcount));
		
		Preference bt_cleardefaults_pref = findPreference("cleardefs");
		// On Marshmallow and later, the icon and summary show whether the assistant setting names
		// this package.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			int defaultAssistText = R.string.bt_cleardefs_summary_api23_notdefault;
			Drawable drawable;
			
			if (isSwipeupDefaultAssist3()) {
				defaultAssistText = R.string.bt_cleardefs_summary_api23_isdefault;
				drawable = DrawableCompat.wrap(getDrawable(R.drawable.ic_mainmenu_assist_24dp));
				DrawableCompat.setTintList(drawable, ColorStateList.valueOf(getColor(R.color.appcolor_accent)));
			}else {
				drawable = DrawableCompat.wrap(getDrawable(R.drawable.ic_error_black_24dp));
				DrawableCompat.setTintList(drawable, ColorStateList.valueOf(getColor(R.color.error)));
			}
			bt_cleardefaults_pref.setIcon(drawable);
			bt_cleardefaults_pref.setSummary(getString(defaultAssistText));

		}
		
		if(hasDonated()) {
			int drawableresid = 0;
			// The icon's drawable is taken from a typed array parallel to the list of icon values,
			// at the index of the stored choice.
			TypedArray iconsdrawable = getResources().obtainTypedArray(R.array.iconchoice_drawables);
			try {
				// An unset or unmatched choice yields index -1. Unless a real id is found,
				// drawableresid stays 0, loading resource 0 fails inside the next try, and the
				// icon is left as it was.
				int found_item_pos = Arrays.asList(getResources().getStringArray(R.array.iconchoice_listvalues)).indexOf(sp.getString("prefscreen_iconchoice", null));
				drawableresid = iconsdrawable.getResourceId(found_item_pos, 0);
			} catch (Exception e) { 
				if (DEBUG) {e.printStackTrace();}
			} finally {
				// Recycled in finally so the TypedArray is released even when the lookup throws.
				iconsdrawable.recycle();
			}
			
			try {
				Drawable d = DrawableCompat.wrap(getResources().getDrawable(drawableresid));
				DrawableCompat.setTintList(d, ColorStateList.valueOf(getResources().getColor(R.color.appcolor_accent)));
				findPreference("prefscreen_iconchoice").setIcon(d);
			}catch (Exception e) { }
		}
		
		// The switch mirrors whether the accessibility service is enabled, not the stored value,
		// and the three trigger-mode entries are enabled only while it is checked.
		pref_fingerlaunch.setChecked(MyFingerprintService.isAccessibilityEnabled(getApplicationContext()));
		
		findPreference("fingerLaunch_triggermode_authhelp").setEnabled(pref_fingerlaunch.isChecked());
		findPreference("fingerLaunch_triggermode_authok").setEnabled(pref_fingerlaunch.isChecked());
		findPreference("fingerLaunch_triggermode_authfail").setEnabled(pref_fingerlaunch.isChecked());
	}
	
	/**
	 * Sets the maximum and the current value on every call, so the first call also sizes the bar.
	 */
	void updateProgress(int max, int progress) {
		loadingdialog.setMax(max);
		loadingdialog.setProgress(progress);
	}
	
	public void whichappStuff() {
	}
}
