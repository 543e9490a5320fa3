/*
 * Shows a LaunchBoxFrag inside a dialog-style window: it places a new fragment in the layout's
 * container, makes the window full width and as tall as its content, and closes when the user
 * touches outside it.
 */
package com.TalmeFen.swipeuputility.LaunchBox;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.TalmeFen.swipeuputility.R;


public class LaunchBoxActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_choose_launch);
        FragmentManager fragmentManager = getSupportFragmentManager();
        LaunchBoxFrag frag = new LaunchBoxFrag();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // replace, not add, clears anything already in the container, so only one LaunchBoxFrag is
        // shown there.
        ft.replace(R.id.launchboxact_fragcontainer, frag);
        ft.commit();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setFinishOnTouchOutside(true);
    }


}
