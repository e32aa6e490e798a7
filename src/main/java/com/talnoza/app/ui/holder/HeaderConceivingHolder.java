/*
 * Binds the three tab buttons and the have-baby text of a fragment header, and marks one tab as
 * selected. from must run first with a non-null view, since setTabActive uses both the stored
 * fragment and the buttons.
 */
package com.talnoza.app.ui.holder;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnoza.app.R;

public class HeaderConceivingHolder {
	protected Fragment context;
	protected Button btn_header_0;
	protected Button btn_header_1;
	protected Button btn_header_2;
	
	protected TextView tv_btn_have_baby;
	
	public HeaderConceivingHolder from(Fragment context, View view, View.OnClickListener listener) {
		this.context = context;
		if(view == null) {
			return this;
		}
		this.tv_btn_have_baby = (TextView) view.findViewById(R.id.tv_btn_have_baby);
		this.btn_header_0 = (Button) view.findViewById(R.id.btn_header_0);
		// Tags 0, 1 and 2 let one shared click listener tell which tab was pressed, and match the
		// index setTabActive takes.
		this.btn_header_0.setTag(0);
		this.btn_header_1 = (Button) view.findViewById(R.id.btn_header_1);
		this.btn_header_1.setTag(1);
		this.btn_header_2 = (Button) view.findViewById(R.id.btn_header_2);
		this.btn_header_2.setTag(2);
		
		// Without a listener the views are only bound; with one, all four views get it, the
		// have-baby text only when the layout has it.
		if(listener == null) {
			return this;
		}
		if(tv_btn_have_baby != null)
			tv_btn_have_baby.setOnClickListener(listener);
		if(listener != null)
			btn_header_0.setOnClickListener(listener);
		if(listener != null)
			btn_header_1.setOnClickListener(listener);
		if(listener != null)
			btn_header_2.setOnClickListener(listener);
		
		return this;
	}

	public void setTabActive(int index) {
		// Reading colors through the fragment's resources needs the fragment to be attached.
		int c = context.getResources().getColor(R.color.text_pink);
		int cw = context.getResources().getColor(R.color.white);
		// All tabs are reset to pink text on the white background, then the chosen one gets white
		// text on the filled background; an index outside 0 to 2 leaves every tab unselected.
		btn_header_0.setTextColor(c);
		btn_header_1.setTextColor(c);
		btn_header_2.setTextColor(c);
		btn_header_0.setBackgroundResource(R.drawable.bg_btn_title_switch_white);
		btn_header_1.setBackgroundResource(R.drawable.bg_btn_title_switch_white);
		btn_header_2.setBackgroundResource(R.drawable.bg_btn_title_switch_white);
		switch (index) {
		case 0:
			btn_header_0.setTextColor(cw);
			btn_header_0.setBackgroundResource(R.drawable.bg_btn_title_switch);
			break;
		case 1:
			btn_header_1.setTextColor(cw);
			btn_header_1.setBackgroundResource(R.drawable.bg_btn_title_switch);
			break;
		case 2:
			btn_header_2.setTextColor(cw);
			btn_header_2.setBackgroundResource(R.drawable.bg_btn_title_switch);
			break;
		default:
			break;
		}
	}

	public Button getBtn_header_0() {
		return btn_header_0;
	}

	public void setBtn_header_0(Button btn_header_0) {
		this.btn_header_0 = btn_header_0;
	}

	public Button getBtn_header_1() {
		return btn_header_1;
	}

	public void setBtn_header_1(Button btn_header_1) {
		this.btn_header_1 = btn_header_1;
	}

	public Button getBtn_header_2() {
		return btn_header_2;
	}

	public void setBtn_header_2(Button btn_header_2) {
		this.btn_header_2 = btn_header_2;
	}

	public TextView getTv_btn_have_baby() {
		return tv_btn_have_baby;
	}

	public void setTv_btn_have_baby(TextView tv_btn_have_baby) {
		this.tv_btn_have_baby = tv_btn_have_baby;
	}
}
