package com.TalmeFen.swipeuputility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.TalmeFen.swipeuputility.LaunchBox.BoxDBAdapter;
import com.TalmeFen.swipeuputility.LaunchBox.LaunchBoxActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/** The launch box grid, its database, the upgrade and the old grid. */
@RunWith(RobolectricTestRunner.class)
public class LaunchBoxTest {
    private Application app;
    private SharedPreferences sp;
    private LaunchBoxActivity box;
    private GridView grid;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sp = PreferenceManager.getDefaultSharedPreferences(app);
        sp.edit().putInt("LastVersionCode", 31).putBoolean("launchapp", true).putBoolean("launchmultipleapps", true).commit();
    }

    private void save(String... tags) {
        BoxDBAdapter db = new BoxDBAdapter(app).open();
        for (int i = 0; i < tags.length; i++) {
            Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            icon.eraseColor(Color.rgb(40 * i, 90, 200));
            db.insertRow(app.getString(tagId(tags[i])), icon, tags[i], i);
        }
        db.close();
    }

    private int tagId(String name) {
        return app.getResources().getIdentifier("specials_" + name, "string", app.getPackageName());
    }

    /** Opens the launch box as MainActivity does for several apps. */
    private List<String> open() {
        box = Robolectric.buildActivity(LaunchBoxActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        grid = box.findViewById(R.id.dialog_gridview);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            titles.add(((RowItem) grid.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    // The app loads on its own threads, so waits take real time; SystemClock.sleep only moves Robolectric's clock.
    /** The titles in the database, in row order, once the app's writing threads have ended. */
    private List<String> stored() {
        for (int i = 0; i < 500 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("Thread-") && t.isAlive()); i++) {
            LockSupport.parkNanos(10_000_000L);
        }
        List<String> titles = new ArrayList<>();
        BoxDBAdapter db = new BoxDBAdapter(app).open();
        for (Cursor c = db.getAllRows(); !c.isAfterLast(); c.moveToNext()) {
            titles.add(c.getString(BoxDBAdapter.COL_USERTITLE));
        }
        db.close();
        return titles;
    }

    private void touch(int action, Rect at) {
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, at.centerX(), at.centerY(), 0));
    }

    private Rect cell(int position) {
        View v = grid.getChildAt(position);
        return new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
    }

    /** Long-presses the cell at from, then drags it to the given rect and lifts the finger. */
    private void drag(int from, Rect to) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(from), from, from);
        shadowOf(Looper.getMainLooper()).idle();
        touch(MotionEvent.ACTION_DOWN, cell(from));
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
    }

    @Test
    public void savedItemsShowWithIconsAndLabels() {
        open();
        assertEquals(View.VISIBLE, box.findViewById(R.id.text_noitems).getVisibility());

        save("home", "voice");
        assertEquals(List.of("home", "voice"), open());
        assertEquals(View.GONE, box.findViewById(R.id.text_noitems).getVisibility());
        View first = grid.getChildAt(0);
        assertEquals(View.VISIBLE, first.findViewById(R.id.item_title).getVisibility());
        assertNotNull(((ImageView) first.findViewById(R.id.item_img)).getDrawable());

        sp.edit().putBoolean("cadappearance_showlabels", false).commit();
        open();
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.item_title).getVisibility());

        // An item handed in with the start shows after the saved ones and is stored too.
        Intent drop = new Intent(app, LaunchBoxActivity.class).putExtra("launchedfromCAA", true).putExtra("itemtodrop",
                new RowItem(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "camcorder", app.getString(tagId("camcorder"))));
        box = Robolectric.buildActivity(LaunchBoxActivity.class, drop).setup().get();
        assertEquals(3, ((GridView) box.findViewById(R.id.dialog_gridview)).getAdapter().getCount());
        assertEquals(List.of("home", "voice", "camcorder"), stored());
    }

    @Test
    public void clickLaunchesTheItemThroughMainActivity() {
        save("home", "quicksearch");
        open();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(box.isFinishing());
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        assertEquals(Intent.ACTION_WEB_SEARCH, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void dragReordersAndTheOrderIsKept() {
        save("home", "voice", "camcorder");
        open();
        drag(0, cell(2));
        assertEquals(List.of("voice", "camcorder", "home"), stored());
        assertEquals(List.of("voice", "camcorder", "home"), open());
    }

    @Test
    public void dropOnTheTrashCanDeletesOnlyThere() {
        save("home", "voice", "camcorder");
        open();
        drag(1, cell(1));
        assertEquals(List.of("home", "voice", "camcorder"), stored());

        View trash = box.findViewById(R.id.launchbox_delete);
        Rect trashRect = new Rect();
        trash.getHitRect(trashRect);
        drag(1, trashRect);
        assertEquals(View.GONE, trash.getVisibility());
        assertEquals(List.of("home", "camcorder"), stored());
        assertEquals(List.of("home", "camcorder"), open());
    }

    @Test
    public void oldListMovesIntoTheDatabaseOnce() {
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        sp.edit().putInt("LastVersionCode", 20).putInt("pkgstolaunch_size", 3)
                .putString("pkgstolaunch_0", app.getString(R.string.specials_home))
                .putString("pkgstolaunch_1", new Intent().setComponent(notes).toUri(0))
                .putString("pkgstolaunch_2", "#Intent;component=org.example.gone/.Main;end").commit();
        List<String> titles = open();
        assertEquals(3, titles.size());
        assertEquals(app.getString(R.string.special_home_title), titles.get(0));
        assertEquals("App", titles.get(2));
        assertEquals(31, sp.getInt("LastVersionCode", 0));
        // The item whose icon can't be loaded shows, but the database refuses a row without icon.
        assertEquals(2, stored().size());
        assertEquals(2, open().size());
    }

    @Test
    public void oldPackageNameBecomesALaunchUri() {
        ComponentName notes = new ComponentName("org.example.notes", "org.example.notes.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        try {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, launcher);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        sp.edit().putInt("LastVersionCode", 9).putBoolean("launchmultipleapps", false)
                .putString("packagetolaunch", "org.example.notes").commit();
        shadowOf(app).checkActivities(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(sp.getString("packagetolaunch", "").startsWith("#Intent;"));
        Robolectric.buildActivity(MainActivity.class, again).setup();
        assertEquals(notes, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void oldGridShowsTheOldListAndLaunchesThroughMainActivity() {
        sp.edit().putInt("pkgstolaunch_size", 2).putString("pkgstolaunch_0", app.getString(R.string.specials_voice))
                .putString("pkgstolaunch_1", "#Intent;component=org.example.gone/.Main;end").commit();
        DialogChooseLaunchActivity old = Robolectric.buildActivity(DialogChooseLaunchActivity.class).setup().get();
        GridView oldGrid = old.findViewById(R.id.dialog_gridview);
        assertEquals(2, oldGrid.getAdapter().getCount());
        assertNotNull(oldGrid.getAdapter().getItem(0));
        assertNull(oldGrid.getAdapter().getItem(1));

        oldGrid.getOnItemLongClickListener().onItemLongClick(oldGrid, null, 0, 0);
        assertEquals(app.getString(R.string.special_voicesearch_title), ShadowToast.getTextOfLatestToast());
        oldGrid.performItemClick(null, 0, 0);
        Intent launch = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        assertEquals(android.speech.RecognizerIntent.ACTION_WEB_SEARCH, shadowOf(app).getNextStartedActivity().getAction());
    }
}
