/*
 * Binds the back button, function icon, title and function text of a page header, and can attach
 * one click listener to all of them. The views are looked up either under a given View or in an
 * Activity's content. Both paths set the same four fields, and any view not found stays null and
 * is not wired.
 */
package com.talnoza.app.ui.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnoza.app.R;

public class HeaderHolder {
	protected LinearLayout ll_btn_back;
	protected ImageButton ib_func;
	protected TextView tv_title;
	/**
	 * Only stored and returned through its accessors here.
	 */
	protected com.talnoza.app.util.Trackable track;
	
	protected TextView tv_func;
	public HeaderHolder from(View view, View.OnClickListener listener) {
		// A null view leaves the fields unchanged and still returns this, so chained calls keep
		// working.
		if(view == null) {
			return this;
		}
		ll_btn_back = (LinearLayout) view.findViewById(R.id.ll_btn_back);
		ib_func = (ImageButton) view.findViewById(R.id.ib_btn_func);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_func = (TextView) view.findViewById(R.id.tv_func);
		
		// The same listener goes on every found view, so it must tell them apart by view id.
		if(listener == null) {
			return this;
		}
		if(ll_btn_back != null)
			ll_btn_back.setOnClickListener(listener);
		if(ib_func != null)
			ib_func.setOnClickListener(listener);
		if(tv_title != null)
			tv_title.setOnClickListener(listener);
		if(tv_func != null)
			tv_func.setOnClickListener(listener);
		
		return this;
	}

	public HeaderHolder from(View view) {
		return from(view, null);
	}
	public HeaderHolder from(Activity context, View.OnClickListener listener) {
		if(context == null) {
			return this;
		}
		// Activity lookups search the content view, so this must run after setContentView.
		ll_btn_back = (LinearLayout) context.findViewById(R.id.ll_btn_back);
		ib_func = (ImageButton) context.findViewById(R.id.ib_btn_func);
		tv_title = (TextView) context.findViewById(R.id.tv_title);
		tv_func = (TextView) context.findViewById(R.id.tv_func);
		if(listener == null) {
			return this;
		}
		if(ll_btn_back != null)
			ll_btn_back.setOnClickListener(listener);
		if(ib_func != null)
			ib_func.setOnClickListener(listener);
		if(tv_title != null)
			tv_title.setOnClickListener(listener);
		if(tv_func != null)
			tv_func.setOnClickListener(listener);
		
		return this;
	}
	
	public HeaderHolder from(Activity context) {
		return from(context, null);
	}

	public LinearLayout getLl_btn_back() {
		return ll_btn_back;
	}

	public void setLl_btn_back(LinearLayout ll_btn_back) {
		this.ll_btn_back = ll_btn_back;
	}

	public ImageButton getIb_func() {
		return ib_func;
	}

	public void setIb_func(ImageButton ib_func) {
		this.ib_func = ib_func;
	}

	public TextView getTv_title() {
		return tv_title;
	}

	public void setTv_title(TextView tv_title) {
		this.tv_title = tv_title;
	}

	public TextView getTv_func() {
		return tv_func;
	}

	public void setTv_func(TextView tv_func) {
		this.tv_func = tv_func;
	}

	public com.talnoza.app.util.Trackable getTrack() {
		return track;
	}

	public void setTrack(com.talnoza.app.util.Trackable track) {
		this.track = track;
	}
}
