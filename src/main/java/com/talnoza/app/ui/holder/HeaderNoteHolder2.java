/*
 * Binds a note header with hottest and latest buttons, a write-note text and a back button, looked
 * up in an Activity's content by ids ending in 2. It can set one click listener on all four views.
 */
package com.talnoza.app.ui.holder;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnoza.app.R;

public class HeaderNoteHolder2 {
	protected Button btn_note_hotest;
	protected Button btn_note_latest;
	protected TextView btn_write_note;
	protected LinearLayout ll_btn_back;
	public HeaderNoteHolder2 from(Activity activity, View.OnClickListener listener) {
		if(activity == null) {
			return this;
		}
		// This id differs from the ll_btn_back id HeaderHolder looks up, so each holder finds its
		// own back button.
		ll_btn_back = (LinearLayout) activity.findViewById(R.id.ll_btn_back2);
		btn_note_hotest = (Button) activity.findViewById(R.id.btn_note_hotest2);
		btn_note_latest = (Button) activity.findViewById(R.id.btn_note_latest2);
		btn_write_note = (TextView) activity.findViewById(R.id.header_note2);
		
		if(listener == null) {
			return this;
		}
		// Only the back layout is null-checked; the other three views must exist in the layout
		// whenever a listener is passed.
		if(ll_btn_back != null)
			ll_btn_back.setOnClickListener(listener);
		if(listener != null)
			btn_note_hotest.setOnClickListener(listener);
		if(listener != null)
			btn_note_latest.setOnClickListener(listener);
		if(listener != null)
			btn_write_note.setOnClickListener(listener);
		
		return this;
	}
	public Button getBtn_note_hotest() {
		return btn_note_hotest;
	}
	public void setBtn_note_hotest(Button btn_note_hotest) {
		this.btn_note_hotest = btn_note_hotest;
	}
	public Button getBtn_note_latest() {
		return btn_note_latest;
	}
	public void setBtn_note_latest(Button btn_note_latest) {
		this.btn_note_latest = btn_note_latest;
	}
	public TextView getBtn_write_note() {
		return btn_write_note;
	}
	public void setBtn_write_note(TextView btn_write_note) {
		this.btn_write_note = btn_write_note;
	}
	public LinearLayout getLl_btn_back() {
		return ll_btn_back;
	}

	public void setLl_btn_back(LinearLayout ll_btn_back) {
		this.ll_btn_back = ll_btn_back;
	}
}
