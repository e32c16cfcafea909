/*
 * Shows a full-screen splash with the action bar hidden, then after two seconds opens HomeActivity
 * and finishes itself so that Back from Home does not return here.
 */
package com.lanvania.nhactrutinh.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;

import com.lanvania.nhactrutinh.R;

public class SplashActivity extends BaseActivity {
	private ActionBar actionBar;

	@SuppressLint("HandlerLeak")
	private void openHomeDelayed() {
		// The Handler binds to the main thread's looper because onCreate builds it; the delayed
		// empty message carries no data and only triggers the switch.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Back during the delay has already finished the splash, so Home is not opened.
				if (isFinishing())
					return;
				startActivity(new Intent(SplashActivity.this,
						HomeActivity.class));
				finish();
			}
		}.sendEmptyMessageDelayed(0, 2000L);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionBar = getSupportActionBar();
		actionBar.hide();
		setContentView(R.layout.activity_splash);
		openHomeDelayed();
	}
}
