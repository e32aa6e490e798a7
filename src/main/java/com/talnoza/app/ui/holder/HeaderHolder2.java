/*
 * Finds the header's three buttons and back layout either inside a given view or in an activity,
 * and optionally gives all four one shared click listener. Each from overload returns this for
 * chaining; a null view or activity returns at once and leaves the fields unchanged.
 */
package com.talnoza.app.ui.holder;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talnoza.app.R;

public class HeaderHolder2 {
	protected Button bt_today;
	protected Button bt_baike;
	protected Button bt_services;
	protected LinearLayout ll_btn_back;
	public HeaderHolder2 from(View view, View.OnClickListener listener) {
		if (view == null) {
			return this;
		}
		bt_today = (Button) view.findViewById(R.id.bt_today);
		bt_baike = (Button) view.findViewById(R.id.bt_baike);
		bt_services = (Button) view.findViewById(R.id.bt_services);
		ll_btn_back = (LinearLayout) view.findViewById(R.id.ll_btn_back);
		// With no listener the four references are still bound, so callers can attach their own
		// handlers later through the getters.
		if (listener == null) {
			return this;
		}
		// Each control is null-checked because a layout may omit any of them, and findViewById
		// returns null for an id it cannot find.
		if (bt_today != null)
			bt_today.setOnClickListener(listener);
		if (bt_baike != null)
			bt_baike.setOnClickListener(listener);
		if (bt_services != null)
			bt_services.setOnClickListener(listener);
		if (ll_btn_back != null)
			ll_btn_back.setOnClickListener(listener);

		return this;
	}

	public HeaderHolder2 from(View view) {
		return from(view, null);
	}

	/**
	 * Same lookup as the view overload, but it searches the activity's own layout instead of a
	 * separately inflated view.
	 */
	public HeaderHolder2 from(Activity context, View.OnClickListener listener) {
		if (context == null) {
			return this;
		}
		bt_today = (Button) context.findViewById(R.id.bt_today);
		bt_baike = (Button) context.findViewById(R.id.bt_baike);
		bt_services = (Button) context.findViewById(R.id.bt_services);
		ll_btn_back = (LinearLayout) context.findViewById(R.id.ll_btn_back);
		if (listener == null) {
			return this;
		}
		if (bt_today != null)
			bt_today.setOnClickListener(listener);
		if (bt_baike != null)
			bt_baike.setOnClickListener(listener);
		if (bt_services != null)
			bt_services.setOnClickListener(listener);
		if (ll_btn_back != null)
			ll_btn_back.setOnClickListener(listener);

		return this;
	}

	public HeaderHolder2 from(Activity context) {
		return from(context, null);
	}

	public Button getBt_today() {
		return bt_today;
	}

	public void setBt_today(Button bt_today) {
		this.bt_today = bt_today;
	}

	public Button getBt_baike() {
		return bt_baike;
	}

	public void setBt_baike(Button bt_baike) {
		this.bt_baike = bt_baike;
	}

	public Button getBt_services() {
		return bt_services;
	}

	public void setBt_services(Button bt_services) {
		this.bt_services = bt_services;
	}

	public LinearLayout getLl_btn_back() {
		return ll_btn_back;
	}

	public void setLl_btn_back(LinearLayout ll_btn_back) {
		this.ll_btn_back = ll_btn_back;
	}

}
