/*
 * Shows the nursing screen: an alarm area run by AlarmViewHolder and a set of service entries.
 * onInitView builds the alarm holder, whose click listener turns the tapped alarm setting into
 * JSON and opens AlarmContentActivity with it. onInitListener wires the six service controls in
 * Holder to this fragment's onClick. onResume reloads alarms each time, and onClick sends each
 * control to its setting screen, the login-gated private Q&A, or a "not opened" toast.
 */
package com.talnoza.app.ui.afairs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talnoza.app.R;
import com.talnoza.app.bean.AlarmSetting;
import com.talnoza.app.ui.aa.PrivateAskAnswerActivity;
import com.talnoza.app.ui.alarm.AlarmContentActivity;
import com.talnoza.app.ui.alarm.AlarmSettingActivity;
import com.talnoza.app.ui.holder.AlarmViewHolder;
import com.talnoza.app.ui.main.BaseFragment;
import com.talnoza.app.util.AppUtils;

public class NursingFragment extends BaseFragment
{
	private Holder holder = new Holder();
	private AlarmViewHolder alarmViewHolder = null;

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_nursing, container, false);
		// The listener reads the AlarmSetting.Setting stored in the tapped view's tag, serializes
		// it with Gson and passes the JSON as "DATA".
		alarmViewHolder = new AlarmViewHolder(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlarmSetting.Setting a = (AlarmSetting.Setting) v.getTag();
				Gson gson = new Gson();
				String j = gson.toJson(a);
				Intent i = new Intent(getActivity(), AlarmContentActivity.class);
				i.putExtra("DATA", j);
				startActivity(i);
			}
		});
		alarmViewHolder.from(view);
		return view;
	}

	@Override
	public void onInitListener(View view)
	{
		holder.from(view, this);
	}

	@Override
	public void onInitData(View view)
	{
		// Sets the nursing title and hides the back button of the header.
		headerHolder.getTv_title().setText(getString(R.string.header_title_nursing));
		headerHolder.getLl_btn_back().setVisibility(View.GONE);
	}

	@Override
	public void onResume()
	{
		// Reloads alarms on every resume, so returning from AlarmSettingActivity shows the current
		// settings.
		alarmViewHolder.loadAlarms();
		super.onResume();
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_setting_daily:
			Intent i = new Intent(getActivity(), AlarmSettingActivity.class);
			// The integer extra "DATA" tells AlarmSettingActivity which setting to open: 1 for the
			// daily button, 2 for the period button.
			i.putExtra("DATA", 1);
			startActivity(i);
			break;
		case R.id.btn_setting_period:
			i = new Intent(getActivity(), AlarmSettingActivity.class);
			i.putExtra("DATA", 2);
			startActivity(i);
			break;
		case R.id.btn_setting_manual:
			Toast.makeText(getActivity(), getString(R.string.text_not_opened), Toast.LENGTH_LONG).show();
			break;
		case R.id.ll_btn_private_ask_answer:
			// Only a non-guest result opens PrivateAskAnswerActivity; the guest case does nothing
			// here.
			AppUtils.loginIntercept(this, new AppUtils.OnLoginInterceptListener()
			{
				@Override
				public void intercept(boolean isGuest)
				{
					if (!isGuest)
					{
						startActivity(new Intent(getActivity(), PrivateAskAnswerActivity.class));
					}
				}
			});
			break;
		case R.id.ll_btn_private_cooking:
		case R.id.ll_btn_private_doctor:
			Toast.makeText(getActivity(), getString(R.string.text_not_opened), Toast.LENGTH_LONG).show();
			break;

		}
		super.onClick(view);
	}

	/**
	 * Finds the six service controls and routes each of them to the same listener, which is this
	 * fragment.
	 */
	class Holder
	{
		Button btn_setting_daily;
		Button btn_setting_period;
		Button btn_setting_manual;
		LinearLayout ll_btn_private_ask_answer;
		LinearLayout ll_btn_private_cooking;
		LinearLayout ll_btn_private_doctor;

		void from(View view, View.OnClickListener listener)
		{
			btn_setting_daily = (Button) view.findViewById(R.id.btn_setting_daily);
			btn_setting_period = (Button) view.findViewById(R.id.btn_setting_period);
			btn_setting_manual = (Button) view.findViewById(R.id.btn_setting_manual);
			ll_btn_private_ask_answer = (LinearLayout) view.findViewById(R.id.ll_btn_private_ask_answer);
			ll_btn_private_cooking = (LinearLayout) view.findViewById(R.id.ll_btn_private_cooking);
			ll_btn_private_doctor = (LinearLayout) view.findViewById(R.id.ll_btn_private_doctor);

			btn_setting_daily.setOnClickListener(listener);
			btn_setting_period.setOnClickListener(listener);
			btn_setting_manual.setOnClickListener(listener);
			ll_btn_private_ask_answer.setOnClickListener(listener);
			ll_btn_private_cooking.setOnClickListener(listener);
			ll_btn_private_doctor.setOnClickListener(listener);
		}
	}
}
