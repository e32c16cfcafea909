/*
 * Gives every subclass a slide-in-from-bottom transition when it is created and a push-right-out
 * transition when Back closes it.
 */
package com.lanvania.nhactrutinh.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.lanvania.nhactrutinh.R;

public class BaseActivity extends AppCompatActivity {

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.hold_show, R.anim.push_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.slide_bottom_in,
				R.anim.slide_bottom_out);
	}
}
