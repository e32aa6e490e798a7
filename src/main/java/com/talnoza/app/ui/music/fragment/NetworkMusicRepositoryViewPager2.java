/*
 * Shows one category of online music one page at a time and lets the user download or play each
 * track. queryData posts a paged query and appends the results to dataList, setting the download
 * status of tracks already downloaded. It then sends a message, and the DefaultHandler closes the
 * refresh spinner and redraws the list. A pull-down, onResume or REFRESH clears the list and
 * starts again at page 1. A pull-up or LOAD fetches the next page. Downloads run on a worker
 * thread and report back through handler.post. They add the track to the shared downloaded list
 * and set its status to 2, which the row shows as downloaded.
 */
package com.talnoza.app.ui.music.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnoza.app.R;
import com.talnoza.app.bean.Music;
import com.talnoza.app.bean.Page;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.QueryRequest;
import com.talnoza.app.ui.main.BaseFragment;
import com.talnoza.app.ui.music.MusicRepository2Activity;
import com.talnoza.app.ui.music.MusicService2;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkMusicRepositoryViewPager2 extends BaseFragment implements
		ActivityContext,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	
	/**
	 * The handler accepts this id but takes no action for it.
	 */
	private final int MUSIC_DOWNLOAD_ERROR = 101;
	private PullToRefreshListView ptrf_list_view;
	private String musicCategoryId;//歌曲分类ID
	/**
	 * page is the next 1-based page to request. Refresh and resume reset it to 1, and it only goes
	 * up when a page comes back with items. pageSize fixes 10 items per request.
	 */
	private Integer page = 1;
    private Integer pageSize = 10;
    public Integer currIndex = 0;
    
    TextView bottom_music_name,btn_time;
    
	public List<Music> dataList = new ArrayList<>();
	private BaseAdapter adapter = null;
	private View.OnClickListener downloadClick;
	/**
	 * Each query result is checked against this list to mark tracks already downloaded, and each
	 * download that finishes is appended to it.
	 */
	private List<Music> downloadedMusics= MusicService2.getInstance().getDownloaded();
	
	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vp_network_music_repository,
				container,false);
		// The category id comes from the host activity's intent extra "id" and is sent as the
		// query model's id.
		musicCategoryId = getActivity().getIntent().getStringExtra("id");

		ptrf_list_view = (PullToRefreshListView) view.findViewById(R.id.ptrf_list_view_net);
		ptrf_list_view.setMode(PullToRefreshBase.Mode.BOTH);
		// The false/true arguments pick the loading layout at the list's end, so these labels
		// apply only to pull-up loading. Mode BOTH turns on both directions.
		ptrf_list_view.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		ptrf_list_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		ptrf_list_view.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		ptrf_list_view.getRefreshableView().setDivider(null);
		ptrf_list_view.getRefreshableView()
				.setSelector(android.R.color.transparent);

		ptrf_list_view.setOnRefreshListener(this);
		
		downloadClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Music music = (Music)v.getTag();
				// Only tracks that are neither downloading nor downloaded start a download, so
				// repeat clicks on a busy or finished row are ignored.
				if(!music.isDownloading() && !music.isDownloaded()){
					if(TextUtils.isEmpty(music.getUrl())){
						Message m = handler.obtainDefaultMessage();
						m.obj = getString(R.string.text_music_path_not_exist);
						m.sendToTarget();
					}else{
						// Status 1 is set before the thread starts, so the row shows as
						// downloading at once and a second click is ignored.
						music.setStatus(1);
						// The download blocks, so it runs off the UI thread; the list, the status
						// change and persisting are handed back to the UI thread, which reads the
						// shared list, and the adapter is told there.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// For example, id 42 with ext mp3 gives "42.mp3", saved under
								// AppContext.music_cache_file_path.
								String fname = music.getId()+"."+music.getExt();
								String url = music.getUrl();
								final boolean done = NetClient.fileDownload(url, fname, AppContext.music_cache_file_path);
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (done) {
											downloadedMusics.add(music);
											music.setStatus(2);
											MusicService2.persistDownloadedMusics();
										} else {
											// A failed download goes back to status 0, so it can be tried again.
											music.setStatus(0);
										}
										adapter.notifyDataSetChanged();
									}
								});
							}
						}).start();
						// This is sent right after the thread starts, usually before the download
						// ends, so the row redraws in its status 1 style.
						handler.obtainMessage(MusicRepository2Activity.REFRESH_LIST).sendToTarget();
					}
				}
			}
		};
		adapter = new BaseAdapter() {
			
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
				// Every row reports id 0.
				return 0;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Music music = dataList.get(position);
				Holder holder;
				if(convertView==null){
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.li_network_music, null);
					//设置padding
					convertView.setPadding(dp1*8, 0, dp1*8, 0);
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT,
							AbsListView.LayoutParams.WRAP_CONTENT);
					convertView.setLayoutParams(lp);
					
					holder = new Holder();
					holder.from(convertView);
					convertView.setTag(holder);
				}else{
					holder = (Holder)convertView.getTag();
				}
				holder.setValue(music);
				return convertView;
			}
			class Holder{
				TextView tv_name,tv_size,download;
				LinearLayout ll_btn_download,ll_item; 
	            ImageView downloadimg;
				void from(View view){
					tv_name = (TextView)view.findViewById(R.id.tv_name);
					tv_size = (TextView)view.findViewById(R.id.tv_size);
					ll_btn_download = (LinearLayout)view.findViewById(R.id.ll_btn_download);
					ll_btn_download.setOnClickListener(downloadClick);
					downloadimg = (ImageView)ll_btn_download.findViewById(R.id.downloadimg);
					download = (TextView)ll_btn_download.findViewById(R.id.download);
					
					ll_item = (LinearLayout)view.findViewById(R.id.ll_item);
					ll_item.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The Music is read under the tag_extra key, kept apart from the
							// download button's plain tag. setValue rebinds it for each recycled
							// row.
							Music m = (Music)v.getTag(R.id.tag_extra);
							if(m.isPlaying()){
								AppUtils.toast(m.getName()+"正在播放中！");
							}else{
								MusicService2.play(m);
							}
						}
					});
				}
				
				void setValue(Music data){
					ll_item.setTag(R.id.tag_extra,data);
					// Status 0 means not downloaded, 1 downloading and 2 downloaded. Any other
					// value leaves the text and colours a recycled row had before.
					switch(data.getStatus()) {
					case 0:
						download.setText(getString(R.string.text_download));
						tv_name.setTextColor(getResources().getColor(R.color.text_default));//正常
						tv_size.setTextColor(getResources().getColor(R.color.text_default));//正常
						break;
					case 1:
						download.setText(getString(R.string.text_downloading));
						int tc = Color.parseColor("#D88799");
						tv_name.setTextColor(tc);
						tv_size.setTextColor(tc);
						break;
					case 2:
						download.setText(getString(R.string.text_downloaded));
						tv_name.setTextColor(Color.parseColor("#D88799"));
						tv_size.setTextColor(Color.parseColor("#D88799"));
						break;
					}
					
					tv_name.setText(""+data.getName());
					// A size of 0 or less shows the "unknown" text (未知) in place of a size.
					if(data.getSize()>0){
						tv_size.setText(data.getSizeM());
					}else{
						tv_size.setText("未知");
					}
					ll_btn_download.setTag(data);
				}
				           
			}
		};
		ptrf_list_view.setAdapter(adapter);
		this.handler = new DefaultHandler(NetworkMusicRepositoryViewPager2.this,new DefaultHandler.DefaultMessageHandler() {
			@Override
			public boolean before(Message msg) {
				// Every message ends the spinner, including NO_DATA, error text messages and
				// download redraws.
				ptrf_list_view.onRefreshComplete();
				return true;
			}
			@Override
			public boolean handle(Message msg) {
				switch (msg.what) {
				case MUSIC_DOWNLOAD_ERROR:
					break;
				case QUERY_SUCCESS:
				case MusicRepository2Activity.REFRESH_LIST://download 完成后更新UI
					adapter.notifyDataSetChanged();
					break;
				// REFRESH and LOAD repeat what a pull-down and a pull-up do.
				case REFRESH:
					// 重新从第一页开始加载
					dataList.clear();
					page = 1;
					queryData();
					break;
				case LOAD:
					// 加载下一页
					queryData();
					break;
				}
				return true;
			}
		});
		return view;
	}

	/**
	 * Sends a request whose model holds {"id": category} with the current page and pageSize. The
	 * Volley callback parses the reply into a page of Music, merges it and sends one message back.
	 */
	public void queryData(){
		QueryRequest<JSONObject> req = new QueryRequest<JSONObject>();
		req.setModel(new JSONObject());
		try {
			req.getModel().put("id",musicCategoryId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		req.setPageNumber(page);
		req.setPageSize(pageSize);
		// 查询接口
		NetClient.volleyPost((ActivityContext) NetworkMusicRepositoryViewPager2.this.getActivity(),
				req.toJson(),
				AppConstants.APIUris.CHECK_ALL_MUSIC,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						Message msg = handler.obtainDefaultMessage();
						try {
							// 收到响应后解析json结果给msg
							DefaultResponse<Page<Music>> res = AppUtils
									.fromJson(jsonObject,
											new TypeToken<DefaultResponse<Page<Music>>>() {
											}.getType());
							if (res.getMessage().isSuccess()) {
								// 请求成功
								if (res.getData().getContent().size() > 0) {
									// This check runs once per pair of downloaded track and new
									// item. For example, if a downloaded track has id "7" and this
									// page holds item "7", that item gets status 2 and shows as
									// downloaded.
									for(Music m : downloadedMusics){
										for(Music t : res.getData().getContent()){
											if(m.getId().equals(t.getId())){
												t.setStatus(2);
											}
										}
									}
									dataList.addAll(res.getData()
											.getContent());
									msg.what = QUERY_SUCCESS;
									msg.obj = res.getData().getTotalElements();
									// After page 1 returns its items, page becomes 2, so the next
									// pull-up asks for page 2.
									page++;
								}else {
									// An empty page leaves page as it is, so the next pull-up asks
									// for the same page again.
									msg.what = NO_DATA;
								}
							} else {
								msg.obj = res.getMessage().getDesc();
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg.obj = e.getMessage();
						}
						// The message is sent on every outcome (success, empty page, server
						// failure or parse error), so before() always closes the spinner.
						msg.sendToTarget();
					}
				}, handler, "QUERY_ONLINE_MUSIC");
	}

	@Override
	public void onInitListener(View view) {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onInitData(View view) {

	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		dataList.clear();
		page = 1;
		queryData();
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		queryData();
	}

	@Override
	public void onResume() {
		// Each resume reloads from page 1. The rebuilt list takes its download status again from
		// downloadedMusics, so downloads made elsewhere show up.
		page = 1;
		dataList.clear();
		queryData();
		super.onResume();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
