package com.talnoza.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talnoza.app.R;

/**
 * 默认开关类
 */
public class SwitcherDefault extends ImageView {
	/**
	 * The switch starts as on.
	 */
	private boolean status = true;

	public SwitcherDefault(Context context) {
		super(context);
	}

	public SwitcherDefault(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.img_switch_red_on);
	}


	public SwitcherDefault(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The one-argument constructor sets no picture, while status is still true.
		setImageResource(R.drawable.img_switch_red_on);
	}

	/**
	 * 关闭开关，并设定为红色
	 */
	public void setOff(){
		status = false;
		setImageResource(R.drawable.img_switch_red_off);
	}

	/**
	 * 开启红色开关
	 */
	public void setOn(){
		status = true;
		setImageResource(R.drawable.img_switch_red_on);
	}
	
	/**
	 * toggle on or off
	 *
	 * @return return true if now is ON, otherwise OFF
	 */
	public boolean toggle(){
		// Flips the state and the image together, then returns the new state.
		if (status) {
			setOff();
		} else {
			setOn();
		}
		return status;
	}
}
