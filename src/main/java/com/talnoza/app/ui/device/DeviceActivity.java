/*
 * Shows one day's health readings (blood pressure, blood oxygen, blood sugar, fetal heart rate,
 * ear temperature, weight and belly size) and lets the user enter new ones only when that day is
 * today. The day comes from an optional DATA extra of epoch milliseconds. Holder binds seven
 * tappable panels, each a third of the usable screen width, and devClick opens a lazily built
 * popup whose confirm listener sends the entered value through NetClient. On the DefaultHandler, a
 * save success closes any open popup and re-queries the day, and a query success redraws all seven
 * fields.
 */
package com.talnoza.app.ui.device;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talnoza.app.R;
import com.talnoza.app.bean.EquipmentDetectResult;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.ui.pop.BellySizeInputView;
import com.talnoza.app.ui.pop.BloodPressureInputView;
import com.talnoza.app.ui.pop.BloodSugarInputView;
import com.talnoza.app.ui.pop.EarTemperatureInputView;
import com.talnoza.app.ui.pop.FetusHeartRateInputView;
import com.talnoza.app.ui.pop.OxygenInputView;
import com.talnoza.app.ui.pop.WeightInputView;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.util.DefaultHandler.DefaultMessageHandler;

import java.util.Calendar;
import java.util.Date;

public class DeviceActivity extends BaseActivity {
	/**
	 * Binds the panels and the add button; its from method needs dev_width to be set already.
	 */
	private Holder holder = new Holder();
	private TextView tv_blood_pressure;
	private TextView tv_blood_oxygen;
	private TextView tv_blood_sugar;
	private TextView tv_fetus_heart_rate;
	private TextView tv_ear_temperature;
	private TextView tv_weight;
	private TextView tv_belly_size;
	private PopupWindow bloodPressureInput;
	private PopupWindow bloodOxygenInput;
	private PopupWindow bloodSugarInput;
	private PopupWindow fetusHeartRateInput;
	private PopupWindow earTemperatureInputView;
	private PopupWindow weightInput;
	private PopupWindow bellySizeInput;
	/**
	 * Pixel width given to each panel; onInitView computes it before calling Holder.from, which
	 * reads it, so that order must stay.
	 */
	private int dev_width = 0;
	/**
	 * The day whose readings are shown and queried. It defaults to the moment the activity is
	 * created and is replaced by the DATA extra when one is present.
	 */
	private Date onDate = new Date();
	/**
	 * Cleared when onDate is not today; devClick checks it before opening any popup.
	 */
	private boolean editable = true;

	@Override
	public View onInitView(Bundle savedInstanceState) {
		this.setContentView(R.layout.activity_device);
		// The extra must be a decimal epoch-millisecond string; Long.parseLong throws
		// NumberFormatException on anything else, including null.
		if (this.getIntent().hasExtra("DATA")) {
			String t = getIntent().getStringExtra("DATA");
			onDate = new Date(Long.parseLong(t));
		}
		
		// Only data of the current day may be edited
		Calendar c = Calendar.getInstance();
		c.setTime(onDate);
		Calendar now = Calendar.getInstance();
		// Both day of year and year must match. The same calendar day one year earlier has an
		// equal DAY_OF_YEAR but a different YEAR, so it is read-only.
		if (c.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)
				|| c.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			editable = false;
		}
		// Removes a 40 dp margin and splits the rest in three: a 1080 px wide display with dp1 of
		// 3 gives (1080 - 120) / 3 = 320 px per panel.
		dev_width = (appContext.getDisplaySize().x - dp1 * 40) / 3;
		handler = new DefaultHandler(this, new DefaultMessageHandler() {
			@Override
			public boolean handle(Message msg) {
				switch (msg.what) {
				case COLLECT_USER_WEIGHT_SUCCESS:
				case COLLECT_USER_BLOOD_PRESSURE_SUCCESS:
				case COLLECT_USER_BLOOD_OXYGEN_SUCCESS:
				case COLLECT_USER_BLOOD_SUGAR_SUCCESS:
				case COLLECT_USER_FETUS_HEART_RATE_SUCCESS:
				case COLLECT_USER_EAR_TEMPERATURE_SUCCESS:
				case COLLECT_USER_BELLY_SIZE_SUCCESS:
					// The popup that sent the value is the one still open, so each popup is
					// checked for null (not yet built) and for being shown before it is dismissed.
					if (bloodPressureInput != null && bloodPressureInput.isShowing()) {
						bloodPressureInput.dismiss();
					}
					if (bloodOxygenInput != null && bloodOxygenInput.isShowing()) { 
						bloodOxygenInput.dismiss();
					}
					if (bloodSugarInput != null && bloodSugarInput.isShowing()) {
						bloodSugarInput.dismiss();
					}
					if (fetusHeartRateInput != null && fetusHeartRateInput.isShowing()) {
						fetusHeartRateInput.dismiss();
					}
					if (earTemperatureInputView != null && earTemperatureInputView.isShowing()) {
						earTemperatureInputView.dismiss();
					}
					if (weightInput != null && weightInput.isShowing()) {
						weightInput.dismiss();
					}
					if (bellySizeInput != null && bellySizeInput.isShowing()) {
						bellySizeInput.dismiss();
					}
					// Re-querying instead of updating the fields locally makes the screen show
					// what the server now holds for onDate.
					NetClient.queryUserCollect(DeviceActivity.this, onDate);
					break;
				case QUERY_USER_COLLECT_SUCCESS:
					EquipmentDetectResult data = (EquipmentDetectResult) msg.obj;
					if (data == null) {
						return false;
					}
					// Every field is reset first, so a reading missing from this response does not
					// keep a value from an earlier query; missing readings show 0, and blood
					// pressure shows 0-0.
					tv_blood_pressure.setText("0-0");
					tv_blood_oxygen.setText("0");
					tv_blood_sugar.setText("0");
					tv_fetus_heart_rate.setText("0");
					tv_ear_temperature.setText("0");
					tv_weight.setText("0");
					tv_belly_size.setText("0");
					// Shown as low-high, and only when both values are present; for example, low
					// 80 and high 120 give "80-120".
					if(data.getHigh() != null && data.getLow() != null) {
						tv_blood_pressure.setText(data.getLow() + "-" + data.getHigh());
					}
					if (data.getSaturation() != null) {
						tv_blood_oxygen.setText(data.getSaturation() + "");
					}
					if (data.getBloodSugar() != null) {
						tv_blood_sugar.setText(data.getBloodSugar() + "");
					}
					if (data.getRate() != null) {
						tv_fetus_heart_rate.setText(data.getRate() + "");
					}
					if (data.getTemperature() != null) {
						tv_ear_temperature.setText(data.getTemperature() + "");
					}
					if (data.getWeight() != null) {
						tv_weight.setText(data.getWeight() + "");
					}
					if (data.getAbCircumference() != null) {
						tv_belly_size.setText(data.getAbCircumference() + "");
					}
					break;
				default:
					break;
				}
				return true;
			}

		});
		// Runs after setContentView, so the views can be found. The activity itself is passed as
		// the add-button listener and is handled in onClick.
		holder.from(this, devClick, this);
		return null;
	}

	@Override
	public void onInitListener(View view) {
	}

	@Override
	public void onInitData(View view) {
		// The handler writes to the text views bound here, so they must be found before any query
		// result is handled.
		headerHolder.getTv_title().setText(getString(R.string.header_title_daily_data));
		tv_blood_pressure = (TextView) findViewById(R.id.tv_blood_pressure);
		tv_blood_oxygen = (TextView) findViewById(R.id.tv_blood_oxygen);
		tv_blood_sugar = (TextView) findViewById(R.id.tv_blood_sugar);
		tv_fetus_heart_rate = (TextView) findViewById(R.id.tv_fetus_heart_rate);
		tv_ear_temperature = (TextView) findViewById(R.id.tv_ear_temperature);
		tv_weight = (TextView) findViewById(R.id.tv_weight);
		tv_belly_size = (TextView) findViewById(R.id.tv_belly_size);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {	
		// The add-device button only shows a toast; every click, this one included, still goes on
		// to the base class.
		case R.id.btn_add_dev:
			Toast.makeText(this, this.getString(R.string.text_not_opened), Toast.LENGTH_SHORT).show();
		    break;
		}
		super.onClick(view);
	}
	
	/**
	 * One listener serves all seven panels, and the clicked view's id decides which reading is
	 * entered.
	 */
	private OnClickListener devClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// On a read-only day, a toast says that only today's data may be edited, and no popup
			// opens.
			if (!editable) {
				Toast.makeText(DeviceActivity.this, "您只被允许编辑当天的数据！", Toast.LENGTH_LONG).show();
				return;
			}
			switch(v.getId()) {
			case R.id.ll_dev_0:
				// Each popup is built on its first tap and reused afterwards, so its confirm
				// listener is bound only once.
				if (bloodPressureInput == null) {
					bloodPressureInput = new BloodPressureInputView(DeviceActivity.this, new OnClickListener(){
						@Override
						public void onClick(View v) {
							// The confirm view's tag carries the entered values, here two Integers
							// passed in tag order; a tag of any other type would throw
							// ClassCastException at the cast.
							Object[] data = (Object[]) v.getTag();
							NetClient.collectUserBloodPressure(DeviceActivity.this, (Integer)data[0],
									(Integer)data[1]);
						}
					});
				}
				bloodPressureInput.showAtLocation((View) findViewById(R.id.ll_activity_wraper), Gravity.CENTER, 0, 0);
				break;
			case R.id.ll_dev_1:
				if (bloodOxygenInput == null) {
					// The remaining popups put a single value in the tag: an Integer for oxygen
					// and fetal heart rate, and a Float for sugar, temperature, weight and belly
					// size.
					bloodOxygenInput = new OxygenInputView(DeviceActivity.this, new OnClickListener(){
						@Override
						public void onClick(View v) {
							NetClient.collectUserBloodOxygen(DeviceActivity.this, (Integer) v.getTag());
						}
					});
				}
				bloodOxygenInput.showAtLocation((View) findViewById(R.id.ll_activity_wraper), Gravity.CENTER, 0, 0);
				break;
			case R.id.ll_dev_2:
				if (bloodSugarInput == null) {
					bloodSugarInput = new BloodSugarInputView(DeviceActivity.this, new OnClickListener(){
						@Override
						public void onClick(View v) {
							NetClient.collectUserBloodSugar(DeviceActivity.this, 
										(Float)v.getTag());
						}
					});
				}
				bloodSugarInput.showAtLocation((View) findViewById(R.id.ll_activity_wraper), Gravity.CENTER, 0, 0);
				break;
			case R.id.ll_dev_3:
				if (fetusHeartRateInput == null) {
					fetusHeartRateInput = new FetusHeartRateInputView(DeviceActivity.this, new OnClickListener(){
						@Override
						public void onClick(View v) {
							NetClient.collectUserFetusHeartRate(DeviceActivity.this, (Integer) v.getTag());
						}
					});
				}
				fetusHeartRateInput.showAtLocation((View) findViewById(R.id.ll_activity_wraper), Gravity.CENTER, 0, 0);
				break;
			case R.id.ll_dev_4:
				Log.d(TAG, "ll_dev_4 ear temperature click!");
				if (earTemperatureInputView == null) {
					earTemperatureInputView = new EarTemperatureInputView(DeviceActivity.this, new OnClickListener(){
						@Override
						public void onClick(View v) {
							NetClient.collectUserEarTemperature(DeviceActivity.this,(Float)v.getTag());
						}
					});
				}
				earTemperatureInputView.showAtLocation((View) findViewById(R.id.ll_activity_wraper), Gravity.CENTER, 0, 0);
				break;
			case R.id.ll_dev_5:
				if (weightInput == null) {
					weightInput = new WeightInputView(DeviceActivity.this, new OnClickListener(){
						@Override
						public void onClick(View v) {

							NetClient.collectUserWeight(DeviceActivity.this, (Float)v.getTag());
						}
					});
				}
				weightInput.showAtLocation((View) findViewById(R.id.ll_activity_wraper), Gravity.CENTER, 0, 0);
				break;
			case R.id.ll_dev_6:
				if (bellySizeInput == null) {
					bellySizeInput = new BellySizeInputView(DeviceActivity.this, new OnClickListener(){
						@Override
						public void onClick(View v) {

							NetClient.collectUserBellySize(DeviceActivity.this, (Float) v.getTag());
						}
					});
				}
				bellySizeInput.showAtLocation((View) findViewById(R.id.ll_activity_wraper), Gravity.CENTER, 0, 0);
				break;
			}
		}
	};
	class Holder {
		Button btn_add_dev;
		LinearLayout ll_dev_0;
		LinearLayout ll_dev_1;
		LinearLayout ll_dev_2;
		LinearLayout ll_dev_3;
		LinearLayout ll_dev_4;
		LinearLayout ll_dev_5;
		LinearLayout ll_dev_6;
		TextView tv_suggestion;
		
		void from(Activity ctx, OnClickListener devClick, OnClickListener addClick) {
			btn_add_dev = (Button) ctx.findViewById(R.id.btn_add_dev);
			btn_add_dev.setOnClickListener(addClick);
			tv_suggestion = (TextView) ctx.findViewById(R.id.tv_suggestion);
			// All seven panels share one LayoutParams instance, dev_width wide and wrap-content
			// high.
			LayoutParams lp = new LayoutParams(dev_width, LayoutParams.WRAP_CONTENT);
			ll_dev_0 = (LinearLayout) ctx.findViewById(R.id.ll_dev_0);
			ll_dev_0.setLayoutParams(lp);
			ll_dev_1 = (LinearLayout) ctx.findViewById(R.id.ll_dev_1);
			ll_dev_1.setLayoutParams(lp);
			ll_dev_2 = (LinearLayout) ctx.findViewById(R.id.ll_dev_2);
			ll_dev_2.setLayoutParams(lp);
			ll_dev_3 = (LinearLayout) ctx.findViewById(R.id.ll_dev_3);
			ll_dev_3.setLayoutParams(lp);
			// The fetal heart rate panel is hidden when the app user's status is 1 or 3, though it
			// still gets the click listener below.
			if (appContext.getAppUser().getStatus() == 1 ||
					appContext.getAppUser().getStatus() == 3) {
				ll_dev_3.setVisibility(View.GONE);
			}
			ll_dev_4 = (LinearLayout) ctx.findViewById(R.id.ll_dev_4);
			ll_dev_4.setLayoutParams(lp);
			ll_dev_5 = (LinearLayout) ctx.findViewById(R.id.ll_dev_5);
			ll_dev_5.setLayoutParams(lp);
			ll_dev_6 = (LinearLayout) ctx.findViewById(R.id.ll_dev_6);
			ll_dev_6.setLayoutParams(lp);
			// The belly size panel is made visible only for user status 2; for any other status it
			// keeps the visibility set in the layout.
			if(appContext.getUserStatus() == 2) {
				ll_dev_6.setVisibility(View.VISIBLE);
			}
			ll_dev_0.setOnClickListener(devClick);
			ll_dev_1.setOnClickListener(devClick);
			ll_dev_2.setOnClickListener(devClick);
			ll_dev_3.setOnClickListener(devClick);
			ll_dev_4.setOnClickListener(devClick);
			ll_dev_5.setOnClickListener(devClick);
			ll_dev_6.setOnClickListener(devClick);
		}
	}

	@Override
	protected void onResume() {
		// The day is queried on every resume, so the fields are refreshed whenever the user
		// returns to this screen, not only at the first display.
		NetClient.queryUserCollect(this, onDate);
		super.onResume();
	}
	
	
}
