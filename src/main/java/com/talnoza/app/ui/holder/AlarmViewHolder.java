/*
 * Fills three containers, one per alarm category, with a row for each switched-on alarm setting
 * held by the AppContext singleton. from must bind the containers before loadAlarms, which empties
 * them, builds each row with getItemLayout and then hides the divider of the last row in each
 * container. Each row carries an ItemHolder as its view tag, which loadAlarms reads back. A click
 * replaces that tag with the row's setting and hands the view to the listener given to the
 * constructor.
 */
package com.talnoza.app.ui.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.talnoza.app.R;
import com.talnoza.app.bean.Alarm;
import com.talnoza.app.bean.AlarmSetting;
import com.talnoza.app.util.AppContext;

public class AlarmViewHolder {
	private LinearLayout ll_daily_alarm_wraper;
	private LinearLayout ll_peroid_alarm_wraper;
	private LinearLayout ll_manual_alarm_wraper;
	private View.OnClickListener itemClick;
	public AlarmViewHolder(View.OnClickListener itemClick) {
		this.itemClick = itemClick;
	}
	
	public void from(View view) {
		ll_daily_alarm_wraper = (LinearLayout) view.findViewById(R.id.ll_daily_alarm_wraper);
		ll_peroid_alarm_wraper = (LinearLayout) view.findViewById(R.id.ll_peroid_alarm_wraper);
		ll_manual_alarm_wraper = (LinearLayout) view.findViewById(R.id.ll_manual_alarm_wraper);
	}
	public void loadAlarms() {
		// Emptying first lets loadAlarms run repeatedly without duplicating rows; with no settings
		// the containers simply stay empty.
		ll_daily_alarm_wraper.removeAllViews();
		ll_peroid_alarm_wraper.removeAllViews();
		ll_manual_alarm_wraper.removeAllViews();
		if(AppContext.getInstance().getAlarmSetting() == null || AppContext.getInstance().getAlarmSetting().getAlarmSettings() == null) {
			return;
		}
		
		for(final AlarmSetting.Setting s : AppContext.getInstance().getAlarmSetting().getAlarmSettings()) {
			LinearLayout wraper = null;
			switch (s.getCategory()) {
			case Alarm.CATEGORY_DAILY:
				wraper = ll_daily_alarm_wraper;
				break;
			case Alarm.CATEGORY_PERIOD:
				wraper = ll_peroid_alarm_wraper;
				break;
			case Alarm.CATEGORY_MANUAL:
				wraper = ll_manual_alarm_wraper;
				break;
			default:
				break;
			}
			// Settings whose category matches none of the three constants get no row.
			if(wraper == null) {
				continue;
			}
			if(s.getAlarm().getStatus().intValue() != Alarm.STATUS_ON) {
				continue;
			}
			wraper.addView(getItemLayout(s,itemClick));
		}
		
		// Rows are added with their dividers visible, so hiding only the last row's divider in
		// each non-empty container leaves dividers between rows and none after the final one.
		int c = ll_daily_alarm_wraper.getChildCount();
		if(c > 0) {
			ItemHolder holder = (ItemHolder) ll_daily_alarm_wraper.getChildAt(c-1).getTag();
			holder.getLl_divider().setVisibility(View.GONE);
		}
		
		c = ll_peroid_alarm_wraper.getChildCount();
		if(c > 0) {
			ItemHolder holder = (ItemHolder) ll_peroid_alarm_wraper.getChildAt(c-1).getTag();
			holder.getLl_divider().setVisibility(View.GONE);
		}
		
		c = ll_manual_alarm_wraper.getChildCount();
		if(c > 0) {
			ItemHolder holder = (ItemHolder) ll_manual_alarm_wraper.getChildAt(c-1).getTag();
			holder.getLl_divider().setVisibility(View.GONE);
		}
	}

	public LinearLayout getItemLayout(final AlarmSetting.Setting setting, final View.OnClickListener itemClick) {
		LinearLayout ll = (LinearLayout) LayoutInflater.from(AppContext.getInstance())
				.inflate(R.layout.li_alarm_item_default, null);
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener reads the setting through v.getTag(); this overwrites the
				// ItemHolder tag set below for that row.
				v.setTag(setting);
				itemClick.onClick(v);
			}
		});
		ItemHolder holder = new ItemHolder();
		// ItemHolder.from ignores its listener argument, so clicks are handled only by the
		// listener set on ll above.
		holder.from(ll, null);
		ll.setTag(holder);
		
		holder.setValue(setting.getAlarm());
		
		return ll;
	}
	static class ItemHolder {
		private LinearLayout ll_divider;
		private LinearLayout ll_btn_item;
		private TextView tv_name;
		private TextView tv_description;
		private ImageView iv_icon;
		private ImageLoader imageLoader;
		public ItemHolder() {
			super();
		}
		public ItemHolder(ImageLoader imageLoader) {
			super();
			this.imageLoader = imageLoader;
		}
		public void from(View view, View.OnClickListener listener) {
			ll_btn_item = (LinearLayout) view.findViewById(R.id.ll_btn_item);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_description = (TextView) view.findViewById(R.id.tv_description);
			iv_icon = (ImageView) view.findViewById(R.id.iv_icon_index);
			ll_divider = (LinearLayout) view.findViewById(R.id.ll_divider);
		}
		/**
		 * Group goes into the title and name into the description. Icon type 1 shows alarm_0, 2
		 * shows alarm_1, and null (treated as 3) or any other value shows alarm_2; equals compares
		 * by value, so any boxed Integer with the same number matches.
		 */
		public void setValue(Alarm alarm) {
			tv_name.setText(alarm.getGroup());
			tv_description.setText(alarm.getName());
			Integer icon_type = alarm.getIconType();
			if(icon_type == null) {
				icon_type = 3;
			}
			if(icon_type.equals(new Integer(1))) {
				iv_icon.setImageResource(R.drawable.alarm_0);
			} else if(icon_type.equals(new Integer(2))) {
				iv_icon.setImageResource(R.drawable.alarm_1);
			} else {
				iv_icon.setImageResource(R.drawable.alarm_2);
			}
		}
		public LinearLayout getLl_btn_item() {
			return ll_btn_item;
		}
		public void setLl_btn_item(LinearLayout ll_btn_item) {
			this.ll_btn_item = ll_btn_item;
		}
		public LinearLayout getLl_divider() {
			return ll_divider;
		}
		public void setLl_divider(LinearLayout ll_divider) {
			this.ll_divider = ll_divider;
		}
		public TextView getTv_name() {
			return tv_name;
		}
		public void setTv_name(TextView tv_name) {
			this.tv_name = tv_name;
		}
		public TextView getTv_description() {
			return tv_description;
		}
		public void setTv_description(TextView tv_description) {
			this.tv_description = tv_description;
		}
		public ImageView getIv_icon() {
			return iv_icon;
		}
		public void setIv_icon(ImageView iv_icon) {
			this.iv_icon = iv_icon;
		}
		
	}
}
