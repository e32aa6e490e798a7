/*
 * A pager page that shows the MiaoSha circle image and two arrow buttons. The arrows do not move
 * the pager themselves: they post SWIPE_LEFT or SWIPE_RIGHT to the handler supplied through
 * getInstance. The owner of that handler turns the message into a page change.
 */
package com.talnoza.app.ui.main;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnoza.app.R;
import com.talnoza.app.view.CircleImageView;

public class MiaoShaViewPager extends Fragment {

	private CircleImageView civ_main_func;
	private Handler handler;

	private CircleImageView iv_btn_left_view_m;
	private CircleImageView iv_btn_right_view_m;

	/**
	 * Creates the page with the handler its arrows post to. An instance made any other way has no
	 * handler, and its arrows do nothing.
	 */
	public static MiaoShaViewPager getInstance(Handler handler) {
		MiaoShaViewPager m = new MiaoShaViewPager();
		m.setHandler(handler);
		return m;
	}

	ViewPager vp_view_pager;
	private View.OnClickListener turnClick = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vp_miaosha, container, false);
		civ_main_func = (CircleImageView) view.findViewById(R.id.civ_main_func);
		civ_main_func.setImageResource(R.drawable.eg_miaosha_circle);
        vp_view_pager = (ViewPager) getActivity().findViewById(R.id.vp_view_pager1);
		turnClick = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each arrow is matched by its view id; clicks on any other id are ignored.
				switch (v.getId()) {
					case R.id.iv_btn_left_view_m:
						if (handler != null) {
							handler.obtainMessage(MainFragment.SWIPE_LEFT).sendToTarget();
						}
						break;

					case R.id.iv_btn_right_view_m:
						if (handler != null) {
							handler.obtainMessage(MainFragment.SWIPE_RIGHT).sendToTarget();
						}
						break;
				}
			}

		};
		iv_btn_left_view_m = (CircleImageView) view.findViewById(R.id.iv_btn_left_view_m);
		iv_btn_left_view_m.setOnClickListener(turnClick);
		iv_btn_right_view_m = (CircleImageView) view.findViewById(R.id.iv_btn_right_view_m);
		iv_btn_right_view_m.setOnClickListener(turnClick);
		return view;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
