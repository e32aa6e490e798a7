/*
 * Shows a paged score ranking in a pull-to-refresh list. onInitView wires the list, an inline
 * adapter over dataList and a handler, and onInitData starts the first query. queryData appends
 * each reply's rows to dataList and advances page, then sends a message whose handling refreshes
 * the adapter. Pulling down, or the refresh message, resets the list to page 1, while pulling up
 * fetches the next page; queryData uses handler, so onInitView must run before any query.
 */
package com.talnoza.app.ui.game;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnoza.app.R;
import com.talnoza.app.bean.GameRank;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.QueryRequest;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GameRankActivity extends BaseActivity implements ActivityContext, PullToRefreshBase.OnRefreshListener2<ListView>{
	private PullToRefreshListView lv_list_view;
	private BaseAdapter adapter;
	/**
	 * Next page to request, starting at 1; it advances only after a page returns at least one row,
	 * so an empty page is asked for again on the next pull-up.
	 */
	private Integer page = 1;
	private List<GameRank> dataList = new ArrayList<GameRank>();

	@Override
	public View onInitView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_game_rank);
		
		lv_list_view = (PullToRefreshListView) findViewById(R.id.prl_list_view);
		// BOTH enables pull-down to reload and pull-up for the next page; the label calls below
		// pass false, true so only the pull-up loading layout gets these texts.
		lv_list_view.setMode(PullToRefreshBase.Mode.BOTH);
		lv_list_view.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		lv_list_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		lv_list_view.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		lv_list_view.getRefreshableView().setDivider(null);
		lv_list_view.getRefreshableView().setSelector(android.R.color.transparent);
		lv_list_view.setOnRefreshListener(this);
		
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
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(GameRankActivity.this).inflate(R.layout.li_game_rank, null);
					holder = new Holder();
					holder.from(convertView);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				holder.setValue(dataList.get(position));
				return convertView;
			}
			
			class Holder {
				CircleImageView civ_user_icon;
				ImageView iv_grade;
				TextView tv_nick;
				TextView tv_score;
				TextView tv_baby_grade;
				
				void from(View view) {
					civ_user_icon = (CircleImageView) view.findViewById(R.id.civ_user_icon);
					iv_grade = (ImageView) view.findViewById(R.id.iv_grade);
					tv_nick = (TextView) view.findViewById(R.id.tv_nick);
					tv_score = (TextView) view.findViewById(R.id.tv_score);
					tv_baby_grade = (TextView) view.findViewById(R.id.tv_baby_grade);
				}
				
				void setValue(GameRank data) {
					tv_nick.setText("" + data.getUsername());
					tv_score.setText("积分:"+data.getScore()+"分");
					tv_baby_grade.setText("宝贝等级:"+data.getBabyGrade()+"级");
					iv_grade.setImageResource(AppUtils.getGradeId(data.getUserGrade()));
					// The empty-image branch also resets the icon on a recycled row, which would
					// otherwise keep the previous user's avatar.
					if(!TextUtils.isEmpty(data.getImage())) {
						AppUtils.loadImage(imageLoader, civ_user_icon, data.getImage());
					} else {
						civ_user_icon.setImageResource(R.drawable.img_user_default);
					}
				}
			}
		};
		
		lv_list_view.setAdapter(adapter);
		
		handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
			@Override
			public boolean before(Message msg) {
				lv_list_view.onRefreshComplete();
				return true;
			}
			
			@Override
			public boolean handle(Message msg) {
				switch (msg.what) {
				case QUERY_SUCCESS:
					adapter.notifyDataSetChanged();
					break;
				// Message 4 clears the list and queries again from the first page.
				case REFRESH:
					dataList.clear();
					adapter.notifyDataSetChanged();
					page = 1;
					queryData();
					break;
				default:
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
		headerHolder.getTv_title().setText("积分排行");
		queryData();
	}

	/**
	 * Exactly one message is sent whatever the outcome. For example, with page 2 a reply of 10
	 * rows appends them, sets QUERY_SUCCESS and makes page 3, while an empty list sets NO_DATA and
	 * leaves page at 2.
	 */
	private void queryData() {
		QueryRequest<JSONObject> req =  new QueryRequest<JSONObject>();
		req.setPageNumber(page);
		
		NetClient.volleyPost(this, req.toJson(), AppConstants.APIUris.URL_GAME_RANK, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {
				Message msg = handler.obtainDefaultMessage();
				try {
					Log.v(TAG, jsonObject.toString());
					
					// The TypeToken keeps the List<GameRank> element type that a plain class
					// literal would lose; a null data list throws in the size check below and ends
					// in the catch.
					DefaultResponse<List<GameRank>> res = (DefaultResponse<List<GameRank>>) AppUtils.fromJson(jsonObject, new TypeToken<DefaultResponse<List<GameRank>>>(){}.getType());
					
					if(res.getMessage().isSuccess()) {
						 if (res.getData().size() > 0) {
							 dataList.addAll(res.getData());
							 msg.what = QUERY_SUCCESS;
							 page++;
						 } else {
							 msg.what = NO_DATA;
						 }
					} else {
						// On a reported failure only msg.obj is set, to the description; msg.what
						// stays as obtainDefaultMessage left it.
						msg.obj = res.getMessage().getDesc();
					}
				} catch (Exception e) {
					e.printStackTrace();
					msg.obj = e.getMessage();
				}
				msg.sendToTarget();
			}
		}, handler, "QUERY_GAME_RANK");
	}

	/** 
	 * @see com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2#onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase)
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Notifying right after clearing keeps the list from reading removed rows; page is reset
		// so the reply is appended as page 1.
		dataList.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		queryData();
	}

	/** 
	 * @see com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2#onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase)
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		queryData();
	}
}
