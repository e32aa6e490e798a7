/*
 * Runs the virtual-baby screen: baby stats from the app-wide BabySetting, a horizontal list of
 * nine action buttons, and a frame animation in iv_video. The activity is the click listener for
 * the fixed buttons and for every list cell, and dispatches by view id. An action tap plays a boy
 * or girl animation chosen by the baby's sex. It also sends the action code and baby id to the
 * server through NetClient.gamePlay, and the handler refreshes the stats on SUBMIT_SUCCESS.
 * onResume only plays the sleep or surface animation, with action 0 so nothing is sent.
 */
package com.talnoza.app.ui.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnoza.app.R;
import com.talnoza.app.bean.BabySetting;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.EntityRequest;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.ui.knowledge.KnowledgeActivity;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.DefaultHandler;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class GameActivity extends BaseActivity implements ActivityContext {
	
	/**
	 * Its views are looked up by from() in onInitView; the other methods rely on that having run.
	 */
	private Holder holder = new Holder();
	private BaseAdapter adapter;
	
	
	/**
	 * The animation now on iv_video; play stops it before installing a new one.
	 */
	private AnimationDrawable animationDrawable;
	
	private List<Img> dataList = new ArrayList<Img>();
	// number of function buttons visible at once in the horizontal list
	private int show_btn_func_count= 4;
	/**
	 * Width in pixels of each list cell, set in onInitView and read when a cell is created.
	 */
	private int size_btn_func = 0;

	@Override
	public View onInitView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_game);
		holder.from(this, this);
		holder.setValue(appContext.getBabySetting());
		
		// Each id becomes the id of a list cell, and onClick switches on it, so these ids must
		// match the cases there.
		dataList.add(new Img(R.id.id_btn_play_toy,R.drawable.btn_play_toy));
		dataList.add(new Img(R.id.id_btn_eat_cookie,R.drawable.btn_eat_cookie));
		dataList.add(new Img(R.id.id_btn_play_balloon,R.drawable.btn_play_balloon));
		dataList.add(new Img(R.id.id_btn_nipple,R.drawable.btn_nipple));
		dataList.add(new Img(R.id.id_btn_milk_paste,R.drawable.btn_milk_paste));
		dataList.add(new Img(R.id.id_btn_feed_milk,R.drawable.btn_feed_milk));
		dataList.add(new Img(R.id.id_btn_listen_music,R.drawable.btn_listen_music));
		dataList.add(new Img(R.id.id_btn_take_bath,R.drawable.btn_take_bath));
		dataList.add(new Img(R.id.id_btn_sleep,R.drawable.btn_sleep));
		// For example, on a display 1080 px wide with dp1 at 3, each cell is (1080 - 60) / 4 = 255
		// px wide, so four fill the width less the margin.
		size_btn_func = (appContext.getDisplaySize().x - 20 * dp1) / show_btn_func_count;
		
		return null;
	}

	@Override
	public void onInitListener(View view) {
	}

	@Override
	public void onInitData(View view) {
		headerHolder.getTv_title().setText(getString(R.string.header_title_lmyc));
		
		handler = new DefaultHandler(this,new DefaultHandler.DefaultMessageHandler(){
			@Override
			public boolean handle(Message msg) {
				switch (msg.what) {
				case SUBMIT_SUCCESS:
					// Rereads the baby setting from appContext to refresh the stats after a sync
					// reply.
					holder.setValue(appContext.getBabySetting());
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		adapter = new BaseAdapter(){
			@Override
			public int getCount() {
				return dataList.size();
			}
			@Override
			public Object getItem(int position) {
				return dataList.get(position);
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Img img = dataList.get(position);
				
				ImageView iv = null;
				// New cells are plain ImageViews with a fixed width. Recycled cells keep their
				// listener and size.
				if(convertView == null){
					iv = new ImageView(GameActivity.this);
					convertView = iv;
					iv.setOnClickListener(GameActivity.this);
					
					AbsHListView.LayoutParams lp = new AbsHListView.LayoutParams(size_btn_func, ViewGroup.LayoutParams.WRAP_CONTENT);
					convertView.setLayoutParams(lp);
					
				}else{
					iv = (ImageView) convertView;
				}
				
				iv.setImageResource(img.src);
				// Set on every bind because recycling can hand this view to another position, and
				// onClick finds the action by this id.
				iv.setId(img.id);
				
				return convertView;
			}
		};
		holder.hlv_game_funcs.setAdapter(adapter);
		
		
		int maxScrollAmount = holder.hlv_game_funcs.getMaxScrollAmount();
		int firstVisiblePosition = holder.hlv_game_funcs.getFirstVisiblePosition();
		Log.d(TAG, "getMaxScrollAmount:" + maxScrollAmount + "  getFirstVisiblePosition:" + firstVisiblePosition);
		holder.hlv_game_funcs.setOnScrollListener(new AbsHListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsHListView absHListView, int scrollState) {
				int maxScrollAmount = holder.hlv_game_funcs.getMaxScrollAmount();
				int firstVisiblePosition = holder.hlv_game_funcs.getFirstVisiblePosition();
				Log.d(TAG, "getMaxScrollAmount:" + maxScrollAmount + "  getFirstVisiblePosition:" + firstVisiblePosition);
			}


			// With nine items and four visible, the indicator hides only when the first visible
			// position is 9 - 4 = 5, that is, items 5 to 8 are on screen. Every other position
			// shows it.
			@Override
			public void onScroll(AbsHListView absHListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// hide the "more" indicator once the list is scrolled to its end
				if(holder.hlv_game_funcs.getFirstVisiblePosition() == (dataList.size() - show_btn_func_count)){
					holder.iv_btn_g_funcs_indicator.setVisibility(View.GONE);
				}else{
					holder.iv_btn_g_funcs_indicator.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	@Override
	public void onClick(View view) {
		// Fixed buttons are matched first; every other id, the action cells included, falls to the
		// default branch.
		switch (view.getId()) {
		case R.id.ll_btn_game_rank:
			startActivity(new Intent(this, GameRankActivity.class));
			break;
		case R.id.tv_btn_knowledge:
			startActivity(new Intent(this, KnowledgeActivity.class));
			break;
		case R.id.ll_btn_back:
			this.finish();
			break;
		default:
			// A sleeping baby only gets a toast: no animation, no server sync, and super.onClick
			// is not reached.
			if(appContext.getBabySetting().isSleeping()){
				Toast.makeText(this, getString(R.string.baby_say_2), Toast.LENGTH_LONG).show();
			}else{
				// The second argument of play is the action code sent to the server: 4 for sleep,
				// 3 for bath, 2 for toy, balloon, nipple and music, 1 for cookie, milk paste and
				// feeding milk. Boys use the vgb_ animations and any other sex the vgg_ ones.
				if(appContext.getBabySetting().getSex().equals(BabySetting.SEX_BOY)){
		        	switch (view.getId()) {
					case R.id.id_btn_sleep:
						play(R.drawable.vgb_sleep,4);
						break;
					case R.id.id_btn_play_toy:
						play(R.drawable.vgb_play_toy,2);
						break;
					case R.id.id_btn_play_balloon:
						play(R.drawable.vgb_play_balloon,2);
						break;
					case R.id.id_btn_eat_cookie:
						play(R.drawable.vgb_eat_cookie,1);
						break;
					case R.id.id_btn_nipple:
						play(R.drawable.vgb_nipple,2);
						break;
					case R.id.id_btn_milk_paste:
						play(R.drawable.vgb_eat_milk_paste,1);
						break;
					case R.id.id_btn_take_bath:
						play(R.drawable.vgb_take_bath,3);
						break;
					case R.id.id_btn_feed_milk:
						play(R.drawable.vgb_drink_milk,1);
						break;
					case R.id.id_btn_listen_music:
						play(R.drawable.vgb_music,2);
						break;
					default:
						break;
					}
		        }else{
		        	switch (view.getId()) {
					case R.id.id_btn_sleep:
						play(R.drawable.vgg_sleep,4);
						break;
					case R.id.id_btn_play_toy:
						play(R.drawable.vgg_play_toy,2);
						break;
					case R.id.id_btn_play_balloon:
						play(R.drawable.vgg_play_balloon,2);
						break;
					case R.id.id_btn_eat_cookie:
						play(R.drawable.vgg_eat_cookie,1);
						break;
					case R.id.id_btn_nipple:
						play(R.drawable.vgg_nipple,2);
						break;
					case R.id.id_btn_milk_paste:
						play(R.drawable.vgg_eat_milk_paste,1);
						break;
					case R.id.id_btn_take_bath:
						play(R.drawable.vgg_take_bath,3);
						break;
					case R.id.id_btn_feed_milk:
						play(R.drawable.vgg_drink_milk,1);
						break;
					case R.id.id_btn_listen_music:
						play(R.drawable.vgg_music,2);
						break;
					default:
						break;
					}
		        }
				
				// Reached only for a baby that is awake, after the action has been played and
				// synced.
				super.onClick(view);
			}
			
			break;
		}
	}
	
	@Override
	protected void onResume() {
		if(appContext.getBabySetting().isSleeping()){
			// Only animates (action 0): the server already has the baby asleep.
			if(appContext.getBabySetting().getSex().equals(BabySetting.SEX_BOY)){
	    		play(R.drawable.vgb_sleep,0);
	    	}else{
	    		play(R.drawable.vgg_sleep,0);
	    	}
		}else{
			// SEX_BOY is an int, so == unboxes the sex and compares values, as equals does in the
			// sleeping branch above.
			if(appContext.getBabySetting().getSex() != null && appContext.getBabySetting().getSex() == BabySetting.SEX_BOY){
	    		play(R.drawable.vgb_surface,0);
	    	}else{
	    		play(R.drawable.vgg_surface,0);
	    	}
		}
		super.onResume();
	}

	// ===========================private===================================
	
	private void play(final int drawableRes,final int action) {
		// A running animation is stopped before its view's background is replaced.
		if((animationDrawable != null) && (animationDrawable.isRunning())){
			animationDrawable.stop();
		}
		holder.iv_video.setBackgroundResource(drawableRes);
		// The cast expects each resource passed to play to inflate to an AnimationDrawable.
		animationDrawable = (AnimationDrawable) holder.iv_video.getBackground();
		
		// The worker thread only posts start back to the UI thread, which defers it to a later UI
		// message, after the current callback such as onResume has returned. The posted code reads
		// the field when it runs, so if play is called again first, the newer drawable is the one
		// started.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						animationDrawable.start();
					}
				});
			}
		});
		
		t.start();
		
		//================================================同步服务器===========================
		if(action > 0){
			// Action 0, used by onResume, plays the animation without contacting the server.
			sync(action);
		}
	}
	
	private void sync(Integer action){
		EntityRequest<String[]> req = new EntityRequest<String[]>();
		// The entity is the action as a string followed by the baby id; action 3 gives {"3", id}.
		req.setEntity(new String[]{action + "",appContext.getBabySetting().getId()});
		
		NetClient.gamePlay(null, handler, req, "GAME_SYNC");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; other keys, such as volume, keep their usual handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the screen at once and the key is reported as consumed.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Binds this screen's views once; from must be called before setValue. Of the fixed buttons,
	 * from() wires only the rank and knowledge buttons to the listener.
	 */
	class Holder{
		HListView hlv_game_funcs;
		TextView tv_baby_grade;
		TextView tv_score;
		ImageView iv_btn_g_funcs_indicator;
		
		TextView tv_sleep;
		TextView tv_feeding;
		TextView tv_mood;
		TextView tv_clean;
		
		ImageView iv_video;
		
		LinearLayout ll_btn_game_rank;
		TextView tv_btn_knowledge;
		
		void from(Activity activity,View.OnClickListener ocl){
			hlv_game_funcs = (HListView) activity.findViewById(R.id.hlv_list_view);
			tv_baby_grade = (TextView) activity.findViewById(R.id.tv_baby_grade);
			tv_score = (TextView) activity.findViewById(R.id.tv_score);
			iv_btn_g_funcs_indicator = (ImageView) activity.findViewById(R.id.iv_btn_g_funcs_indicator);
			
			tv_sleep = (TextView) activity.findViewById(R.id.tv_sleep);
			tv_feeding = (TextView) activity.findViewById(R.id.tv_feeding);
			tv_mood = (TextView) activity.findViewById(R.id.tv_mood);
			tv_clean = (TextView) activity.findViewById(R.id.tv_clean);
			
			iv_video = (ImageView) activity.findViewById(R.id.iv_video);
			
			ll_btn_game_rank = (LinearLayout) activity.findViewById(R.id.ll_btn_game_rank);
			ll_btn_game_rank.setOnClickListener(ocl);
			
			tv_btn_knowledge = (TextView) activity.findViewById(R.id.tv_btn_knowledge);
			tv_btn_knowledge.setOnClickListener(ocl);
		}
		
		void setValue(BabySetting babySetting){
			tv_sleep.setText(babySetting.getFavors() + "");
			tv_feeding.setText(babySetting.getFeeding() + "");
			tv_mood.setText(babySetting.getMood() + "");
			tv_clean.setText(babySetting.getClean() + "");
			
			int score = 0;
			// A null owner score is shown as 0.
			if(babySetting.getOwner().getScore() != null){
				score = babySetting.getOwner().getScore();
			}
			tv_score.setText(score + "");
			
			tv_baby_grade.setText("宝贝"+babySetting.getGrade()+"级");
		}
	}

	/**
	 * Pairs the id given to a list cell with the drawable shown on it.
	 */
	class Img{
		Integer id;
		Integer src;
		
		public Img(int id,int src){
			this.id = id;
			this.src = src;
		}
	}
}
