/*
 * Smoke tests: the launcher settings screen shows its main preferences, and each listed activity
 * gets through setup with an empty intent. A test fails only if a lookup returns null or setup
 * throws.
 */
package com.TalmeFen.swipeuputility;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.TalmeFen.swipeuputility.LaunchBox.LaunchBoxActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher screen opens with its preference list, and every screen of the manifest starts. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsItsPreferences() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertNotNull(settings.findPreference("whichapp"));
        assertNotNull(settings.findPreference("info_times"));
        assertNotNull(settings.findPreference("info_showabout"));
    }

    @Test
    public void everyScreenStarts() {
        Class<?>[] screens = {MainActivity.class, TwoTapActivity.class, ChooseActionActivity.class,
                ShortcutChooser.class, LaunchBoxActivity.class, DialogChooseLaunchActivity.class};
        for (Class<?> screen : screens) {
            // The unchecked cast is needed because buildActivity requires a Class of an Activity
            // subtype, while the array holds Class<?>.
            @SuppressWarnings("unchecked")
            Class<Activity> c = (Class<Activity>) screen;
            Robolectric.buildActivity(c, new Intent()).setup();
        }
    }
}
