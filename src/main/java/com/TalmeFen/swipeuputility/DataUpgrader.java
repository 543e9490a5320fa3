/*
 * Migrates stored preferences after the app is updated, comparing the saved "LastVersionCode" with
 * the installed package's version code. checkIfUpgraded rewrites the single-launch keys,
 * "packagetolaunch", "launchapp" and "launchshortcut", into the newer format depending on how old
 * the saved version is. upgradeToV31 is called with a LaunchBoxFrag and, when multi-launch is on,
 * copies the old "pkgstolaunch" string list into that fragment as RowItems. Both methods record
 * the current version code when they finish their work.
 */
package com.TalmeFen.swipeuputility;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.TalmeFen.swipeuputility.LaunchBox.LaunchBoxFrag;

public class DataUpgrader {

    Context mcontext;
    SharedPreferences sp;

    public DataUpgrader(Context context) {
        mcontext=context;
        sp= PreferenceManager.getDefaultSharedPreferences(mcontext);
    }

    /**
     * The int and String overloads write synchronously with commit, while the Boolean overload
     * uses apply and returns before the write reaches disk.
     */
    private void savePrefs(String key, int value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }
    private void savePrefs(String key, Boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
    private void savePrefs(String key, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Reads a list stored as "<name>_size" plus "<name>_0" and so on; an absent size yields an
     * empty array and any absent entry becomes null.
     */
    private String[] loadArray(String arrayName) {
        int size = sp.getInt(arrayName + "_size", 0);
        String array[] = new String[size];
        for(int i=0;i<size;i++)
            array[i] = sp.getString(arrayName + "_" + i, null);
        return array;
    }

    // Returns whether or not the app was recently upgraded.
    public boolean checkIfUpgraded() {
        // A first run has no saved code and reads 0; if the package lookup below fails the current
        // code also stays 0, so 0 < 0 is false and nothing is migrated.
        int lastversioncode = sp.getInt("LastVersionCode", 0);
        int currversioncode = 0;
        boolean upgraded=true;
        try {
            currversioncode = mcontext.getPackageManager()
                    .getPackageInfo(mcontext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(lastversioncode < currversioncode) {

            //If upgrading from older than 10
            if(lastversioncode<=9) {
                if(sp.getBoolean("launchapp",false)) {
                    String packagetolaunch =
                            sp.getString("packagetolaunch", mcontext.getString(R.string.specials_nothing));
                    //If app choice
                    try {
                        savePrefs("packagetolaunch"
                                ,mcontext.getPackageManager().getLaunchIntentForPackage(packagetolaunch).toUri(0));
                        Toast.makeText(mcontext, "App choice migrated to new version. All is well. :)", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        //If action choice
                        savePrefs("packagetolaunch",packagetolaunch);
                        Toast.makeText(mcontext, "Special action migrated to new version. All is well. :)"
                                ,Toast.LENGTH_SHORT).show();
                    }
                }
                // Saved early here, and again below since 9 also passes the later checks; an
                // upgrade from 9 runs this block, the shortcut block and the final save.
                savePrefs("LastVersionCode",currversioncode);
                Log.d("Upgrade","Upgraded from "+lastversioncode+" to 10.");
            }


            //If upgrading from older than 31
            if(lastversioncode<=30) {
                // Only a shortcut chosen without an app choice is moved: its saved URI becomes
                // "packagetolaunch" and the flags switch to app launch so the shortcut uses the
                // same path as an app.
                if((sp.getBoolean("launchshortcut",false))&&(!sp.getBoolean("launchapp",false))) {
                    String shortcut_uri = sp.getString("ShortcutIntent_uri", null);
                    savePrefs("packagetolaunch",shortcut_uri);
                    savePrefs("launchshortcut",false);
                    savePrefs("launchapp",true);
                }
                Log.d("Upgrade","Upgraded shortcuts from " + lastversioncode +" to v31.");
            }

            // Versions 11 to 30 run the shortcut block above but do not have their version code
            // saved in this method.
            if(lastversioncode<=10) {
                savePrefs("LastVersionCode",currversioncode);
            }

        } else {
            upgraded=false;
        }
        return upgraded;
    }

    public void upgradeToV31(LaunchBoxFrag lbf) {
        System.out.println("UPGRADING FROM LAUNCHBOXFRAG");
        // The old list exists only in multi-launch mode, so with it off nothing is copied and
        // "LastVersionCode" is not touched here.
        if(sp.getBoolean("launchmultipleapps",false)) {
            String[] array = loadArray("pkgstolaunch");
            for (int i = 0; i < array.length; i++) {

                try {
                    // Every entry is parsed as an intent first, special strings included; an entry
                    // that fails to parse is skipped with an error toast and the loop goes on to
                    // the next one.
                    Intent curr_intent = Intent.parseUri(array[i],0);

                    String label = "App";
                    Drawable icon = null;
                    boolean proceed=true;

                    // Known special-action strings get their own label and icon and are not
                    // resolved as activities; "nothing" gets a transparent icon.
                    if(mcontext.getString(R.string.specials_nothing).equals(array[i])) {
                        label="NOTHING";
                        icon = mcontext.getResources().getDrawable(R.drawable.ic_trans);
                        proceed=false;

                     } else if(mcontext.getString(R.string.specials_recentapps).equals(array[i])) {
                        label=mcontext.getResources().getString(R.string.special_recentapps_title);
                        icon = mcontext.getResources().getDrawable(R.drawable.special_recents);
                        proceed=false;

                    } else if(mcontext.getString(R.string.specials_longsearch).equals(array[i])) {
                        label=mcontext.getResources().getString(R.string.special_longsearch_title);
                        icon = mcontext.getResources().getDrawable(R.drawable.special_longsearch);
                        proceed=false;

                    } else if(mcontext.getString(R.string.specials_quicksearch).equals(array[i])) {
                        label=mcontext.getResources().getString(R.string.special_quicksearch_title);
                        icon = mcontext.getResources().getDrawable(R.drawable.special_quicksearch);
                        proceed=false;

                    } else if(mcontext.getString(R.string.specials_voice).equals(array[i])) {
                        label=mcontext.getResources().getString(R.string.special_voicesearch_title);
                        icon = mcontext.getResources().getDrawable(R.drawable.special_voice);
                        proceed=false;

                    } else if(mcontext.getString(R.string.specials_home).equals(array[i])) {
                        label=mcontext.getResources().getString(R.string.special_home_title);
                        icon = mcontext.getResources().getDrawable(R.drawable.special_home);
                        proceed=false;

                    } else if(mcontext.getString(R.string.specials_shortcuts).equals(array[i])) {
                        label=mcontext.getResources().getString(R.string.special_shortcuts_title);
                        icon = mcontext.getResources().getDrawable(R.drawable.special_shortcut);
                        proceed=false;

                    } else if(mcontext.getString(R.string.specials_camcorder).equals(array[i])) {
                        label=mcontext.getResources().getString(R.string.special_camcorder_title);
                        icon = mcontext.getResources().getDrawable(R.drawable.special_camcorder);
                        proceed=false;

                    }

                    // For an ordinary intent the label and icon come from the activity it resolves
                    // to; if resolving fails, the item keeps the label "App" and a null icon.
                    if(proceed) {
                        try {
                            ActivityInfo activityInfo = curr_intent.resolveActivityInfo(mcontext.getPackageManager(), 0);
                            label = activityInfo.loadLabel(mcontext.getPackageManager()).toString();
                            icon = mcontext.getPackageManager().getActivityIcon(curr_intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The raw stored string, not the parsed intent, is kept as the item's target,
                    // so specials and intent URIs are stored exactly as before.
                    lbf.addLaunchBoxItem(new RowItem(icon,label,array[i]));
                    System.out.println(String.format("Added Item from UpgradeToV31: %s",label));

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mcontext,R.string.DataUpgrader_v31_error_dbtransition,Toast.LENGTH_LONG).show();
                }

            }
            try {
                // Records the installed version code so the migration runs once; if the package
                // lookup fails, 31 is stored instead.
                savePrefs("LastVersionCode",
                        mcontext.getPackageManager().getPackageInfo(mcontext.getPackageName(), 0).versionCode);
                Log.d("Upgrade", "Upgraded multidb to v31.");
            } catch (PackageManager.NameNotFoundException e) {
                savePrefs("LastVersionCode",31);
                e.printStackTrace();
            }
        }
    }


}
