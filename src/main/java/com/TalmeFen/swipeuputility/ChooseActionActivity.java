/*
 * Screen for picking what the swipe launches, in either single or multi mode. onCreate reads the
 * saved mode, places a LaunchBoxFrag and a ChooseActionFrag in their containers, and wires the
 * floating button that flips the mode. saveAndSetMulti keeps the isMulti field, the
 * "launchmultipleapps" preference and the UI (fragment mode, app bar, button icon) in step, with
 * displayMulti applying the UI part. Other code adds picks through addItemToLaunchBox and closes
 * the screen back to SettingsActivity with finishCustom.
 */
package com.TalmeFen.swipeuputility;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.TalmeFen.swipeuputility.LaunchBox.LaunchBoxFrag;

public class ChooseActionActivity extends AppCompatActivity {

    /**
     * Held so that displayMulti can switch the list's mode and addItemToLaunchBox can reach the
     * launch box after the transactions that show them.
     */
    ChooseActionFrag chooseactionfragment;
    LaunchBoxFrag launchboxfragment;
    FloatingActionButton multifab;
    AppBarLayout appBarLayout;
    /**
     * Mirrors the "launchmultipleapps" preference; only saveAndSetMulti changes it after onCreate,
     * so the click toggle and the long-press hint read the current mode.
     */
    boolean isMulti=false;
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooseaction);

        sp= PreferenceManager.getDefaultSharedPreferences(this);
        isMulti=sp.getBoolean("launchmultipleapps",false);

        FragmentManager fragmentManager=getSupportFragmentManager();
        launchboxfragment = new LaunchBoxFrag();

        Bundle args=new Bundle();
        // Asks the launch box to start with its card expanded on this screen.
        args.putBoolean("expandcard",true);
        launchboxfragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.launchboxact_fragcontainer,launchboxfragment).commit();

        // Must be created before displayMulti runs at the end of onCreate, since displayMulti
        // calls setMultiMode on this field and would hit a null reference otherwise.
        chooseactionfragment = new ChooseActionFrag();
        fragmentManager.beginTransaction().replace(R.id.chooseaction_fragcontainer,chooseactionfragment).commit();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout)
                findViewById(R.id.collapsingtoolbarlayout);
        // Turns off the collapsing layout's own title so only the toolbar title from the line
        // above is shown.
        collapsingToolbarLayout.setTitleEnabled(false);

        appBarLayout=(AppBarLayout)findViewById(R.id.appbarlayout);

        multifab=(FloatingActionButton)findViewById(R.id.fab);
        multifab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the mode and stores it; for example, single (false) becomes true, is
                // saved, and the app bar expands.
                saveAndSetMulti(!isMulti);
            }
        });
        multifab.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Tells the user which mode is active now, not which one a tap would switch to.
                if(isMulti) {
                    Toast.makeText(ChooseActionActivity.this, R.string.chooseactionactivity_fab_longpress_multi, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ChooseActionActivity.this, R.string.chooseactionactivity_fab_longpress_single, Toast.LENGTH_SHORT).show();
                }
                // Returning true consumes the long press, so the click listener does not also
                // toggle the mode.
                return true;
            }
        });

        // Applies the saved mode to the freshly created views without writing the preference
        // again.
        displayMulti(isMulti);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The app bar's behavior is only fetched once the bar has been laid out. The callback
        // blocks dragging the bar by touch, so only setExpanded in displayMulti opens or closes
        // it, and in multi mode a scroll of the list moves it too.
        if (ViewCompat.isLaidOut(appBarLayout)) {
            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) layoutParams.getBehavior();
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                    return false;
                }
            });
        }
    }

    /**
     * Returns true only if the launch box accepted the item; any exception from the fragment is
     * swallowed and reported as false.
     */
    public boolean addItemToLaunchBox(RowItem itemToAdd){
        boolean added=false;
        try {
            launchboxfragment.addLaunchBoxItem(itemToAdd);
            added=true;
        } catch (Exception e) {
        }
        return added;
    }

    /**
     * Multi mode expands the app bar and shows the single-mode icon on the button, i.e. the icon
     * shows the mode a tap switches to; single mode collapses the bar and shows the multi icon.
     */
    public void displayMulti(boolean b) {
        chooseactionfragment.setMultiMode(b);
        if(b) {
            appBarLayout.setExpanded(true);
            multifab.setImageResource(R.drawable.ic_chooseactionmode_single);
        } else {
            appBarLayout.setExpanded(false);
            multifab.setImageResource(R.drawable.ic_chooseactionmode_multi);
        }
    }

    /**
     * CLEAR_TOP brings back an existing SettingsActivity instead of stacking a new one above it,
     * and finish removes this screen as well.
     */
    public void finishCustom() {
        Intent i = new Intent(this,SettingsActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean response;
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // When the parent does not belong to this task, a fresh back stack ending at the
                // parent is built; otherwise the app navigates up within the current task.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                response = true;
                break;
            default:
                response = super.onOptionsItemSelected(item);
                break;
        }
        return response;
    }

    /**
     * Each overload writes one key with apply, so the write to disk happens in the background and
     * the method returns at once.
     */
    private void savePrefs(String key, int value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }
    private void savePrefs(String key, Boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
    private void savePrefs(String key, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * The field is set first because the toggle and long-press listeners read it; the preference
     * write keeps the mode for the next onCreate.
     */
    public void saveAndSetMulti(boolean b) {
        isMulti=b;
        savePrefs("launchmultipleapps",b);
        displayMulti(b);
    }

}
