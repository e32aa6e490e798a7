/*
 * Lists the alarm settings of one category and lets the user switch, delete and add them. The
 * category comes from the int "DATA" extra. onInitData runs on every resume and after server
 * replies, and rebuilds the list from appContext's AlarmSetting: system alarms go in one section,
 * and custom ones, with a delete link, in the other. Switch taps record on or off locally, while
 * delete goes through NetClient; the handler then updates local state, reloads alarms and cancels
 * the scheduled broadcast. Adding opens an AlarmSettingView popup, whose confirm builds a custom
 * Alarm and passes it as JSON to AlarmEditActivity.
 */
package com.talnoza.app.ui.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnoza.app.R;
import com.talnoza.app.bean.Alarm;
import com.talnoza.app.bean.AlarmSetting;
import com.talnoza.app.bean.Circulation;
import com.talnoza.app.bean.User;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.ui.pop.AlarmSettingView;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.view.SwitcherDefault;

import java.util.ArrayList;
import java.util.List;

public class AlarmSettingActivity extends BaseActivity {

	private LinearLayout ll_setting_sys;
	private LinearLayout ll_setting_self;
	private LinearLayout ll_btn_add_self_alarm;

	private TextView tv_sys_alarm_title;
	private LinearLayout ll_manual_alarm_wraper;

	private List<Alarm> alarmsSys = new ArrayList<Alarm>();
	private List<Alarm> alarmsSelf = new ArrayList<Alarm>();

	private AlarmSettingView alarmSettingView = null;

	/**
	 * Holds the last alarm built by getAlarm and is replaced on each call.
	 */
	private Alarm entity = null;

	/**
	 * Unboxed in several switches and compared with each setting's category, so it has to be set
	 * from the extra before those run.
	 */
	private Integer category;

	@Override
	public View onInitView(Bundle savedInstanceState) {
		if (getIntent().hasExtra("DATA")) {
			category = getIntent().getIntExtra("DATA", 1);
		}
		setContentView(R.layout.activity_alarm_setting_daily);
		
		ll_setting_sys = (LinearLayout) findViewById(R.id.ll_setting_sys);
		ll_setting_self = (LinearLayout) findViewById(R.id.ll_setting_self);
		ll_btn_add_self_alarm = (LinearLayout) findViewById(R.id.ll_btn_add_self_alarm);
		ll_btn_add_self_alarm.setOnClickListener(this);

		// manual alarms
		if (category.intValue() == Alarm.CATEGORY_MANUAL) {
			// The manual category hides the system section title, shows the manual wrapper and
			// relabels the add button, whose first child must be a TextView.
			tv_sys_alarm_title = (TextView) findViewById(R.id.tv_sys_alarm_title);
			tv_sys_alarm_title.setVisibility(View.GONE);
			ll_manual_alarm_wraper = (LinearLayout) findViewById(R.id.ll_manual_alarm_wraper);
			ll_manual_alarm_wraper.setVisibility(View.VISIBLE);
			TextView tv = (TextView) ll_btn_add_self_alarm.getChildAt(0);
			tv.setText(getString(R.string.btn_text_add_manual_alarm));
		}

		return null;
	}

	@Override
	protected void onResume() {
		// Rebuilding here refreshes the rows each time the screen returns, for example after
		// AlarmEditActivity finishes.
		onInitData(null);
		super.onResume();
	}

	@Override
	public void onInitListener(View view) {
		handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {

			@Override
			public boolean handle(Message msg) {
				switch (msg.what) {
				case DEL_USER_ALARM_SUCCESS: // alarm deleted
					Alarm a = (Alarm) msg.obj;
					// The local copy is updated by the setting id first, so the rebuild right
					// after no longer shows the row. The scheduled broadcast is cancelled by the
					// separate alarm id.
					appContext.getAlarmSetting().delUserAlarm(a.getId());
					onInitData(null);
					resetAlarms();
					turnOffAlarm(a.getAlarmId());
					break;

				case QUERY_USER_ALARM_SUCCESS: // alarm settings reloaded
					onInitData(null);
					resetAlarms();
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
	
	private void resetAlarms() {
		AppContext.getInstance().loadUserAlarms(this);
	}

	private View.OnClickListener switcherClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			SwitcherDefault sd = (SwitcherDefault) v;
			AlarmSetting.Setting s = (AlarmSetting.Setting) v.getTag();

			// toggle() flips the switch, and its return value decides whether the id goes to
			// setOnAlarms or setOffAlarms. No server call is made here.
			if (sd.toggle()) {
				AppContext.getInstance().getAlarmSetting().setOnAlarms(s.getAlarm().getId());
			} else {
				AppContext.getInstance().getAlarmSetting().setOffAlarms(s.getAlarm().getId());
			}

		}
	};

	private View.OnClickListener alarmDelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The Setting was attached as the tag in onInitData. The handler's
			// DEL_USER_ALARM_SUCCESS case expects the deleted Alarm in msg.obj.
			AlarmSetting.Setting s = (AlarmSetting.Setting) v.getTag();
			NetClient.delUserAlarm(AlarmSettingActivity.this, s.getAlarm());
		}
	};

	@Override
	public void onInitData(View view) {

		switch (category) {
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

		// Clearing both sections first keeps repeated rebuilds from duplicating rows.
		ll_setting_sys.removeAllViews();
		ll_setting_self.removeAllViews();

		for (AlarmSetting.Setting s : appContext.getAlarmSetting().getAlarmSettings()) {

			if (category != null) {
				// Integer.equals compares values, so settings from another category get no row.
				if (!category.equals(s.getCategory())) {
					continue;
				}
			}

			LinearLayout row = (LinearLayout) getLayoutInflater().inflate(
					R.layout.li_setting_item, null);

			Holder h = new Holder();
			h.from(row, switcherClick);
			h.setValue(s);
			LinearLayout wraper = null;
			// type 1: system alarm, type 2: user-defined alarm
			if (s.getType().equals(Alarm.TYPE_SYSTEM)) {
				wraper = ll_setting_sys;
			} else if (s.getType().equals(Alarm.TYPE_CUSTOM)) {
				wraper = ll_setting_self;
				TextView tv_del = h.del;
				h.del.setVisibility(View.VISIBLE);
				tv_del.setTag(s);
				tv_del.setOnClickListener(alarmDelClick);
			}
			wraper.addView(row);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_btn_add_self_alarm:
			// Mode passed to AlarmSettingView: 2 for daily, 3 for both period and manual, 0
			// otherwise.
			int selectType = 0;
			switch (category) {
			case Alarm.CATEGORY_DAILY:
				selectType = 2;
				break;
			case Alarm.CATEGORY_PERIOD:
				selectType = 3;
				break;
			case Alarm.CATEGORY_MANUAL:
				selectType = 3;
				break;
			default:
				break;
			}

			alarmSettingView = new AlarmSettingView(this,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.btn_confirm:

								// getAlarm reads the picked time from alarmSettingView, so it is
								// only called here, after that popup was created.
								Intent intent = new Intent(
										AlarmSettingActivity.this,
										AlarmEditActivity.class);
								intent.putExtra("DATA",
										AppUtils.toJson(getAlarm()));
								startActivity(intent);
								alarmSettingView.dismiss();
								break;
							default:
								break;
							}
						}
					}, selectType);
			alarmSettingView.show(findViewById(R.id.ll_activity_wraper));

			break;

		default:
			break;
		}
		super.onClick(view);
	}

	private Alarm getAlarm() {
		// Builds a fresh custom alarm, switched on and owned by the current app user. Daily alarms
		// repeat every one day, while period and manual alarms keep the Circulation's defaults
		// apart from the first time.
		entity = new Alarm();
		entity.setCategory(category);
		entity.setIconType(3);
		entity.setStatus(Alarm.STATUS_ON);
		entity.setType(Alarm.TYPE_CUSTOM);
		entity.setUser(new User(appContext.getAppUserId()));
		Circulation c = new Circulation();
		entity.setCirculation(c);
		if (category.intValue() == Alarm.CATEGORY_DAILY) {
			c.setCirculate(true);
			c.setPeriod((long) 1);
			c.setUnit(Circulation.UNIT_DAY);
		} else if (category.equals(Alarm.CATEGORY_PERIOD)) {

		} else if (category.intValue() == Alarm.CATEGORY_MANUAL) {

		}
		c.setFirstTime(alarmSettingView.getTime());
		return entity;
	}

	class Holder {
		TextView name;
		TextView del;
		SwitcherDefault switcher;

		public void switchOn() {

		}

		void from(View view, View.OnClickListener clickListener) {
			// Walks fixed child positions of li_setting_item: root child 0, then its child 0,
			// which holds the name at 0, the delete link at 1 and the switcher at 2. Reordering
			// that layout breaks these casts.
			LinearLayout ll0 = (LinearLayout) ((LinearLayout) view)
					.getChildAt(0);
			LinearLayout ll01 = (LinearLayout) ll0.getChildAt(0);
			name = (TextView) ll01.getChildAt(0);
			del = (TextView) ll01.getChildAt(1);
			switcher = (SwitcherDefault) ll01.getChildAt(2);
			switcher.setOnClickListener(clickListener);
		}

		void setValue(AlarmSetting.Setting setting) {
			name.setText(setting.getGroup());
			// status 2: alarm switched off
			if (setting.getAlarm().getStatus().intValue() == Alarm.STATUS_OFF) {
				switcher.setOff();
			} else {
				switcher.setOn();
			}
			// The tag lets switcherClick find the Setting of the tapped switch.
			switcher.setTag(setting);
		}

	}

	private void turnOffAlarm(Integer id) {
		AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent i = AlarmNotifyReceiver.intent(this);

		// Cancelling only works if the intent matches the one used when the alarm was scheduled:
		// action ALARM_CLOCK in this package with the alarm id as request code.
		PendingIntent sender = PendingIntent.getBroadcast(this, id, i, 0);
		// cancel removes any alarm whose PendingIntent matches and does nothing if none is
		// scheduled.
		manager.cancel(sender);
	}
	
}
