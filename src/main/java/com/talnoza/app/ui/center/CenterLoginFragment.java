/*
 * Personal center for a user who is not logged in, with login and register buttons and about-us
 * and legal-statement rows, each of which opens its activity. onInitView binds the header and
 * Holder, and onInitData then sets the title and hides the back button. On each resume, once
 * appContext reports a login, the fragment relaunches the app from its launch activity.
 */
package com.talnoza.app.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnoza.app.R;
import com.talnoza.app.ui.AboutUsActivity;
import com.talnoza.app.ui.LegalStatementActivity;
import com.talnoza.app.ui.LoginActivity;
import com.talnoza.app.ui.RegisterActivity;
import com.talnoza.app.ui.holder.HeaderHolder;
import com.talnoza.app.ui.main.BaseFragment;
import com.talnoza.app.view.SwitcherDefault;

public class CenterLoginFragment extends BaseFragment {

	/**
	 * Declared and bound here in onInitView, which must run before onInitData reads it.
	 */
	HeaderHolder headerHolder = new HeaderHolder();
	Holder holder = new Holder();

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_center_login, container, false);

		headerHolder.from(view);
		// Passing this routes clicks from Holder's buttons and rows to onClick.
		holder.from(view, this);

		return view;
	}

	@Override
	public void onInitListener(View view) {

	}

	@Override
	public void onInitData(View view) {

		/* 初始化Header */
		headerHolder.getLl_btn_back().setVisibility(View.INVISIBLE);
		headerHolder.getTv_title().setText(getString(R.string.header_title_center));

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_login:
				startActivity(new Intent(getActivity(), LoginActivity.class));
				break;
			case R.id.ll_btn_about_us:
				startActivity(new Intent(getActivity(), AboutUsActivity.class));
				break;
			case R.id.btn_register:
				startActivity(new Intent(getActivity(), RegisterActivity.class));
				break;
			case R.id.ll_btn_legal_statement:
				startActivity(new Intent(getActivity(), LegalStatementActivity.class));
				break;
		}
	}

	@Override
	public void onResume() {
		// Runs on each resume, so coming back from LoginActivity or RegisterActivity after a
		// successful login starts the app's launch intent with FLAG_ACTIVITY_CLEAR_TASK added.
		if (appContext.isLogin()) {
			Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(
					getActivity().getPackageName());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
		super.onResume();
	}

	/**
	 * Static, so it holds no reference to the fragment; the click listener comes in through from.
	 */
	static class Holder {
		Button btn_login;
		Button btn_register;

		LinearLayout ll_btn_about_us;
		LinearLayout ll_btn_version_info;
		LinearLayout ll_btn_hot_line;
		LinearLayout ll_btn_legal_statement;

		TextView tv_version_0;

		SwitcherDefault img_switcher;
		TextView tv_law_announcement;
		TextView tv_push_notification;
		TextView tv_hot_line;

		void from(View view, View.OnClickListener listener) {

			btn_login = (Button) view.findViewById(R.id.btn_login);
			btn_register = (Button) view.findViewById(R.id.btn_register);

			ll_btn_about_us = (LinearLayout) view.findViewById(R.id.ll_btn_about_us);
			ll_btn_version_info = (LinearLayout) view.findViewById(R.id.ll_btn_version_info);
			ll_btn_hot_line = (LinearLayout) view.findViewById(R.id.ll_btn_hot_line);
			ll_btn_legal_statement = (LinearLayout) view.findViewById(R.id.ll_btn_legal_statement);

			tv_version_0 = (TextView) view.findViewById(R.id.tv_version_0);

			img_switcher = (SwitcherDefault) view.findViewById(R.id.img_switcher);

			tv_law_announcement = (TextView) view.findViewById(R.id.tv_law_announcement);
			tv_hot_line = (TextView) view.findViewById(R.id.tv_hot_line);

			// Only the two buttons and four rows get the listener; the text views and the switcher
			// are only looked up.
			if (listener != null) {
				btn_login.setOnClickListener(listener);
				btn_register.setOnClickListener(listener);

				ll_btn_about_us.setOnClickListener(listener);
				ll_btn_version_info.setOnClickListener(listener);
				ll_btn_hot_line.setOnClickListener(listener);
				ll_btn_legal_statement.setOnClickListener(listener);
			}

		}

	}

}
