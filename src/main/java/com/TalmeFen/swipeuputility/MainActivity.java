/*
 * Runs the action saved for the swipe-up gesture, then closes itself. onCreate loads the default
 * shared preferences. If a second tap is required and this start is not that tap, it hands off to
 * TwoTapActivity. Otherwise doMainStuff chooses between the launch box for several apps, a single
 * saved app or special action, and a saved shortcut URI. Special actions are matched against
 * string resources and handed to the special_ methods. Any other value is treated as an intent URI
 * and started through startUriIntent, after which launch_count is raised and the activity
 * finishes.
 */
package com.TalmeFen.swipeuputility;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.Menu;
import android.widget.Toast;

import com.TalmeFen.swipeuputility.LaunchBox.LaunchBoxActivity;
import com.TalmeFen.swipeuputility.services.MyAccessibilityService;

import java.lang.reflect.Method;
import java.net.URISyntaxException;

public class MainActivity extends Activity {
	private final String TAG = "Swipeup Utility Launch";
	Bundle extras;
	/**
	 * Value to launch. "NOTHING_SILENT" is accounted for without any launch or message, while
	 * "NOTHING" means no app was chosen and opens the action chooser.
	 */
	String packagestring = "NOTHING_SILENT";
	/**
	 * Read from the "LaunchThisSingle" extra. When true, the tag of item is launched directly, the
	 * launch box is skipped and no second tap is asked for.
	 */
	boolean LaunchThisSingle;
	/**
	 * Holds the silent value until onCreate replaces it with the "item" parcelable from the
	 * extras.
	 */
	RowItem item = new RowItem("NOTHING_SILENT");
	SharedPreferences sp;

	/**
	 * The int overload uses commit, which writes before returning, so launch_count is stored
	 * before doMainStuff finishes the activity. The Boolean overload uses apply, which writes in
	 * the background.
	 */
	private void savePrefs(String where, int what) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(where, what);

		editor.commit();
	}

	private void savePrefs(String where, Boolean what) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(where, what);

		editor.apply();
	}

	private void savePrefs(String where, String what) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(where, what);
		editor.commit();
	}

	/**
	 * Parses a stored intent URI and starts it. URISyntaxException from parsing and
	 * ActivityNotFoundException from startActivity reach the caller.
	 */
	private void startUriIntent(String uri) throws URISyntaxException {
		Intent intent = Intent.parseUri(uri, 0);
		// Dropping the selector makes the parsed intent resolve by its own action, data and
		// component alone.
		intent.setSelector(null);
		// Clears every URI grant flag so a stored URI cannot pass this app's URI permissions to
		// the started activity.
		intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
				| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
		ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
		// A URI that resolves to one of this app's own components that is not exported is logged
		// and ignored, not started.
		if (info != null && getPackageName().equals(info.packageName) && !info.exported) {
			Log.w(TAG, "Not launching internal component " + info.name);
			return;
		}
		startActivity(intent);
	}

	/**
	 * True when DataUpgrader reports that stored data has been upgraded. doMainStuff uses this to
	 * relaunch instead of showing an error.
	 */
	boolean checkIfUpgraded() {
		DataUpgrader dupg = new DataUpgrader(getApplicationContext());
		return dupg.checkIfUpgraded();
	}

	void doMainStuff() {
		// Check swipe application launch status
		if (sp.getBoolean("launchapp", false) && !sp.getBoolean("launchshortcut", false)) {
			// A LaunchThisSingle start always takes the single-app path, even when the
			// multiple-apps option is on.
			if (sp.getBoolean("launchmultipleapps", false) && !LaunchThisSingle) { // Launch launchbox
				Intent launchbox = new Intent(this, LaunchBoxActivity.class);
				startActivity(launchbox);
				packagestring = "NOTHING_SILENT";
			} else { // Launch specific app
				if (LaunchThisSingle) {
					packagestring = item.getTag1();
				} else {
					packagestring = sp.getString("packagetolaunch", "NOTHING");
				}
				// Each branch below is a separate if, not else-if, and each match sets
				// accountedFor. Only a value that matches none of them is started as an intent
				// URI.
				boolean accountedFor = false;
				// System apps and the default action
				if (packagestring.equals("NOTHING") || packagestring.equals(null)) {
					Toast.makeText(getApplicationContext(), R.string.you_need_to_select_an_application_to_launch, Toast.LENGTH_LONG)
							.show();
					// Give them the action chooser activity
					Intent chooseaction = new Intent(this, ChooseActionActivity.class);
					startActivity(chooseaction);
					accountedFor = true;
				}

				if (packagestring.equals("NOTHING_SILENT") || packagestring.equals(null)) {
					accountedFor = true;
				}

				// Special actions are identified by comparing the stored value with localized
				// string resources. The resource is the receiver of equals, so a null value falls
				// through without throwing.
				if (getString(R.string.specials_nothing).equals(packagestring)) {
					accountedFor = true;
					// NOTHING
					finish();
				}

				if (getString(R.string.specials_recentapps).equals(packagestring)) {
					accountedFor = true;
					// RECENT APPS
					special_recents();
				}

				if (getString(R.string.specials_longsearch).equals(packagestring)) {
					accountedFor = true;
					// SEARCH LONG PRESS
					special_longsearch();
				}

				if (getString(R.string.specials_voice).equals(packagestring)) {
					accountedFor = true;
					// VOICE SEARCH
					special_voice();
				}

				if (getString(R.string.specials_home).equals(packagestring)) {
					accountedFor = true;
					// HOME
					special_home();
				}

				if (getString(R.string.specials_shortcuts).equals(packagestring)) {
					accountedFor = true;
					// SHORTCUTS
					special_shortcuts();
				}

				if (getString(R.string.specials_camcorder).equals(packagestring)) {
					accountedFor = true;
					// CAMCORDER
					Intent launchcamcorder = new Intent(MediaStore.INTENT_ACTION_VIDEO_CAMERA);
					startActivity(launchcamcorder);
				}

				if (getString(R.string.specials_quicksearch).equals(packagestring)) {
					accountedFor = true;
					// QUICKSEARCH
					Intent searchbox = new Intent(Intent.ACTION_WEB_SEARCH);
					startActivity(searchbox);
				}

				// Any failure in startUriIntent is caught here, including a failed parse and a
				// target that is gone.
				if (!accountedFor) {
					// Launch third party(normal app)
					try {
						startUriIntent(packagestring);
					} catch (Exception e) {
						// After an upgrade, the activity finishes and starts a fresh MainActivity,
						// which reads the preferences again in onCreate.
						if (checkIfUpgraded()) {
							finish();
							Intent refreshnow = new Intent(getApplicationContext(), MainActivity.class);
							startActivity(refreshnow);
						} else {
							Toast.makeText(getApplicationContext(), R.string.launchapperror, Toast.LENGTH_LONG).show();
							Toast.makeText(getApplicationContext(), R.string.launchapperror, Toast.LENGTH_LONG).show();
							Intent chooseaction = new Intent(getApplicationContext(), ChooseActionActivity.class);
							startActivity(chooseaction);
							e.printStackTrace();

						}
					}
				}
			}

		}

		// Launch shortcut
		else if (sp.getBoolean("launchshortcut", false) && !sp.getBoolean("launchapp", false)) {
			// URI parse errors and a shortcut whose app is gone are caught here.
			String str = sp.getString("ShortcutIntent_uri", null);
			try {
				startUriIntent(str);
			} catch (URISyntaxException e) {
				Toast.makeText(this, "Error launching shortcut! Could not parse uri from savedPrefs!", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(), R.string.launchapperror, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

		} else if (sp.getBoolean("launchshortcut", false) && sp.getBoolean("launchapp", false)) {
			// Both launch flags being set is reported, and nothing is launched.
			Toast.makeText(this, "Tried to launch app and a shortcut!", Toast.LENGTH_LONG).show();
		}

		// Increase launch count
		savePrefs("launch_count", sp.getInt("launch_count", 0) + 1);

		// Ends the trampoline whichever branch ran, so nothing of this activity stays on screen.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// When set, the first swipe only shows TwoTapActivity, and the launch happens on the start
		// that carries thisIsSecondTap.
		boolean requiretwotap = sp.getBoolean("shouldRequireSecondTap", false);
		boolean goToMain = true;
		extras = getIntent().getExtras();
		if (extras != null) {
			LaunchThisSingle = extras.getBoolean("LaunchThisSingle");
			item = extras.getParcelable("item");
			// A LaunchThisSingle start skips the tap prompt even when a second tap is required.
			if (requiretwotap && !extras.getBoolean("thisIsSecondTap")) {
				if (LaunchThisSingle) {
					goToMain = true;
				} else {
					goToMain = false;
					overridePendingTransition(R.anim.fast_fade_in, 0);
					showTapThis();
				}

			}
		} else if (requiretwotap) {
			// Without extras, LaunchThisSingle still holds its default false, so this branch
			// always shows the tap screen.
			if (LaunchThisSingle) {
				goToMain = true;
			} else {
				goToMain = false;
				overridePendingTransition(R.anim.fast_fade_in, 0);
				showTapThis();
			}
		}
		if (goToMain) {
			doMainStuff();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Opens the tap prompt and closes this instance. The launch itself happens in a new
	 * MainActivity that TwoTapActivity starts.
	 */
	void showTapThis() {
		Intent tapthisintent = new Intent(getApplicationContext(), TwoTapActivity.class);
		startActivity(tapthisintent);
		finish();
	}

	public void special_btnmenu() {
	}

	public void special_home() {
		// HOME
		Intent launchhome = new Intent(Intent.ACTION_MAIN);
		launchhome.addCategory(Intent.CATEGORY_HOME);
		startActivity(launchhome);
	}

	public void special_longsearch() {
		Intent searchextra = new Intent(Intent.ACTION_SEARCH_LONG_PRESS);
		startActivity(searchextra);
	}

	/**
	 * From Android N on, recents opens through the accessibility service's global action, or the
	 * user is sent to accessibility settings when the service is off. Older versions call
	 * toggleRecentApps on the status bar service through reflection.
	 */
	public void special_recents() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			// Removes this activity's task before recents opens.
			finishAndRemoveTask();
			if (MyAccessibilityService.isAccessibilitySettingsOn(this)) {
				try {
					MyAccessibilityService.getInstance().performGlobalAction(AccessibilityService.GLOBAL_ACTION_RECENTS);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				finish();
			} else {
				Toast.makeText(this, this.getResources().getString(R.string.accessibility_instructions), Toast.LENGTH_LONG).show();
				Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
			}

		} else {
			// Toggle recents through the hidden status bar service
			try {
				// Reflection chain: ServiceManager.getService("statusbar") returns the binder, and
				// its interface descriptor names the interface class.
				Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
				Method getService = serviceManagerClass.getMethod("getService", String.class);
				IBinder retbinder = (IBinder) getService.invoke(serviceManagerClass, "statusbar");
				Class<?> statusBarClass = Class.forName(retbinder.getInterfaceDescriptor());
				// The first nested class of that interface supplies asInterface, which wraps the
				// raw binder in an object toggleRecentApps can be invoked on.
				Object statusBarObject = statusBarClass.getClasses()[0].getMethod("asInterface", IBinder.class)
						.invoke(null, new Object[]{retbinder});
				Method toggleRecentApps = statusBarClass.getMethod("toggleRecentApps");
				toggleRecentApps.setAccessible(true);
				toggleRecentApps.invoke(statusBarObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.d("Experimental", "Launching RECENT APPS");
	}

	public void special_shortcuts() {
		// SHORTCUTS
		if ("NOTHING".equals(sp.getString("shortcuttolaunch", "NOTHING"))) {
			Toast.makeText(this, "nothing error.", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "Shortcut.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens voice recognition for a web search. A device without a handler only logs a warning.
	 */
	public void special_voice() {
		try {
			Intent i = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
			i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			Log.w(TAG, "Could not find voice search activity");
		}
	}
}
