/*
 * Callback that receives the WheelView together with its old and new values when the value
 * changes.
 */
package com.talnoza.app.view;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
