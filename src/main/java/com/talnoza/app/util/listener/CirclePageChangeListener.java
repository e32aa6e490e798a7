/*
 * Keeps a ViewPager looping. The pages list holds a copy of the last real page at index 0 and a
 * copy of the first real page at the end. onPageSelected works out the matching real page and
 * records whether a jump is needed. Once scrolling settles, onPageScrollStateChanged jumps there
 * without animation.
 */
package com.talnoza.app.util.listener;

import android.support.v4.view.ViewPager;

import java.util.List;

public class CirclePageChangeListener<T extends List> implements ViewPager.OnPageChangeListener {
	private T pages;
	private int pageIndex;
	private ViewPager viewPager;
	private boolean replace = false;

	public CirclePageChangeListener(ViewPager viewPager, T pages) {
		this.viewPager = viewPager;
		this.pages = pages;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		pageIndex = position;
		// With 5 pages, position 0 maps to 3 and position 4 maps to 1, while positions 1 to 3 stay
		// as they are.
		if (position == 0) {
			pageIndex = pages.size() - 2;
		} else if (position == pages.size() - 1) {
			pageIndex = 1;
		}
		if (position != pageIndex) {
			 replace = true;
		 }else{
			 replace = false;
		 }
	}
	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			if(replace){
				// Waiting for the idle state lets the swipe finish before the switch, and false
				// makes the switch instant.
				viewPager.setCurrentItem(pageIndex, false);
			}
		}
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}
