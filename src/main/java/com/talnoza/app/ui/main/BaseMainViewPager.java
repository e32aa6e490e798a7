/*
 * Base for main pager pages that loads shared fade animations, a 500 ms fade-in and a 50 ms
 * fade-out, into static fields. Each onCreateView overwrites them, so every instance reads
 * whichever pair was loaded last.
 */
package com.talnoza.app.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.talnoza.app.R;

public abstract class BaseMainViewPager extends Fragment {
ImageView iv_btn_left_view;
ImageView iv_btn_right_view;
protected static Animation mShowAction = null;
protected static Animation mHiddenAction = null;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	mShowAction = AnimationUtils.loadAnimation(getActivity(),
			R.anim.abc_fade_in);
	mShowAction.setDuration(500);

	mHiddenAction = AnimationUtils.loadAnimation(getActivity(),
			R.anim.abc_fade_out);
	mHiddenAction.setDuration(50);

	return super.onCreateView(inflater, container, savedInstanceState);
}

/**
 * Empty body with no super call, so nothing is written into outState.
 */
@Override
public void onSaveInstanceState(Bundle outState) {

}

}
