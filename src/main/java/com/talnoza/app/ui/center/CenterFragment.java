/*
 * Shows the signed-in user's personal center: counts, score, balance, notification text, status,
 * avatar and grade, plus rows that open the related activities. onInitView inflates the layout and
 * binds the Holder to it, with the fragment as click listener. onInitData sets the header, creates
 * the handler and calls queryData, which posts the user id to the personal-center endpoint. The
 * Volley callback parses the reply, keeps it in data and sends QUERY_SUCCESS to the handler, which
 * passes data to Holder.setValue. onResume repeats the query, so the figures are fetched again
 * each time the fragment resumes.
 */
package com.talnoza.app.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.talnoza.app.R;
import com.talnoza.app.bean.PersonalCenterInfo;
import com.talnoza.app.bean.User;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.EntityRequest;
import com.talnoza.app.ui.main.BaseFragment;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.view.CircleImageView;

import org.json.JSONObject;

public class CenterFragment extends BaseFragment {

	/**
	 * Created with the fragment, but usable only after from has looked up the views in onInitView;
	 * setValue relies on those lookups.
	 */
	private Holder holder = new Holder();

	/**
	 * Last successful reply, written by the network callback and read by the handler; it stays
	 * null until a query succeeds and keeps its old value when a later query fails.
	 */
	private PersonalCenterInfo data = null;

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_center, container, false);
		holder.from(view, this);
		return view;
	}

	@Override
	public void onInitListener(View view) {

	}

	@Override
	public void onInitData(View view) {

		/* 初始化Header */
		headerHolder.getTv_title().setText(getString(R.string.header_title_center));
		headerHolder.getLl_btn_back().setVisibility(View.GONE);

		// The handler has to exist before queryData runs, because the response callback calls
		// handler.obtainDefaultMessage and would throw on null.
		handler = new DefaultHandler((ActivityContext) getActivity(), new DefaultHandler.DefaultMessageHandler() {
			@Override
			public boolean handle(Message msg) {
				switch (msg.what) {
					case QUERY_SUCCESS:
						// A success reply without a data body sets data to null, and this check
						// then skips the update.
						if (data != null) {
							holder.setValue(data);
						}
						break;
				}
				return true;
			}

		});

		/* 更新个人中心信息 */
		queryData();

	}

	@Override
	public void onResume() {
		// Refetching on every resume means figures changed in an activity opened from onClick are
		// shown when the user comes back.
		queryData();
		super.onResume();
	}

	private void queryData() {
		/* 更新个人中心信息 */
		EntityRequest<String> req = new EntityRequest<String>();
		// The request entity is just the current user id string.
		req.setEntity(appContext.getAppUserId());
		NetClient.volleyPost((ActivityContext) getActivity(), req.toJson(), AppConstants.APIUris.ADDRESS_APP_PERSONAL_CENTER, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				Log.d(TAG, response.toString());

				Message msg = handler.obtainDefaultMessage();

				// The anonymous TypeToken subclass captures the full generic type, so Gson builds
				// a PersonalCenterInfo for the data field rather than a generic map.
				DefaultResponse<PersonalCenterInfo> res = AppUtils.fromJson(response, new TypeToken<DefaultResponse<PersonalCenterInfo>>(){}.getType());

				if (res.getMessage().isSuccess()) {
					data = res.getData();
					msg.what = QUERY_SUCCESS;
				} else {
					// On failure, what keeps the value set by obtainDefaultMessage and obj carries
					// the server's description for DefaultHandler to use.
					msg.obj = res.getMessage().getDesc();
				}

				msg.sendToTarget();
			}
		}, handler, "CENTER_INFO");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_btn_my_info:
				startActivity(new Intent(getActivity(), UserDetailActivity.class));
				CenterFragment.this.onStop();
				break;
			case R.id.ll_btn_my_consumption:
				startActivity(new Intent(getActivity(), MyConsumptionActivity.class));
				break;
			case R.id.ll_btn_my_notes:
				startActivity(new Intent(getActivity(), MyNoteActivity.class));
				break;
			case R.id.ll_btn_my_collections:
				startActivity(new Intent(getActivity(), MyCollectionsActivity.class));
				break;
			case R.id.ll_btn_my_registrations:
				startActivity(new Intent(getActivity(), MyRegistrationActivity.class));
				break;
			case R.id.ll_btn_setting:
				startActivity(new Intent(getActivity(), SettingActivity.class));
				break;
		}
	}

	/**
	 * An inner class, so it can reach the fragment's appContext and imageLoader. Its fields are
	 * looked up once in from and filled again by setValue after each successful query.
	 */
	class Holder {

		CircleImageView civ_user;
		ImageView iv_grade;

		LinearLayout ll_btn_my_info;
		LinearLayout ll_btn_my_consumption;
		LinearLayout ll_btn_my_notes;
		LinearLayout ll_btn_my_collections;
		LinearLayout ll_btn_my_registrations;
		LinearLayout ll_btn_my_alarms;
		LinearLayout ll_btn_setting;

		TextView tv_username;
		TextView tv_status;
		TextView tv_score;
		TextView tv_balance;
		TextView tv_message;

		TextView tv_consumption;
		TextView tv_notes;
		TextView tv_collections;
		TextView tv_registrations;
		TextView tv_alarms;

		TextView tv_btn_charge;

		void setValue(PersonalCenterInfo data) {

			// Appending "" turns each number into text, so a consumption of 3 becomes "3"; only
			// the score is checked for null, and it is shown as 0 in that case.
			tv_consumption.setText(data.getConsumption() + "");
			tv_notes.setText(data.getNote() + "");
			tv_collections.setText(data.getCollection() + "");
			tv_registrations.setText(data.getUserLecture() + "");
			tv_alarms.setText(data.getAlarm() + "");

			tv_score.setText(data.getScore() == null ? "0" : data.getScore() + "");
			tv_balance.setText(data.getBalance() + "");
			// The name, status and avatar come from the cached user in appContext, not from the
			// reply.
			tv_username.setText(appContext.getAppUser().getNickOrUsername() + "");
			tv_message.setText(data.getNotification() + "");
			tv_status.setText(User.STATUS_TEXT.get(appContext.getUserStatus()));

			AppUtils.loadImage(imageLoader, civ_user, appContext.getAppUserImagePath());
		}

		Holder from(View view, View.OnClickListener listener) {

			iv_grade = (ImageView) view.findViewById(R.id.iv_grade);
			// The grade badge is set only here, from the cached user, so setValue does not change
			// it after later queries.
			iv_grade.setImageResource(AppUtils.getGradeId(appContext.getAppUser().getGrade()));

			civ_user = (CircleImageView) view.findViewById(R.id.civ_user);

			ll_btn_my_info = (LinearLayout) view.findViewById(R.id.ll_btn_my_info);
			ll_btn_my_consumption = (LinearLayout) view.findViewById(R.id.ll_btn_my_consumption);
			ll_btn_my_notes = (LinearLayout) view.findViewById(R.id.ll_btn_my_notes);
			ll_btn_my_collections = (LinearLayout) view.findViewById(R.id.ll_btn_my_collections);
			ll_btn_my_registrations = (LinearLayout) view.findViewById(R.id.ll_btn_my_registrations);
			ll_btn_my_alarms = (LinearLayout) view.findViewById(R.id.ll_btn_my_alarms);
			ll_btn_setting = (LinearLayout) view.findViewById(R.id.ll_btn_setting);

			tv_username = (TextView) view.findViewById(R.id.tv_username);
			tv_consumption = (TextView) view.findViewById(R.id.tv_consumption);
			tv_notes = (TextView) view.findViewById(R.id.tv_notes);
			tv_collections = (TextView) view.findViewById(R.id.tv_collections);
			tv_status = (TextView) view.findViewById(R.id.tv_status);
			tv_registrations = (TextView) view.findViewById(R.id.tv_registrations);
			tv_alarms = (TextView) view.findViewById(R.id.tv_alarms);
			tv_score = (TextView) view.findViewById(R.id.tv_score);
			tv_balance = (TextView) view.findViewById(R.id.tv_balance);
			tv_message = (TextView) view.findViewById(R.id.tv_message);
			tv_btn_charge = (TextView) view.findViewById(R.id.tv_btn_charge);

			// With a null listener the views are still found, but no clicks are wired.
			if (listener != null) {
				ll_btn_my_info.setOnClickListener(listener);
				ll_btn_my_consumption.setOnClickListener(listener);
				ll_btn_my_notes.setOnClickListener(listener);
				ll_btn_my_collections.setOnClickListener(listener);
				ll_btn_my_registrations.setOnClickListener(listener);
				ll_btn_my_alarms.setOnClickListener(listener);
				ll_btn_setting.setOnClickListener(listener);
				tv_btn_charge.setOnClickListener(listener);
			}

			// Returns itself so calls can be chained; the fragment ignores the result.
			return this;
		}

	}

}
