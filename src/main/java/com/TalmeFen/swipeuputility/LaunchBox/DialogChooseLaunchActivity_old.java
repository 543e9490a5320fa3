/*
 * An Activity subclass with no members, adding nothing to Activity.
 */
package com.TalmeFen.swipeuputility.LaunchBox;

import android.app.Activity;

public class DialogChooseLaunchActivity_old extends Activity {
}
