/*
 * Builds one page of the main pager that shows the stored baby's picture and status texts and lets
 * the user swipe pages or enter the game. onCreateView inflates the layout, binds views through
 * the inner Holder, wires the arrow buttons to post SWIPE_LEFT or SWIPE_RIGHT to the handler, then
 * fills the texts. Holder.setValue re-reads the BabySetting into the shared bs field, and the
 * enter-game click later reads that field to pick the next activity.
 */
package com.talnoza.app.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talnoza.app.R;
import com.talnoza.app.bean.BabySetting;
import com.talnoza.app.ui.game.GameActivity;
import com.talnoza.app.ui.game.GameIndexActivity;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.view.CircleImageView;

public class GameViewPager extends Fragment implements View.OnClickListener {

private String TAG = getClass().getSimpleName();

private Handler handler;
private Holder holder = new Holder();
/**
 * Shared by onCreateView, Holder.setValue and the enter-game click, and each refresh replaces it
 * with the current value from AppContext.
 */
private BabySetting bs = null;

// 成员变量
private CircleImageView civ_main_func;
private CircleImageView iv_btn_left_view_g;
private CircleImageView iv_btn_right_view_g;
private View.OnClickListener turnClick = null;
/**
 * This is set only near the end of onCreateView. Until then the Holder's views are unbound, so
 * setValue must not write to them.
 */
private boolean initiated = false;

class Holder {
	private TextView tv_btn_enter_game;
	private TextView tv_baby_status;
	private TextView tv_baby_grade;
	private TextView tv_bulletin;
	private Button btn_status;
	
	/**
	 * Looks up the four text views and the status button in the inflated page and, when a listener
	 * is given, makes the enter-game text clickable.
	 */
	void from(View viewGroup, View.OnClickListener listener) {
		tv_btn_enter_game = (TextView)viewGroup.findViewById(R.id.tv_btn_enter_game);
		tv_baby_status = (TextView)viewGroup.findViewById(R.id.tv_baby_status);
		tv_baby_grade = (TextView)viewGroup.findViewById(R.id.tv_baby_grade);
		tv_bulletin = (TextView)viewGroup.findViewById(R.id.tv_bulletin);
		
		if (listener != null) { tv_btn_enter_game.setOnClickListener(listener); }
		
		btn_status = (Button)viewGroup.findViewById(R.id.btn_status);
	}

	void setValue() {
		// Provide viewgroup re-initialization.
		bs = AppContext.getInstance().getBabySetting();
		// The texts are written only when a setting exists and the views are bound, so an
		// updateView call before onCreateView just logs.
		if (bs != null && initiated ) {
			Log.d(TAG, "bs IS NOT NULL!!   " + bs.toString());
			// Missing numbers show as 0, and the score also falls back to 0 when the owner is
			// missing. For example, a null favors with feeding 3 formats as favors 0 and feeding 3
			// in the status pattern.
			final int favors = bs.getFavors() == null ? 0 : bs.getFavors();
			final int feeding = bs.getFeeding() == null ? 0 : bs.getFeeding();
			final int mood = bs.getMood() == null ? 0 : bs.getMood();
			final int clean = bs.getClean() == null ? 0 : bs.getClean();
			final int score = 
					bs.getOwner() == null || bs.getOwner().getScore() == null 
					? 0 : bs.getOwner().getScore();
			// 设置各项状态数值
			tv_baby_status.setText(AppUtils.strFormat(R.string.text_baby_status_ptn, favors, feeding, mood, clean));
			tv_baby_grade.setText(AppUtils.strFormat(R.string.text_baby_score_ptn, score));
			
			tv_bulletin.setText(AppUtils.strFormat(bs.getBabySay()));
			btn_status.setText(AppUtils.strFormat(bs.getStatusStr()));
		} else {
			Log.d(TAG, "bs IS NULL!!");
		}
		
	}
}

/**
 * The handler is only stored in a field, so a fragment built through this constructor alone has no
 * handler, and its arrow clicks just log.
 */
public GameViewPager() {}

/**
 * You must instantiate an instance of this class only by using this static 
 * convenient method!
 */
public static GameViewPager getInstance(Handler handler) {
	GameViewPager fragment = new GameViewPager();
	fragment.setHandler(handler);
	
	return fragment;
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	View view = inflater.inflate(R.layout.vp_game, container, false);
	// 取得BabySetting以初始化中央图片
	bs =  AppContext.getInstance().getBabySetting();
	// 绑定controller
	civ_main_func = (CircleImageView) view.findViewById(R.id.civ_main_func);
	// With no baby setting the layout's own picture stays, as setValue skips the texts.
	if (bs != null) civ_main_func.setImageResource(bs.getBabyScene());
	// The fragment itself handles this click, together with the enter-game text.
	civ_main_func.setOnClickListener(this);
	
	// 绑定个人数据
	holder.from(view, this);
	// 左右切换按钮
	turnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_btn_left_view_g:
				if(handler != null) {
					handler.obtainMessage(MainFragment.SWIPE_LEFT).sendToTarget();
				}
				Log.d(TAG, "iv_btn_left_view_g clicked!");
				break;

			case R.id.iv_btn_right_view_g:
				if (handler != null) {
					handler.obtainMessage(MainFragment.SWIPE_RIGHT).sendToTarget();
				}
				Log.d(TAG, "iv_btn_right_view_g clicked!");
				break;

			default:
				break;
			}
		}
	};

	iv_btn_left_view_g = (CircleImageView) view
			.findViewById(R.id.iv_btn_left_view_g);
	iv_btn_left_view_g.setOnClickListener(turnClick);

	iv_btn_right_view_g = (CircleImageView) view
			.findViewById(R.id.iv_btn_right_view_g);
	iv_btn_right_view_g.setOnClickListener(turnClick);
	
	initiated = true;
	holder.setValue();
	return view;
}

@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.civ_main_func:
	// Both the picture and the enter-game text fall through to the same login-gated action.
	case R.id.tv_btn_enter_game:
		AppUtils.loginIntercept((ActivityContext) getActivity(), new AppUtils.OnLoginInterceptListener() {
			@Override
			public void intercept(boolean handled) {
				// Navigation happens only when the intercept reports that the click was not
				// handled. A missing setting, a missing sex or a sex below 1 opens
				// GameIndexActivity, while sex 2, for example, opens GameActivity.
				if (!handled) {
					// 进入游戏. 若无性别,则进入取性别页面，创建游戏数据
					if (bs == null || bs.getSex() == null || bs.getSex() < 1) {
						startActivity(new Intent(GameViewPager.this.getActivity(), GameIndexActivity.class));
					} else {
						startActivity(new Intent(GameViewPager.this.getActivity(), GameActivity.class));
					}
				}
			}
		});
		break;

	default:
		break;
	}
}

/**
 * Refreshes the status texts from the latest BabySetting without rebuilding the view.
 */
public void updateView() {
	this.holder.setValue();
}

public Handler getHandler() {
	return handler;
}

public void setHandler(Handler handler) {
	this.handler = handler;
}
}
