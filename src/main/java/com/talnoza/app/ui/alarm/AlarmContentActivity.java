/*
 * Shows the content of one alarm, which arrives as JSON in the "DATA" intent extra and is parsed
 * into an AlarmSetting.Setting whose Alarm is kept. The alarm's remark is split into up to three
 * fields in the texts array. onInitView must run before onInitData, because it fills that array
 * and the Holder of view references that onInitData reads. onInitData picks one of three looks by
 * the alarm's group: the water-count layout, the exam layout, or a plain layout that shows the
 * group name and, for custom alarms, the alarm name.
 */
package com.talnoza.app.ui.alarm;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talnoza.app.R;
import com.talnoza.app.bean.Alarm;
import com.talnoza.app.bean.AlarmSetting;
import com.talnoza.app.ui.BaseActivity;

public class AlarmContentActivity extends BaseActivity {

	private Holder holder = null;
	private AlarmSetting.Setting setting = null;
	private Alarm alarm = null;
	/**
	 * Field order used below: index 0 is the water count, 1 the note line, 2 the content.
	 */
	private String []texts = new String[0];
	
	@Override
	public View onInitView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_alarm_content);
		String jstr = getIntent().getStringExtra("DATA");
		Gson gson = new Gson();
		setting = gson.fromJson(jstr, AlarmSetting.Setting.class);
		alarm = setting.getAlarm();
		if(alarm.getRemark()!=null){
			// The pipes are escaped because a bare | means alternation in a regex. split drops
			// trailing empty fields, so a remark like "8||note||" yields two entries and the
			// content is left unset.
			texts = alarm.getRemark().split("\\|\\|");
		}
		
		holder = new Holder();
		holder.from(this);
		return null;
	}

	@Override
	public void onInitListener(View view) {

	}

	@Override
	public void onInitData(View view) {
		// A null group skips all three layouts and leaves the views as the layout file defines
		// them.
		if (alarm.getGroup() != null) {
			if (alarm.getGroup().equals("孕期每天八杯水")) {
				initWaterAlarmView();
			} else if (alarm.getGroup().equals("孕期产检")) {
				initChanJianView();
			} else {
				// For any other group, the group name becomes the note, and the water widgets and
				// title are hidden.
				holder.tv_note_0.setText(alarm.getGroup());
				holder.ll_bg_water.setVisibility(View.GONE);
				holder.tv_title.setVisibility(View.GONE);
				holder.tv_water_count_bottom.setVisibility(View.GONE);
				holder.setValue(alarm);
			}
		}
		headerHolder.getTv_title().setText(alarm.getGroup());
	}

	private void initChanJianView() {
		// texts stays empty when the remark was null; the length checks cover remarks with fewer
		// fields.
		if(texts.length>1)holder.tv_note_0.setText(texts[1]);
		holder.ll_bg_exam.setBackgroundResource(R.drawable.bg_exam_count);
		holder.ll_bg_exam.setVisibility(View.VISIBLE);
		holder.ll_bg_water.setVisibility(View.GONE);
		holder.tv_water_count_bottom.setVisibility(View.GONE);
		if(texts.length>2)holder.tv_content.setText(texts[2]);
	}

	private void initWaterAlarmView() {
		if(texts.length>1)holder.tv_note_0.setText(texts[1]);
		if(texts.length>0)holder.tv_water_count.setText(texts[0]);
		if(texts.length>2)holder.tv_content.setText(texts[2]);
		holder.ll_bg_water.setVisibility(View.VISIBLE);
		holder.ll_bg_water.setBackgroundResource(R.drawable.bg_water_count);
		// The alarm's name, not a remark field, goes under the count.
		holder.tv_water_count_bottom.setText(alarm.getName());
		holder.tv_title.setVisibility(View.GONE);
	}
	
	class Holder {

		ImageView iv_img_0;
		TextView tv_note_0;
		TextView tv_water_count;
		TextView tv_water_count_bottom;
		TextView tv_title;
		TextView tv_content;
		TextView tv_note_1;
		LinearLayout ll_bg_water;
		LinearLayout ll_bg_exam;
		Button btn_submit;

		/**
		 * Must run after setContentView, because findViewById searches only the inflated activity
		 * layout.
		 */
		void from(Activity ctx) {

			iv_img_0 = (ImageView) ctx.findViewById(R.id.iv_img_0);
			tv_note_0 = (TextView) ctx.findViewById(R.id.tv_note_0);
			tv_water_count = (TextView) ctx.findViewById(R.id.tv_water_count);
			tv_water_count_bottom = (TextView) ctx
					.findViewById(R.id.tv_water_count_bottom);
			tv_title = (TextView) ctx.findViewById(R.id.tv_subject_title);
			tv_content = (TextView) ctx.findViewById(R.id.tv_content);
			tv_note_1 = (TextView) ctx.findViewById(R.id.tv_note_1);
			ll_bg_water = (LinearLayout) ctx.findViewById(R.id.ll_bg_water);
			btn_submit = (Button) ctx.findViewById(R.id.btn_submit);
			ll_bg_exam = (LinearLayout) ctx.findViewById(R.id.ll_bg_exam);

		}

		/**
		 * Alarms that are not custom leave the content and note views untouched.
		 */
		void setValue(Alarm alarm) {
			// type 2: user-defined alarm
			if (alarm.getType().intValue() == Alarm.TYPE_CUSTOM) {
				tv_content.setText(alarm.getName());
				tv_note_0.setText("贝贝家提醒您");
			}

		}
	}

}
