/*
 * Shows one knowledge-base entry whose id arrives as the "id" intent extra. onInitView binds the
 * views through Holder, installs the message handler and then calls loadData. The network callback
 * in loadData parses the reply and posts a message, which the handler turns into a Holder.setValue
 * call. The fetched Knowledge is kept in entity and shared by the display code and the collect
 * button. The first attached video plays when its wrapper is tapped, the first image is sized to
 * the screen width, and playback stops whenever the activity pauses.
 */
package com.talnoza.app.ui.knowledge;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.talnoza.app.R;
import com.talnoza.app.bean.Image;
import com.talnoza.app.bean.Knowledge;
import com.talnoza.app.bean.Video;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.EntityRequest;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;

import org.json.JSONObject;

public class KnowledgeDetailActivity extends BaseActivity implements ActivityContext {
	private TextView tv_btn_collect;
	/**
	 * Null until a successful detail reply arrives; the collect button checks for null, so taps
	 * before then do nothing.
	 */
	private Knowledge entity;
	/**
	 * Created in onInitView before any click or message can reach it; onClick and onPause use its
	 * video view directly.
	 */
	private Holder holder = null;

	@Override
	public View onInitView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_knowledge_detail);

		tv_btn_collect = (TextView) findViewById(R.id.tv_btn_collect);
		tv_btn_collect.setOnClickListener(this);

		String id = getIntent().getStringExtra("id");
		// Views must be bound after setContentView and before loadData, because the reply handler
		// writes into them through setValue.
		holder = new Holder();
		holder.from(this);

		// Assigned before loadData runs, since the network callback obtains and sends its message
		// through this handler.
		handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {

			@Override
			public boolean handle(Message msg) {
				switch (msg.what) {
				case QUERY_SUCCESS:
					// loadData sets this code only after storing the parsed data in entity, so
					// setValue reads the fresh value.
					holder.setValue(entity);
					break;
				// result of NetClient.userCollectKnowledge
				case USER_COLLECT_KNOWLEDGE_SUCCESS:
					Toast.makeText(KnowledgeDetailActivity.this, getString(R.string.text_knowledge_collect_success), Toast.LENGTH_SHORT).show();
					break;
				}
				return true;
			}
		});

		loadData(id);
		return null;
	}

	/**
	 * Holds the detail screen's views and the chosen video's Uri; from must run before setValue or
	 * playVideo.
	 */
	class Holder {
		TextView name, datetime, content;
		ImageView imageView;
		TextView read;
		private FrameLayout fl_video_wrapper;
		private VideoView vv_video;
		/**
		 * Stays null when the entry has no video, which makes playVideo do nothing.
		 */
		private Uri video_uri = null;
		ImageView iv_cover;

		void from(Activity activity) {
			name = (TextView) activity.findViewById(R.id.activity_knowledge_detail_name);
			datetime = (TextView) activity.findViewById(R.id.activity_knowledge_detail_datetime);
			content = (TextView) activity.findViewById(R.id.activity_knowledge_detail_content);
			imageView = (ImageView) activity.findViewById(R.id.iv_img);
			read = (TextView) activity.findViewById(R.id.activity_knowledge_detail_read);
			vv_video = (VideoView) activity.findViewById(R.id.vv_video);
			fl_video_wrapper = (FrameLayout) activity.findViewById(R.id.fl_video_wrapper);
			fl_video_wrapper.setOnClickListener(KnowledgeDetailActivity.this);
			iv_cover = (ImageView) activity.findViewById(R.id.iv_cover);
		}

		/**
		 * Attaches a new MediaController and points the VideoView at video_uri; playback starts,
		 * and the cover is hidden, only once the player reports it is prepared.
		 */
		public void playVideo() {
			if (video_uri != null) {
				MediaController mc = new MediaController(KnowledgeDetailActivity.this);
				mc.bringToFront();
				vv_video.setMediaController(mc);
				vv_video.setVideoURI(video_uri);
				vv_video.requestFocus();
				vv_video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						progressDialog.dismiss();
						iv_cover.setVisibility(View.GONE);
						mp.start();
					}
				});
			}
		}

		/**
		 * Only the first element of each list is used; an entry with two videos plays just the
		 * first.
		 */
		void setValue(Knowledge data) {
			name.setText("" + data.getName());
			datetime.setText("" + AppUtils.sdf_default.format(data.getCreateTime()));
			content.setText("" + data.getContent());
			read.setText("" + data.getRead());
			// A null or empty video list hides the whole video area.
			if (data.getVideoList() != null && data.getVideoList().size() > 0) {
				fl_video_wrapper.setVisibility(View.VISIBLE);
				Video v = data.getVideoList().get(0);
				video_uri = Uri.parse(v.getUrl());
				fl_video_wrapper.setVisibility(View.VISIBLE);
			} else {
				fl_video_wrapper.setVisibility(View.GONE);
			}
			if (data.getImageList() != null && data.getImageList().size() > 0) {
				Image img = data.getImageList().get(0);
				AppUtils.loadImage(imageLoader, imageView, img.getPath(), new AppUtils.DefaultImageListener(imageView) {

					@Override
					public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
						if (imageContainer.getBitmap() != null) {
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							lp.width = appContext.getDisplaySize().x;
							lp.height = AppUtils.getImageHeightByWidth(imageContainer.getBitmap(), appContext.getDisplaySize().x);
							imageView.setLayoutParams(lp);
							imageView.setImageBitmap(imageContainer.getBitmap());
						}
					}
				});
			}
		}
	}

	/**
	 * Posts the id wrapped in an EntityRequest to the detail endpoint and reports the outcome
	 * through handler.
	 */
	public void loadData(String id) {
		EntityRequest<String> req = new EntityRequest<String>();
		req.setEntity(id);

		NetClient.volleyPost(KnowledgeDetailActivity.this, req.toJson(), AppConstants.APIUris.ZHISHIKU_DETAIL, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				// On a non-success reply or a parse error the message keeps whatever what value
				// obtainDefaultMessage gave it; QUERY_SUCCESS is set only on the success path.
				Message msg = handler.obtainDefaultMessage();
				try {
					DefaultResponse<Knowledge> res = AppUtils.fromJson(jsonObject, new TypeToken<DefaultResponse<Knowledge>>() {
					}.getType());
					if (res.getMessage().isSuccess()) {
						entity = res.getData();
						msg.what = QUERY_SUCCESS;
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = "" + e.getMessage();
				}
				msg.sendToTarget();
			}
		}, handler, "KNOWLEDGE_LOAD");
	}

	@Override
	public void onInitListener(View view) {

	}

	@Override
	public void onInitData(View view) {
		headerHolder.getTv_title().setText(getString(R.string.header_title_knowledge_repository));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fl_video_wrapper:
			// The same tap pauses a playing video or starts one that is not playing.
			if (holder.vv_video.isPlaying()) {
				holder.vv_video.pause();
			} else {
				holder.playVideo();
				holder.iv_cover.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_btn_collect:
			// Collecting proceeds only when the login check does not intercept and the entry has
			// loaded; the result comes back as USER_COLLECT_KNOWLEDGE_SUCCESS.
			AppUtils.loginIntercept(this, new AppUtils.OnLoginInterceptListener() {
				
				@Override
				public void intercept(boolean intercept) {
					if (!intercept && entity != null) {
						NetClient.userCollectKnowledge(KnowledgeDetailActivity.this, entity.getId());						
					}
				}
			});
			break;
		}
		// Every click, handled here or not, is also passed on to the base class.
		super.onClick(view);
	}

	@Override
	protected void onPause() {
		// Stops playback when the screen leaves the foreground; a later tap goes through playVideo
		// again.
		holder.vv_video.stopPlayback();
		super.onPause();
	}
}
