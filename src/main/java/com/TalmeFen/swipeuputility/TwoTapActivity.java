/*
 * Shows a small prompt that asks for a second tap before the swipe action runs. Tapping the frame
 * starts MainActivity with thisIsSecondTap set, which lets it launch and not prompt again.
 * Touching outside simply closes the prompt.
 */
package com.TalmeFen.swipeuputility;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class TwoTapActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_two_tap);
		setFinishOnTouchOutside(true);
		findViewById(R.id.twotapframe).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent startmain = new Intent(getApplicationContext(), MainActivity.class);
				// Without this extra, MainActivity would show this prompt again when a second tap
				// is required.
				startmain.putExtra("thisIsSecondTap", true);
				startActivity(startmain);
				finish();
			}
		});
	}
}
