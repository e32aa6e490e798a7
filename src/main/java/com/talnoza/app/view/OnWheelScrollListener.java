/*
 * Callbacks fired when a WheelView starts scrolling and when it stops.
 */
package com.talnoza.app.view;

public interface OnWheelScrollListener
{
	void onScrollingStarted(WheelView wheel);
	void onScrollingFinished(WheelView wheel);
}
