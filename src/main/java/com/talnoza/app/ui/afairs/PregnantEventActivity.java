/*
 * Shows one pregnancy event's title, first image, first video, text and creation time. onInitView
 * reads an event passed as JSON in the "DATA" extra and fills the views through Holder. If no
 * event was passed, onInitData requests today's event from NetClient. The handler then fills the
 * same Holder when QUERY_DAY_PREGNANT_EVENT_SUCCESS arrives. Holder.from must run before setValue,
 * because setValue writes to the views that from looks up.
 */
package com.talnoza.app.ui.afairs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.reflect.TypeToken;
import com.talnoza.app.R;
import com.talnoza.app.bean.PregnantEvent;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;

import java.util.Date;

public class PregnantEventActivity extends BaseActivity implements ActivityContext {
	
	private PregnantEvent pregnantEvent;
	private Holder holder;
	
	/**
	 * Keeps the looked-up views so that the passed event and the one loaded from the network are
	 * drawn by the same code.
	 */
	class Holder{
		TextView tv_title;
		ImageView iv_image;
		TextView tv_source;
		TextView tv_content;
		TextView tv_date_time;
		VideoView vv_video;
		
		void from(Activity activity){
			tv_title = (TextView) activity.findViewById(R.id.tv_event_title);
			iv_image = (ImageView) activity.findViewById(R.id.iv_image);
			tv_source = (TextView) activity.findViewById(R.id.tv_source);
			tv_content = (TextView) activity.findViewById(R.id.tv_content);
			tv_date_time = (TextView) activity.findViewById(R.id.tv_date_time);
			vv_video = (VideoView) activity.findViewById(R.id.vv_video);
		}
		
		void setValue(PregnantEvent data){
			tv_title.setText(data.getTitle());
			
			// Only the first image is used, and the ImageView's visibility is changed only when
			// the list has at least one entry.
			if(data.getImageList() != null && data.getImageList().size() > 0){
				iv_image.setVisibility(View.VISIBLE);
				AppUtils.loadImage(imageLoader, iv_image, data.getImageList().get(0).getPath(), 
						new AppUtils.DefaultImageListener(iv_image){
					@Override
					public void onResponse(ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
						if(imageContainer.getBitmap() != null){
							Bitmap bm = imageContainer.getBitmap();
							// The bitmap is laid out at the full display width, and AppUtils works
							// out the height from the bitmap for that width.
							int x = appContext.getDisplaySize().x;
							int y = AppUtils.getImageHeightByWidth(bm, x);
							LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(x, y);
							iv_image.setLayoutParams(lp);
							iv_image.setImageBitmap(bm);
						}
					}
				});
			}
			
			if(data.getVideoList() != null && data.getVideoList().size() > 0){
				vv_video.setVisibility(View.VISIBLE);
				vv_video.setVideoURI(Uri.parse(data.getVideoList().get(0).getUrl()));
				// The video does not start by itself; it plays only after the video view is
				// tapped.
				vv_video.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						vv_video.start();
					}
				});
			}
			
			tv_content.setText(data.getContent());
			tv_date_time.setText(AppUtils.sdf_default.format(data.getCreateTime()));
		}
	}

	@Override
	public View onInitView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pregnant_event);
		if(getIntent().hasExtra("DATA")){
			String json = getIntent().getStringExtra("DATA");
			// The anonymous TypeToken subclass carries the PregnantEvent type, so
			// AppUtils.fromJson knows what to build from the JSON.
			pregnantEvent = AppUtils.fromJson(json, new TypeToken<PregnantEvent>(){}.getType());
		}
		
		holder = new Holder();
		holder.from(this);
		// without passed data the event is loaded in onInitData
		if(pregnantEvent != null){
			holder.setValue(pregnantEvent);
		}

		// The handler reuses holder, so holder has to be bound before a success message is
		// handled.
		handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
			
			@Override
			public boolean handle(Message msg) {
				switch(msg.what){
				case QUERY_DAY_PREGNANT_EVENT_SUCCESS:
					PregnantEvent d = (PregnantEvent) msg.obj;
					holder.setValue(d);
					break;
				}
				return true;
			}
		});
		return null;
	}

	@Override
	public void onInitListener(View view) {
		
	}

	@Override
	public void onInitData(View view) {
		headerHolder.getTv_title().setText(getString(R.string.header_title_pregnant_event));
		// A network load happens only when no event came with the intent, and it always asks for
		// today's date.
		if(pregnantEvent == null){
			NetClient.loadDayPregnantEvent(this, new Date());
		}
	}

}
