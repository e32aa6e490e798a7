/*
 * Shows the downloaded music list in a pull-to-refresh list and lets each row start or stop
 * playback. Row clicks, pulls and music service events all end as messages to the fragment's
 * DefaultHandler, which first closes the refresh spinner and then tells the adapter to redraw. The
 * adapter reads the list given by MusicService2.getInstance().getDownloaded() directly, so the
 * rows follow any change to that list once it redraws. onInitView must run before onResume,
 * because it creates the adapter and the handler.
 */
package com.talnoza.app.ui.music.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnoza.app.R;
import com.talnoza.app.bean.Music;
import com.talnoza.app.ui.main.BaseFragment;
import com.talnoza.app.ui.music.MusicRepository2Activity;
import com.talnoza.app.ui.music.MusicService2;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.DefaultHandler;

import java.util.List;

public class LocalMusicRepositoryViewPager2 extends BaseFragment implements
		ActivityContext,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	
	private PullToRefreshListView lv_list_view;
	/**
	 * The list is fetched once, when the fragment is built, and is never copied, so items added to
	 * it later show up on the next redraw.
	 */
	private List<Music> dataList = MusicService2.getInstance().getDownloaded();
	private MusicListAdapter adapter = null;
	
	
	/**
	 * Returns the handler created in onInitView, so it is null until the view has been built.
	 */
	@Override
	public Handler getHandler() {
		return this.handler;
	}
	
	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vp_local_music_repository, container, false);
		lv_list_view = (PullToRefreshListView) view.findViewById(R.id.lv_list_view_local);
		lv_list_view.setOnRefreshListener(this);
		adapter = new MusicListAdapter();
		lv_list_view.setAdapter(adapter);
		
		// before runs ahead of handle for each message, so any message, even one the switch
		// ignores, ends a pending pull-to-refresh.
		this.handler = new DefaultHandler(LocalMusicRepositoryViewPager2.this,new DefaultHandler.DefaultMessageHandler() {
			
			@Override
			public boolean before(android.os.Message msg) {
				lv_list_view.onRefreshComplete();
				return true;
			}
			
			@Override
			public boolean handle(android.os.Message msg) {
				switch (msg.what) {
				case MusicRepository2Activity.REFRESH_LIST:
				// Each of these ids only redraws the rows, so every play/pause icon follows its
				// Music's playing flag again.
				case MusicService2.MUSIC_STARTED:
				case MusicService2.MUSIC_COMPLETE:
				case MusicService2.MUSIC_PAUSED:
				case MusicService2.MUSIC_STOP:
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		return view;
	}
	
	@Override
	public void onClick(View view) {
	}
	
	private View.OnClickListener playClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the Music bound by ViewHolder.setValue. Rows are recycled, so it is
			// always the item the row shows now, not the one it was first made for.
			Music m = (Music)v.getTag();
			if (m!=null) {
				if(m.isPlaying()){
					MusicService2.stop();
				}else{
					MusicService2.play(m);
				}
				// The flag is flipped after the service call, and REFRESH_LIST then redraws the
				// row with the other icon.
				m.setPlaying(!m.isPlaying());
				handler.obtainMessage(MusicRepository2Activity.REFRESH_LIST).sendToTarget();
			}
		}
	};
	/**
	 * Pulling does not reload anything. The message only redraws the list, and before then stops
	 * the spinner.
	 */
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		handler.obtainMessage(MusicRepository2Activity.REFRESH_LIST).sendToTarget();
	}
	
	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		handler.obtainMessage(MusicRepository2Activity.REFRESH_LIST).sendToTarget();
	}
	
	@Override
	public void onInitListener(View view) {
	}
	
	@Override
	public void onInitData(View view) {
	}
	
	@Override
	public void onResume() {
		// Redraws on return so the list shows downloads that were added to the shared list while
		// the fragment was hidden.
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public class MusicListAdapter extends BaseAdapter {
		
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
			// The position serves as the id, so ids are not stable when the list changes.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			if (convertView == null) {
				// With a null parent, the root's XML layout params are not applied.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.li_local_music, null);
				viewholder = new ViewHolder();
				convertView.setTag(viewholder);
				viewholder.from(convertView);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			viewholder.setValue(dataList.get(position));
			return convertView;
		}
		
		class ViewHolder {
			TextView tv_name,tv_size,tv_play;
			ImageView iv_icon_play;
			LinearLayout ll_btn_play_local;
			void from(View view) {
				tv_name = (TextView)view.findViewById(R.id.tv_name);
				tv_size = (TextView)view.findViewById(R.id.tv_size);
				tv_play = (TextView)view.findViewById(R.id.tv_play);
				ll_btn_play_local = (LinearLayout)view.findViewById(R.id.ll_btn_play_local);
				// The click listener is attached once for each inflated row. What it acts on is
				// set again by setValue on every bind, through the tag.
				ll_btn_play_local.setOnClickListener(playClick);
				iv_icon_play = (ImageView)view.findViewById(R.id.iv_icon_play);
			}
			void setValue(Music data) {
				tv_name.setText(data.getName());
				tv_size.setText(data.getSizeM());
				// playClick reads the Music from this tag.
				ll_btn_play_local.setTag(data);
				if(data.isPlaying()){
					iv_icon_play.setImageResource(R.drawable.btn_music_pause_red);
				}else {
					iv_icon_play.setImageResource(R.drawable.icon_play_red);
				}
			}
		}
	}
}
