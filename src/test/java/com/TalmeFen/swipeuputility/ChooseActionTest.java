package com.TalmeFen.swipeuputility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.support.v4.app.NavUtils;
import android.support.v4.widget.SwipeRefreshLayout;

import com.TalmeFen.swipeuputility.LaunchBox.BoxDBAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/** The action chooser and its single and multi modes. */
@RunWith(RobolectricTestRunner.class)
public class ChooseActionTest {
    private Application app;
    private SharedPreferences sp;
    private ChooseActionActivity chooser;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sp = PreferenceManager.getDefaultSharedPreferences(app);
        sp.edit().putInt("LastVersionCode", 31).commit();
        install("org.example.zeta", "Zeta", Intent.CATEGORY_LAUNCHER, null);
        install("org.example.alpha", "Alpha", Intent.CATEGORY_LAUNCHER, null);
    }

    private ComponentName install(String pkg, String label, String category, Bundle meta) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.nonLocalizedLabel = label;
        activity.exported = true;
        activity.metaData = meta;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        ComponentName component = new ComponentName(pkg, activity.name);
        IntentFilter filter = new IntentFilter(category == null ? Intent.ACTION_CREATE_SHORTCUT : Intent.ACTION_MAIN);
        filter.addCategory(category == null ? Intent.CATEGORY_DEFAULT : category);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return component;
    }

    /** Lists an app for the intent whose label is styled text, not a plain string. */
    private void installStyled(Intent intent, String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        SpannableString styled = new SpannableString(label);
        styled.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), 0);
        info.nonLocalizedLabel = styled;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** Opens the chooser as settings does and waits for its list to load. */
    private List<String> open() {
        chooser = Robolectric.buildActivity(ChooseActionActivity.class).setup().get();
        return titles();
    }

    // The app loads on its own threads, so waits take real time; SystemClock.sleep only moves Robolectric's clock.
    private List<String> titles() {
        ListAdapter adapter = null;
        for (int i = 0; i < 500 && adapter == null; i++) {
            LockSupport.parkNanos(10_000_000L);
            shadowOf(Looper.getMainLooper()).idle();
            adapter = chooser.chooseactionfragment.getListAdapter();
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((RowItem) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    private void click(String title) {
        ListView list = chooser.chooseactionfragment.getListView();
        int position = titles().indexOf(title);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private int launchBoxRows(int atLeast) {
        BoxDBAdapter db = new BoxDBAdapter(app).open();
        int count = 0;
        for (int i = 0; i < 500 && count < atLeast; i++) {
            LockSupport.parkNanos(10_000_000L);
            count = db.getAllRows().getCount();
        }
        db.close();
        return count;
    }

    private Intent shortcutResult(String name) {
        return new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW).setClassName("org.example.maps", "org.example.maps.Route"));
    }

    /** Hands a picker's result back to the fragment that asked for it. */
    private void answer(ShadowActivity.IntentForResult asked, int resultCode, Intent result) {
        shadowOf(chooser).receiveResult(asked.intent, resultCode, result);
    }

    @Test
    public void listHoldsActionsThenAppsByName() {
        installStyled(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "org.example.mid", "Mid");
        List<String> titles = open();
        String[] specials = {app.getString(R.string.special_nothing_title), app.getString(R.string.special_home_title),
                app.getString(R.string.special_quicksearch_title), app.getString(R.string.special_voicesearch_title),
                app.getString(R.string.special_recentapps_title), app.getString(R.string.special_longsearch_title),
                app.getString(R.string.special_camcorder_title), app.getString(R.string.special_shortcuts_title)};
        for (int i = 0; i < specials.length; i++) {
            assertEquals(specials[i], titles.get(i));
        }
        assertEquals(app.getString(R.string.specialAction_expandnotif_Title) + app.getString(R.string.specialActionTitle_proonlyfeature),
                titles.get(specials.length));
        assertTrue(titles.indexOf("Alpha") > specials.length + 11);
        assertTrue(titles.indexOf("Alpha") < titles.indexOf("Mid"));
        assertTrue(titles.indexOf("Mid") < titles.indexOf("Zeta"));
    }

    @Test
    public void taskerPlaceholdersAndMaxVersionFollowWhatIsInstalled() {
        Bundle old = new Bundle();
        old.putInt("com.TalmeFen.com.swipeuputility.specialMaxVersion", 19);
        install("org.example.oldaction", "Old action", Intent.CATEGORY_LAUNCHER, old);
        install(app.getString(R.string.taskerpackagename), "Tasker", Intent.CATEGORY_LAUNCHER, null);
        install(app.getString(R.string.packagenameofdonateversion), "Donate", Intent.CATEGORY_INFO, null);
        List<String> titles = open();
        assertEquals(app.getString(R.string.special_tasker_title), titles.get(7));
        assertEquals(app.getString(R.string.special_shortcuts_title), titles.get(8));
        assertFalse(titles.get(9).endsWith(app.getString(R.string.specialActionTitle_proonlyfeature)));
        int oldRow = titles.indexOf("Old action");
        RowItem row = (RowItem) chooser.chooseactionfragment.getListAdapter().getItem(oldRow);
        assertFalse(chooser.chooseactionfragment.getListAdapter().isEnabled(oldRow));
        assertEquals(app.getString(R.string.specialAction_general_incompatible), row.getSummary());
    }

    @Test
    public void singleModeSavesTheChoiceAndReturnsToSettings() {
        open();
        click("Zeta");
        assertEquals("Zeta", sp.getString("packagetolaunch_name", null));
        assertTrue(sp.getString("packagetolaunch", "").contains("org.example.zeta/.Main"));
        assertTrue(sp.getBoolean("launchapp", false));
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), back.getComponent().getClassName());
        sp.edit().putBoolean("swipeupisnotdefault_donotremind", true).commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, back).setup().get();
        assertEquals("Zeta", settings.findPreference("whichapp").getSummary());
    }

    @Test
    public void multiModeByFabOrLongPressAddsRowsToTheLaunchBox() {
        open();
        chooser.findViewById(R.id.fab).performLongClick();
        assertEquals(app.getString(R.string.chooseactionactivity_fab_longpress_single), ShadowToast.getTextOfLatestToast());
        chooser.findViewById(R.id.fab).performClick();
        assertTrue(sp.getBoolean("launchmultipleapps", false));
        chooser.findViewById(R.id.fab).performClick();
        assertFalse(sp.getBoolean("launchmultipleapps", true));

        ListView list = chooser.chooseactionfragment.getListView();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        assertTrue(sp.getBoolean("launchmultipleapps", false));
        click("Alpha");
        assertEquals(1, launchBoxRows(1));
        assertEquals(1, ((android.widget.GridView) chooser.findViewById(R.id.dialog_gridview)).getAdapter().getCount());
    }

    /** A finger on the window: down at (x, fromY), moves in steps, up at (x, toY). */
    private void touch(float x, float fromY, float toY) {
        View window = chooser.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, toY, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void multiModeDragsUpUntilTheLastRowCanBeTappedIntoTheLaunchBox() {
        List<String> titles = open();
        chooser.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = chooser.chooseactionfragment.getListView();
        int height = chooser.getWindow().getDecorView().getHeight();
        for (int i = 0; i < 40 && list.getLastVisiblePosition() < titles.size() - 1; i++) {
            touch(50, height - 20, height / 2f);
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        int[] at = new int[2];
        last.getLocationInWindow(at);
        assertTrue(at[1] + last.getHeight() <= height);
        touch(50, at[1] + last.getHeight() / 2f, at[1] + last.getHeight() / 2f);
        assertEquals(1, launchBoxRows(1));
        assertEquals("Zeta", new BoxDBAdapter(app).open().getAllRows().getString(BoxDBAdapter.COL_USERTITLE));
        assertTrue(chooser.appBarLayout.getTop() < 0);
        for (int i = 0; i < 40 && chooser.appBarLayout.getTop() < 0; i++) {
            touch(50, height / 2f, height - 20);
        }
        assertEquals(0, chooser.appBarLayout.getTop());
    }

    @Test
    public void shortcutsComeBackFromShortcutChooserInBothModes() {
        ComponentName provider = install("org.example.maps", "Maps route", null, null);
        installStyled(new Intent(Intent.ACTION_CREATE_SHORTCUT), "org.example.notes", "Note");
        open();
        click(app.getString(R.string.special_shortcuts_title));
        ShadowActivity.IntentForResult asked = shadowOf(chooser).getNextStartedActivityForResult();
        ActivityController<ShortcutChooser> controller = Robolectric.buildActivity(ShortcutChooser.class, asked.intent).create();
        ShortcutChooser shortcuts = controller.get();
        // A focus change while the providers still load builds no rows from half-filled lists.
        shortcuts.onWindowFocusChanged(true);
        controller.start().resume().visible();
        for (int i = 0; i < 500 && !shortcuts.loaded; i++) {
            LockSupport.parkNanos(10_000_000L);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shortcuts.onWindowFocusChanged(true);
        assertEquals(2, shortcuts.lv.getAdapter().getCount());
        shortcuts.lv.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult toProvider = shadowOf(shortcuts).getNextStartedActivityForResult();
        assertEquals(provider, toProvider.intent.getComponent());

        shadowOf(shortcuts).receiveResult(toProvider.intent, Activity.RESULT_CANCELED, null);
        assertEquals(app.getString(R.string.shortcutchooser_error_usercancel), ShadowToast.getTextOfLatestToast());
        shadowOf(shortcuts).receiveResult(toProvider.intent, Activity.RESULT_OK, shortcutResult("Route home"));
        assertTrue(shortcuts.isFinishing());
        answer(asked, shadowOf(shortcuts).getResultCode(), shadowOf(shortcuts).getResultIntent());
        assertEquals("Shortcut: Route home", sp.getString("packagetolaunch_name", null));
        assertTrue(sp.getString("packagetolaunch", "").contains("org.example.maps/.Route"));

        chooser.saveAndSetMulti(true);
        click(app.getString(R.string.special_shortcuts_title));
        answer(shadowOf(chooser).getNextStartedActivityForResult(), Activity.RESULT_OK, shortcutResult("Route to work"));
        assertEquals(1, launchBoxRows(1));
    }

    @Test
    public void taskerPickerResultIsSavedOrAdded() {
        install(app.getString(R.string.taskerpackagename), "Tasker", Intent.CATEGORY_LAUNCHER, null);
        open();
        click(app.getString(R.string.special_tasker_title));
        ShadowActivity.IntentForResult asked = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, asked.intent.getAction());
        assertEquals(app.getString(R.string.taskerpackagename), asked.intent.getPackage());
        answer(asked, Activity.RESULT_OK, shortcutResult("Night mode"));
        assertEquals("Tasker: Night mode", sp.getString("packagetolaunch_name", null));

        chooser.saveAndSetMulti(true);
        click(app.getString(R.string.special_tasker_title));
        asked = shadowOf(chooser).getNextStartedActivityForResult();
        Intent noIcon = shortcutResult("Day mode").putExtra(Intent.EXTRA_SHORTCUT_ICON, (Bitmap) null)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(app, R.drawable.special_tasker));
        answer(asked, Activity.RESULT_OK, noIcon);
        assertEquals(1, launchBoxRows(1));

        // A shortcut with no icon at all gets the generic one.
        click(app.getString(R.string.special_tasker_title));
        answer(shadowOf(chooser).getNextStartedActivityForResult(), Activity.RESULT_OK,
                shortcutResult("Away").putExtra(Intent.EXTRA_SHORTCUT_ICON, (Bitmap) null));
        assertEquals(2, launchBoxRows(2));
    }

    @Test
    public void proOnlyPlaceholderAsksForTheDonateVersion() {
        List<String> titles = open();
        click(titles.get(8));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.pleasedonate), shadowOf(prompt).getMessage());
        assertFalse(sp.getBoolean("launchapp", false));
    }

    @Test
    public void pullToRefreshReloadsTheList() {
        open();
        install("org.example.newapp", "New app", Intent.CATEGORY_LAUNCHER, null);
        SwipeRefreshLayout layout = chooser.chooseactionfragment.getSwipeRefreshLayout();
        int[] at = new int[2];
        layout.getLocationInWindow(at);
        int barTop = chooser.appBarLayout.getTop();
        // Single mode: a 300 px pull from the list's top refreshes and leaves the app bar closed.
        touch(50, at[1] + 10, at[1] + 310);
        assertEquals(barTop, chooser.appBarLayout.getTop());
        assertTrue(layout.isRefreshing());
        // The layout calls its listener when the spinner's animation ends; no frames are drawn here.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        List<String> titles = titles();
        for (int i = 0; i < 500 && !titles.contains("New app"); i++) {
            titles = titles();
        }
        assertTrue(titles.contains("New app"));
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void upGoesBackToSettings() {
        open();
        assertEquals(SettingsActivity.class.getName(), NavUtils.getParentActivityIntent(chooser).getComponent().getClassName());
        assertTrue(chooser.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
    }
}
