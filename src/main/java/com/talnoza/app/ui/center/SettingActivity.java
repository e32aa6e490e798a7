/*
 * Settings screen with an about row, a logout button and a push-notification switcher. The about
 * row and the logout button use this activity as their click listener, and onClick dispatches them
 * by view id. The switcher has its own listener, which only calls toggle().
 */
package com.talnoza.app.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talnoza.app.R;
import com.talnoza.app.ui.AboutUsActivity;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.view.SwitcherDefault;

public class SettingActivity extends BaseActivity {

	private LinearLayout ll_btn_about_us;

	private Button btn_logout;

	private SwitcherDefault swhPushNotification;


	@Override
	public View onInitView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_setting);
		ll_btn_about_us = (LinearLayout) findViewById(R.id.ll_btn_about_us);
		ll_btn_about_us.setOnClickListener(this);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);
		swhPushNotification = (SwitcherDefault) findViewById(R.id.img_switcher);
		swhPushNotification.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				swhPushNotification.toggle();
			}});
		return null;
	}

	@Override
	public void onInitListener(View view) {

	}

	@Override
	public void onInitData(View view) {
		headerHolder.getTv_title().setText("设置");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_btn_about_us:
			Intent intent = new Intent(this,AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_logout:
			// Logs out first, then starts this package's launch intent with
			// FLAG_ACTIVITY_CLEAR_TASK and finishes this screen, so the entry screen starts after
			// logout.
			appContext.logout();
			Intent i = getPackageManager().getLaunchIntentForPackage(getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(i);
			finish();
			break;
		}
		// Runs after the switch for every click, including ids not handled here.
		super.onClick(view);
	}

}
