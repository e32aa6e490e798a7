/*
 * Shows the player page of the home pager. The transport buttons call MusicService2 directly, and
 * the service's status comes back through musicHandler, which MainFragment forwards to this page.
 * musicHandler swaps the play and pause icon and starts or stops the spinning centre image; the
 * isAnimating flag makes repeated start or stop requests harmless. The arrow images post
 * SWIPE_LEFT or SWIPE_RIGHT to the handler given at getInstance, so MainFragment turns its own
 * pager.
 */
package com.talnoza.app.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnoza.app.R;
import com.talnoza.app.ui.music.MusicIndexActivity;
import com.talnoza.app.ui.music.MusicService2;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.view.CircleImageView;

/**
 * Music function page. musicHandler receives the MusicService2 status codes that MainFragment
 * forwards, and updates the play button and the rotation.
 */
public class MusicViewPager extends Fragment implements View.OnClickListener {

	/**
	 * Finds the controls. The six player controls go to musicFunc and the two arrows go to
	 * turnClick, so turnClick must already be built when from runs.
	 */
	class Holder {
		ImageView iv_btn_prev;
		ImageView iv_btn_play;
		ImageView iv_btn_stop;
		ImageView iv_btn_next;
		Button btn_liebiao;
		CircleImageView civ_main_func;
		CircleImageView iv_btn_left_view_mu;
		CircleImageView iv_btn_right_view_mu;

		void from(View view) {
			iv_btn_prev = (ImageView) view.findViewById(R.id.iv_btn_prev);
			iv_btn_prev.setOnClickListener(musicFunc);
			iv_btn_play = (ImageView) view.findViewById(R.id.iv_btn_play);
			iv_btn_play.setOnClickListener(musicFunc);
			iv_btn_stop = (ImageView) view.findViewById(R.id.iv_btn_stop);
			iv_btn_stop.setOnClickListener(musicFunc);
			iv_btn_next = (ImageView) view.findViewById(R.id.iv_btn_next);
			iv_btn_next.setOnClickListener(musicFunc);
			btn_liebiao = (Button) view.findViewById(R.id.btn_liebiao);
			btn_liebiao.setOnClickListener(musicFunc);
			civ_main_func = (CircleImageView) view.findViewById(R.id.civ_main_func);
			civ_main_func.setImageResource(R.drawable.eg_music_circle);
			civ_main_func.setOnClickListener(musicFunc);

			iv_btn_left_view_mu = (CircleImageView) view.findViewById(R.id.iv_btn_left_view_mu);
			iv_btn_left_view_mu.setOnClickListener(turnClick);
			iv_btn_right_view_mu = (CircleImageView) view.findViewById(R.id.iv_btn_right_view_mu);
			iv_btn_right_view_mu.setOnClickListener(turnClick);
		}

	}

	private Holder holder = new Holder();
	private Handler handler;
	private Handler musicHandler;

	/**
	 * Keeps the caller's handler in a field; it is not passed as a fragment argument.
	 */
	public static MusicViewPager getInstance(Handler handler) {
		MusicViewPager m = new MusicViewPager();
		m.setHandler(handler);
		return m;
	}

	private TextView tv_play_status;
	private TextView tv_bulletin;

	/**
	 * Stays null until onCreateView builds it, which happens before holder.from wires it to the
	 * arrows.
	 */
	private View.OnClickListener turnClick = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vp_music, container, false);
		turnClick = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.iv_btn_left_view_mu:
						// A page made without getInstance has no handler, so the arrow taps are
						// dropped.
						if (handler != null) {
							handler.obtainMessage(MainFragment.SWIPE_LEFT).sendToTarget();
						}
						break;

					case R.id.iv_btn_right_view_mu:
						if (handler != null) {
							handler.obtainMessage(MainFragment.SWIPE_RIGHT).sendToTarget();
						}
						break;
				}
			}

		};
		// A rebuilt view starts unturned, whatever the dropped one showed.
		isAnimating = false;
		holder.from(view);
		tv_play_status = (TextView) view.findViewById(R.id.tv_play_status);
		tv_bulletin = (TextView) view.findViewById(R.id.tv_bulletin);


		// Created with each view, so getMusicHandler returns null until the first onCreateView.
		musicHandler = new DefaultHandler((ActivityContext) getActivity(), new DefaultHandler.DefaultMessageHandler() {
			@Override
			public boolean handle(Message msg) {
				Log.d(MusicService2.class.getSimpleName(),
						"MusicViewPager musicHandler handles message:" + msg.obj + " " + msg.what);
				String[] statusInfo;
				switch (msg.what) {

					case MusicService2.PLAYER_STATUS_REFRESH:
						// Reads the player state from the service rather than from the message.
						if (MusicService2.isPlaying()) {
							holder.iv_btn_play.setImageResource(R.drawable.btn_music_pause);
						} else {
							holder.iv_btn_play.setImageResource(R.drawable.btn_music_play);
						}
						Log.d(MusicService2.class.getSimpleName(), "MusicViewPager musicHandler handles message: " +
								"MusicService2.PLAYER_STATUS_REFRESH");
						if (MusicService2.isPlaying()) {
							startAnimation();
						}
						// obj must be a String[] of at least two entries: the status text at 0 and
						// the bulletin text at 1.
						statusInfo = (String[]) msg.obj;
						tv_play_status.setText(statusInfo[0]);
						tv_bulletin.setText(statusInfo[1]);
						break;

					case MusicService2.MUSIC_STOP:
						Log.d(MusicService2.class.getSimpleName(), "MusicViewPager musicHandler handles message: " +
								"MusicService2.MUSIC_STOP");
						stopAnimation();
						holder.iv_btn_play.setImageResource(R.drawable.btn_music_play);
						break;

					case MusicService2.MUSIC_PAUSED:
						Log.d(MusicService2.class.getSimpleName(), "MusicViewPager musicHandler handles message: " +
								"MusicService2.MUSIC_PAUSED");
						// stopAnimation checks isAnimating again inside, so this outer check only
						// avoids the call.
						if (isAnimating) {
							stopAnimation();
						}
						holder.iv_btn_play.setImageResource(R.drawable.btn_music_play);

						break;

					case MusicService2.MUSIC_STARTED:
						Log.d(MusicService2.class.getSimpleName(), "MusicViewPager musicHandler handles message: " +
								"MusicService2.MUSIC_STARTED");
						// A repeated start message does not restart the spin, because
						// startAnimation returns early while isAnimating is set.
						startAnimation();
						holder.iv_btn_play.setImageResource(R.drawable.btn_music_pause);
						break;

				}
				return true;
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.civ_main_func:
			case R.id.btn_liebiao:
				startActivity(new Intent(getActivity(), MusicIndexActivity.class));
				break;
		}
	}


	private Animation operatingAnim;

	/**
	 * Swaps in the spinning image and turns off taps on it for as long as it turns. It loads
	 * R.anim.tip with a linear interpolator for a steady speed and clears any running animation
	 * before starting the new one.
	 */
	public void startAnimation(){
		if (!isAnimating) {
			isAnimating = true;
			holder.civ_main_func.setImageResource(R.drawable.music_bg);
			holder.civ_main_func.setEnabled(false);
			operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.tip);
			operatingAnim.setInterpolator(new LinearInterpolator());
			if (operatingAnim != null) {
				holder.civ_main_func.clearAnimation();
				holder.civ_main_func.startAnimation(operatingAnim);
			}
			holder.civ_main_func.hideShelter();
		}
	}


	/**
	 * Shared by startAnimation, stopAnimation and the pause path. onCreateView resets it to false.
	 */
	private boolean isAnimating = false;
	/**
	 * Undoes each step of startAnimation: it restores the static image, re-enables taps and shows
	 * the shelter again.
	 */
	public void stopAnimation(){
		if (isAnimating) {
			isAnimating = false;
			holder.civ_main_func.clearAnimation();
			holder.civ_main_func.setImageResource(R.drawable.eg_music_circle);
			holder.civ_main_func.setEnabled(true);
			holder.civ_main_func.showShelter();
		}
	}

	private View.OnClickListener musicFunc = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_btn_prev:
					MusicService2.prev();
					break;
				case R.id.iv_btn_play:
					if (MusicService2.isPlaying()) {
						MusicService2.pause();
					} else {
						MusicService2.play();
					}
					break;
				case R.id.iv_btn_stop:
					MusicService2.stop();
					break;
				case R.id.iv_btn_next:
					MusicService2.next();
					break;
				case R.id.btn_liebiao:
					startActivity(new Intent(getActivity(), MusicIndexActivity.class));
					break;
				case R.id.civ_main_func:
					startActivity(new Intent(getActivity(), MusicIndexActivity.class));
					break;
				case R.id.iv_btn_circulate:
					if (MusicService2.getInstance().isLoop()) {
						MusicService2.getInstance().setLoop(false);
					} else {
						MusicService2.getInstance().setLoop(true);
					}
					break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopAnimation();
	}

	@Override
	public void onPause() {
		// While music plays, the rotation keeps going, so the disc still turns when the page comes
		// back. Otherwise it is reset.
		if (!MusicService2.isPlaying()) {
			stopAnimation();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * MainFragment's forwarder reads this on every service message to reach the handler built in
	 * onCreateView.
	 */
	public Handler getMusicHandler() {
		return musicHandler;
	}

	public void setMusicHandler(Handler musicHandler) {
		this.musicHandler = musicHandler;
	}


}
