/*
 * Robolectric tests that start MainActivity the way the assist gesture does, then check which
 * activity, toast or accessibility action follows from the preferences stored beforehand. Each
 * test writes the default SharedPreferences, mostly through choose, then calls assist. assist
 * resolves the ASSIST alias, builds MainActivity through it and pops the next started intent,
 * which is null when nothing started. The preferences and the shadow application's queue of
 * started activities last for the whole test, so later steps see the values that earlier steps
 * left behind. The fingerprint test drives MyFingerprintService through ShadowFingerprintManager
 * callbacks instead of through assist.
 */
package com.TalmeFen.swipeuputility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;

import org.robolectric.RuntimeEnvironment;

import com.TalmeFen.swipeuputility.LaunchBox.LaunchBoxActivity;
import com.TalmeFen.swipeuputility.fingerlaunch.MyFingerprintService;
import com.TalmeFen.swipeuputility.services.MyAccessibilityService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** MainActivity runs the stored choice. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Both are reassigned in setUp before every test; sp is the default SharedPreferences store
     * that the activities under test read.
     */
    private Application app;
    private SharedPreferences sp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sp = PreferenceManager.getDefaultSharedPreferences(app);
        // Seeds the stored version code before each test; the failing-URI test later lowers it to
        // reach the post-upgrade path.
        sp.edit().putInt("LastVersionCode", 31).commit();
    }

    /**
     * Writes launchapp and the target in one commit. The target is either an intent URI made with
     * toUri(0) or the text of a specials_ string resource, which the tests show is handled as a
     * special action rather than parsed.
     */
    private void choose(String packagetolaunch) {
        sp.edit().putBoolean("launchapp", true).putString("packagetolaunch", packagetolaunch).commit();
    }

    /** Starts MainActivity as the assist gesture does, through the alias that answers ASSIST. */
    private Intent assist() {
        // The two assertions make the test fail if ASSIST resolves to any component other than the
        // MainActivityAlias_icon.none alias targeting MainActivity.
        Intent assist = new Intent(Intent.ACTION_ASSIST);
        ActivityInfo alias = app.getPackageManager().resolveActivity(assist, 0).activityInfo;
        assertEquals(app.getPackageName() + ".MainActivityAlias_icon.none", alias.name);
        assertEquals(MainActivity.class.getName(), alias.targetActivity);
        // setup() runs create, start and resume, so everything MainActivity starts in those stages
        // is queued before the queue is read.
        Robolectric.buildActivity(MainActivity.class, assist.setComponent(new ComponentName(app, alias.name))).setup();
        // Each call removes one intent from the queue, so repeated assist calls in one test see
        // only their own run's start.
        return shadowOf(app).getNextStartedActivity();
    }

    private String tag(int id) {
        return app.getString(id);
    }

    @Test
    public void chosenAppStarts() {
        // An exported activity of another package is registered so that the package manager knows
        // it; its intent URI becomes the stored target.
        ActivityInfo info = new ActivityInfo();
        info.packageName = "org.example.notes";
        info.name = "org.example.notes.Main";
        info.exported = true;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        Intent launch = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(info.packageName, info.name));
        choose(launch.toUri(0));
        assertEquals(info.name, assist().getComponent().getClassName());
    }

    @Test
    public void ownNonExportedActivityIsNotStarted() {
        // Targets a non-exported activity of the app itself; the expected null shows that such a
        // stored target starts nothing.
        choose(new Intent().setComponent(new ComponentName(app, LaunchBoxActivity.class)).toUri(0));
        assertNull(assist());
    }

    @Test
    public void specialActionsStartTheirIntents() {
        // Each choose overwrites packagetolaunch, and each assist call pops only its own start, so
        // the special actions are checked one after another.
        choose(tag(R.string.specials_home));
        assertTrue(assist().hasCategory(Intent.CATEGORY_HOME));
        choose(tag(R.string.specials_quicksearch));
        assertEquals(Intent.ACTION_WEB_SEARCH, assist().getAction());
        choose(tag(R.string.specials_voice));
        assertEquals(RecognizerIntent.ACTION_WEB_SEARCH, assist().getAction());
        choose(tag(R.string.specials_longsearch));
        assertEquals("android.intent.action.SEARCH_LONG_PRESS", assist().getAction());
        choose(tag(R.string.specials_camcorder));
        assertEquals(MediaStore.INTENT_ACTION_VIDEO_CAMERA, assist().getAction());
        choose(tag(R.string.specials_nothing));
        assertNull(assist());
        // The shortcuts special starts nothing from here and leaves the "nothing error." toast.
        choose(tag(R.string.specials_shortcuts));
        assertNull(assist());
        assertEquals("nothing error.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recentAppsRunThroughTheAccessibilityService() {
        // While the accessibility service is not enabled, recent apps opens the accessibility
        // settings with an instruction toast.
        choose(tag(R.string.specials_recentapps));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, assist().getAction());
        assertEquals(app.getString(R.string.accessibility_instructions), ShadowToast.getTextOfLatestToast());

        // The service runs and is listed after another entry in the colon-separated enabled list.
        // The lookup therefore has to find it inside the list, not only as the sole entry. Then no
        // activity starts and the service performs GLOBAL_ACTION_RECENTS.
        MyAccessibilityService service = Robolectric.setupService(MyAccessibilityService.class);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "org.example/.Other:" + app.getPackageName() + "/" + MyAccessibilityService.class.getName());
        assertNull(assist());
        assertEquals(AccessibilityService.GLOBAL_ACTION_RECENTS,
                (int) shadowOf(service).getGlobalActionsPerformed().get(0));
    }

    @Test
    public void nothingChosenOpensTheChooser() {
        // launchapp is set but no packagetolaunch, so the chooser opens with a toast asking for a
        // selection.
        sp.edit().putBoolean("launchapp", true).commit();
        assertEquals(ChooseActionActivity.class.getName(), assist().getComponent().getClassName());
        assertEquals(tag(R.string.you_need_to_select_an_application_to_launch), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failingUriOpensTheChooserOrRestartsAfterAnUpgrade() {
        // A string that cannot be parsed as an intent URI. With the version seeded in setUp, it
        // leads to the chooser and the launchapperror toast.
        choose("#Intent;this is not an intent");
        assertEquals(ChooseActionActivity.class.getName(), assist().getComponent().getClassName());
        assertEquals(tag(R.string.launchapperror), ShadowToast.getTextOfLatestToast());

        // With a lower stored version code, the same failing URI restarts MainActivity instead of
        // opening the chooser.
        sp.edit().putInt("LastVersionCode", 20).commit();
        assertEquals(MainActivity.class.getName(), assist().getComponent().getClassName());
    }

    @Test
    public void severalAppsOpenTheLaunchBox() {
        // With launchmultipleapps set, the launch box opens whatever packagetolaunch holds.
        choose("unused");
        sp.edit().putBoolean("launchmultipleapps", true).commit();
        assertEquals(LaunchBoxActivity.class.getName(), assist().getComponent().getClassName());
    }

    @Test
    public void shortcutModeStartsTheShortcut() {
        Intent shortcut = new Intent(Intent.ACTION_VIEW).setClassName("org.example.maps", "org.example.maps.Route");
        // Shortcut mode alone starts the stored shortcut intent; the next step shows that it
        // refuses when launchapp is also set.
        sp.edit().putBoolean("launchshortcut", true).putString("ShortcutIntent_uri", shortcut.toUri(0)).commit();
        assertEquals("org.example.maps.Route", assist().getComponent().getClassName());

        sp.edit().putBoolean("launchapp", true).commit();
        assertNull(assist());
        assertEquals("Tried to launch app and a shortcut!", ShadowToast.getTextOfLatestToast());

        // The shortcut's app is gone: a toast instead of a crash.
        sp.edit().putBoolean("launchapp", false).commit();
        // checkActivities(true) makes the shadow throw ActivityNotFoundException for intents that
        // resolve to no registered activity. org.example.maps is not registered, so the expected
        // toast shows that the failure is caught.
        shadowOf(app).checkActivities(true);
        assertNull(assist());
        assertEquals(tag(R.string.launchapperror), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyRunCountsOneLaunch() {
        // launch_count is incremented once per run even though no launch target is set here.
        assist();
        assist();
        assertEquals(2, sp.getInt("launch_count", 0));
    }

    @Test
    public void twoTapsLaunchOnlyFromTheSecondTap() {
        choose(tag(R.string.specials_home));
        // With shouldRequireSecondTap, the first run only opens TwoTapActivity and counts no
        // launch.
        sp.edit().putBoolean("shouldRequireSecondTap", true).commit();
        assertEquals(TwoTapActivity.class.getName(), assist().getComponent().getClassName());
        assertEquals(0, sp.getInt("launch_count", 0));

        TwoTapActivity outside = Robolectric.buildActivity(TwoTapActivity.class).setup().get();
        // An ACTION_UP far outside the window finishes TwoTapActivity without starting anything.
        outside.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -500, -500, 0));
        assertTrue(outside.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        TwoTapActivity twoTap = Robolectric.buildActivity(TwoTapActivity.class).setup().get();
        // The frame click emits an intent; feeding it back to MainActivity performs the stored
        // home launch.
        twoTap.findViewById(R.id.twotapframe).performClick();
        Intent second = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, second).setup();
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // A single item from the launch box needs no second tap.
        Intent single = new Intent(app, MainActivity.class).putExtra("LaunchThisSingle", true)
                .putExtra("item", new RowItem(tag(R.string.specials_quicksearch)));
        Robolectric.buildActivity(MainActivity.class, single).setup();
        assertEquals(Intent.ACTION_WEB_SEARCH, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void fingerprintStartsTheShortcutAliasPerTriggerPreference() {
        // Fingerprint launch is on and the authfail trigger is off. authok is left unset, and the
        // test expects a success to launch, so an unset authok counts as on.
        sp.edit().putBoolean("fingerLaunch_enabled", true).putBoolean("fingerLaunch_triggermode_authfail", false).commit();
        ShadowFingerprintManager fm = Shadow.extract(app.getSystemService(FingerprintManager.class));
        // Hardware and one enrolled fingerprint are set before the service starts, so that it can
        // begin listening when set up.
        fm.setIsHardwareDetected(true);
        fm.setDefaultFingerprints(1);
        MyFingerprintService service = Robolectric.setupService(MyFingerprintService.class);

        fm.authenticationFails();
        assertNull(shadowOf(app).getNextStartedActivity());

        fm.authenticationSucceeds();
        // Launches go through MainActivityShortcutAlias, whose declared target is MainActivity.
        // The checked NameNotFoundException is rethrown as an AssertionError.
        ComponentName alias = shadowOf(app).getNextStartedActivity().getComponent();
        assertEquals(app.getPackageName() + ".MainActivityShortcutAlias", alias.getClassName());
        try {
            assertEquals(MainActivity.class.getName(), app.getPackageManager().getActivityInfo(alias, 0).targetActivity);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }

        // Swapping the triggers makes a failed attempt launch and a successful one start nothing.
        sp.edit().putBoolean("fingerLaunch_triggermode_authfail", true)
                .putBoolean("fingerLaunch_triggermode_authok", false).commit();
        fm.authenticationFails();
        assertEquals(alias, shadowOf(app).getNextStartedActivity().getComponent());
        fm.authenticationSucceeds();
        assertNull(shadowOf(app).getNextStartedActivity());

        // authhelp is unset and launches; once set to false, the same help message starts nothing.
        service.onAuthHelp("move a little");
        assertEquals(alias, shadowOf(app).getNextStartedActivity().getComponent());
        sp.edit().putBoolean("fingerLaunch_triggermode_authhelp", false).commit();
        service.onAuthHelp("move a little");
        assertNull(shadowOf(app).getNextStartedActivity());

        // Switched off, the service stops listening: a touch of the sensor launches nothing.
        service.stopService();
        // The shadow throws IllegalStateException when no authentication request is pending, so
        // this proves that listening was cancelled.
        assertThrows(IllegalStateException.class, fm::authenticationSucceeds);

        // Started with the preference off, no accessibility event starts listening either.
        sp.edit().putBoolean("fingerLaunch_enabled", false).commit();
        Robolectric.setupService(MyFingerprintService.class).onAccessibilityEvent(AccessibilityEvent.obtain());
        // Idling three seconds runs any delayed main-looper work, so a deferred start of listening
        // would already have happened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertThrows(IllegalStateException.class, fm::authenticationSucceeds);
    }
}
