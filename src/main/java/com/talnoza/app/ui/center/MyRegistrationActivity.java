/*
 * Lists the user's lecture registrations (UserLecture rows) in a paged pull-to-refresh list, and
 * opens a started lecture when its row is tapped. NetClient.queryMySubscriptions fetches a page,
 * and the DefaultHandler receives the result as QUERY_MY_SUBSCRIPTIONS_SUCCESS, appends it to
 * dataList and advances page. Tapping a started lecture stores it in focusLecture and calls
 * NetClient.checkUserSubscription. The CHECK_USER_LECTURE_SUBSCRIPTION_SUCCESS message then
 * launches LectureActivity with that lecture as JSON. Resume and pull-down reset page and dataList
 * before querying, while pull-up fetches the next page.
 */
package com.talnoza.app.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnoza.app.R;
import com.talnoza.app.bean.Lecture;
import com.talnoza.app.bean.UserLecture;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.ui.afairs.LectureIndexFragment;
import com.talnoza.app.ui.lecture.LectureActivity;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

public class MyRegistrationActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView ptrf_list_view;
	private List<UserLecture> dataList = new ArrayList<UserLecture>();
	/**
	 * Next page to request. It is reset to 1 on resume and pull-down, and advanced by every
	 * QUERY_MY_SUBSCRIPTIONS_SUCCESS message, even when that message's list is empty.
	 */
	private Integer page = 1;

	/**
	 * Lecture tapped while its subscription check is pending; it is read when the check succeeds
	 * and then cleared.
	 */
	private Lecture focusLecture;

private BaseAdapter adapter = null;
	
	@Override
	public View onInitView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_registration);
		ptrf_list_view = (PullToRefreshListView)findViewById(R.id.ptrf_list_view);
		ptrf_list_view.setMode(PullToRefreshBase.Mode.BOTH);
		ptrf_list_view.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		ptrf_list_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		ptrf_list_view.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		ptrf_list_view.getRefreshableView().setDivider(null);
		ptrf_list_view.getRefreshableView().setSelector(android.R.color.transparent);
		ptrf_list_view.setOnRefreshListener(this);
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
				final UserLecture userLecture = dataList.get(position);
				LectureIndexFragment.LectureItemHolder holder = null ;
				if (convertView == null) {
					convertView = (LinearLayout)LayoutInflater.from(getActivity()).inflate(R.layout.li_lecture, null);
					// Rows reuse LectureIndexFragment's holder. The click listener is attached
					// only when a row is inflated, so it reads the Lecture from the clicked view's
					// tag rather than from this position.
					holder = new LectureIndexFragment.LectureItemHolder(imageLoader,null,TAG);
					holder.from(convertView,new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Lecture lecture = ((Lecture) v.getTag());
							if (lecture.isStarted()) {
								focusLecture = lecture;
								NetClient.checkUserSubscription(MyRegistrationActivity.this,lecture.getId());
							} else {
								Toast.makeText(MyRegistrationActivity.this, "讲座未开始！", Toast.LENGTH_LONG).show();
							}
						}
					});
					convertView.setTag(holder);
				} else {
					holder = (LectureIndexFragment.LectureItemHolder)convertView.getTag();
				}
				holder.setValue(userLecture.getLecture());
				// A recycled row may have had its button hidden by an earlier row; this branch
				// makes it visible again.
				if (userLecture.getLecture().isStarted()) {
					holder.btn_subscribe.setVisibility(View.VISIBLE);
					holder.btn_subscribe.setText(getString(R.string.text_started));
				} else 	{
					holder.btn_subscribe.setVisibility(View.GONE);
				}
				return convertView;
			}
		};
		ptrf_list_view.setAdapter(adapter);
		handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
			
			@Override
			public boolean before(Message msg) {
				// Ends the refreshing state without checking msg.what, so it runs for every
				// message type.
				ptrf_list_view.onRefreshComplete();
				return true;
			}
			
			@Override
			public boolean handle(Message msg) {
				switch (msg.what) {
					case QUERY_MY_SUBSCRIPTIONS_SUCCESS:
						// This local list shadows the field, which is why the next line names the
						// field through MyRegistrationActivity.this.
						List<UserLecture> dataList = (List<UserLecture>)msg.obj;
						MyRegistrationActivity.this.dataList.addAll(dataList);
						adapter.notifyDataSetChanged();			
						// For example, after page 1 arrives page becomes 2, so the next pull-up
						// requests page 2.
						page++;
						break;
					//该用户已报名参与
					case CHECK_USER_LECTURE_SUBSCRIPTION_SUCCESS:
						Intent intent = new Intent(getActivity(),
								LectureActivity.class);
						intent.putExtra("DATA",
								AppUtils.toJson(focusLecture));
						startActivity(intent);
						// The lecture is consumed once LectureActivity has been started.
						focusLecture = null;
						break;
				}
				return true;
			}
		});
		// The layout is set through setContentView above, so no view is returned.
		return null;
	}

	@Override
	public void onInitListener(View view) {
		
	}

	@Override
	protected void onResume() {
		//each resume, clear the list and query again.
		page = 1;
		dataList.clear();
		adapter.notifyDataSetChanged();
		// Notifying before the query empties the list on screen at once; the result arrives later
		// as a handler message.
		NetClient.queryMySubscriptions(this,page, pageSize);
		super.onResume();
	}

	@Override
	public void onInitData(View view) {
		headerHolder.getTv_title().setText("我的报名");
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		
		//每次刷新页面，首先把列表进行清除
		dataList.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		// Always restarts from page 1; the handler appends the result to the now-empty list.
		NetClient.queryMySubscriptions(this,page, pageSize);
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
		// Uses the page advanced by the last success message, so the new rows are appended after
		// the current ones.
		NetClient.queryMySubscriptions(this,page, pageSize);
		
	}
	
}
