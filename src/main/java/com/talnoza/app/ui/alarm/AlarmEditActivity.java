/*
 * Lets the user name a new alarm and sends it to the server. The alarm comes as JSON in the "DATA"
 * extra, as built by the alarm settings screen, and onInitData reads its category. On submit, the
 * entered text becomes both the name and the group, and NetClient.addUserAlarm is called. The
 * DefaultHandler set up in onInitListener closes the screen when ADD_USER_ALARM_SUCCESS arrives.
 */
package com.talnoza.app.ui.alarm;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.talnoza.app.R;
import com.talnoza.app.bean.Alarm;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;

public class AlarmEditActivity extends BaseActivity {

	private EditText et_content;
	private Button btn_submit;
	private Alarm alarm;

	@Override
	public View onInitView(Bundle savedInstanceState) {
		if (getIntent().hasExtra("DATA")) {

			alarm = AppUtils.fromJson(getIntent().getStringExtra("DATA"), new TypeToken<Alarm>() {
			}.getType());

		}
		setContentView(R.layout.activity_alarm_edit);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		return null;
	}

	@Override
	public void onInitListener(View view) {
		handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {

			@Override
			public boolean handle(Message msg) {
				switch (msg.what) {
				case ADD_USER_ALARM_SUCCESS: // alarm saved
					AlarmEditActivity.this.finish();
					break;

				default:
					break;
				}
				return true;
			}
		});
	}

	@Override
	public void onInitData(View view) {
		// The daily title is set first, so a category matching no case still gets a title.
		headerHolder.getTv_title().setText(getString(R.string.header_title_alarm_setting_daily));
		switch (alarm.getCategory()) {
		case Alarm.CATEGORY_DAILY: // daily
			headerHolder.getTv_title().setText(getString(R.string.header_title_alarm_setting_daily));
			break;
		case Alarm.CATEGORY_PERIOD: // period
			headerHolder.getTv_title().setText(getString(R.string.header_title_alarm_setting_period));
			break;
		case Alarm.CATEGORY_MANUAL: // manual
			headerHolder.getTv_title().setText(getString(R.string.header_title_alarm_setting_manual));
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_submit:
			// TextUtils.isEmpty rejects only empty text, so whitespace-only input is accepted and
			// saved.
			if (TextUtils.isEmpty(et_content.getText().toString())) {
				AppUtils.toast(getString(R.string.text_alarm_content));
				break;
			}
			alarm.setName(et_content.getText().toString());
			// The group gets the same text because the content screen uses the alarm's group both
			// as its title and to choose its layout.
			alarm.setGroup(et_content.getText().toString());
			NetClient.addUserAlarm(this, alarm);
			break;

		default:
			break;
		}
		// Every click, submit included, is then passed on to BaseActivity.
		super.onClick(view);
	}

}
