/*
 * Displays a pull-to-refresh, paged list of Note rows, fetched by posting the app user's id to
 * AppConstants.APIUris.ADDRESS_APP_MY_REPLY. queryData sends the request for the current page. Its
 * response listener appends the parsed notes to dataList, advances page, and posts a message to
 * the DefaultHandler, which ends the refresh state and tells the adapter to redraw. The resume,
 * pull-down and pull-up paths share dataList and page: resume and pull-down reset both before
 * querying, while pull-up asks for the next page. The adapter reads dataList directly and binds
 * each row through a view holder.
 */
package com.talnoza.app.ui.center;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnoza.app.R;
import com.talnoza.app.bean.Note;
import com.talnoza.app.bean.Page;
import com.talnoza.app.bean.User;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.QueryRequest;
import com.talnoza.app.ui.main.BaseFragment;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNoteReplyFragment extends BaseFragment implements
		ActivityContext, PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView lv_list_view;

	private BaseAdapter adapter;

	/**
	 * Next page number to request, starting at 1. It is reset to 1 on resume and pull-down and
	 * advanced only after a non-empty successful page; for example, once pages 1 and 2 have
	 * arrived it is 3.
	 */
	private Integer page = 1;

	/**
	 * Rows shown by the adapter. Responses append to it, and only resume, pull-down and REFRESH
	 * clear it.
	 */
	private List<Note> dataList = new ArrayList<Note>();

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.latesfragment, container, false);
		lv_list_view = (PullToRefreshListView) view
				.findViewById(R.id.latesFragement_lates);

		// BOTH enables pull-down (reload) and pull-up (next page). The labels below use
		// getLoadingLayoutProxy(false, true), so they change only the pull-up end.
		lv_list_view.setMode(PullToRefreshBase.Mode.BOTH);
		lv_list_view.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		lv_list_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		lv_list_view.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		lv_list_view.getRefreshableView().setDivider(null);
		lv_list_view.getRefreshableView().setSelector(
				android.R.color.transparent);
		lv_list_view.setOnRefreshListener(this);

		this.handler = new DefaultHandler(this,
				new DefaultHandler.DefaultMessageHandler() {

					@Override
					public boolean before(Message msg) {
						// Ends the refreshing state without checking msg.what, so it runs for
						// every message type, including NO_DATA and error messages that handle()
						// has no case for.
						lv_list_view.onRefreshComplete();
						return true;
					}

					@Override
					public boolean handle(Message msg) {
						switch (msg.what) {
						// REFRESH has no break, so it clears the rows and then falls into LOAD,
						// which queries with the current page value.
						case REFRESH:
							dataList.clear();
						case LOAD:
							/**
							 * 查询数据
							 */
							queryData();
							break;
						case QUERY_SUCCESS:
							// The rows were already added to dataList in the response listener, so
							// this only redraws the list.
							adapter.notifyDataSetChanged();
							break;
						}
						return true;
					}

				});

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

			class Holder {
				TextView latest_list_Username, latest_list_Name,
						latest_list_uName;

				LinearLayout latest_list_content;
				TextView latest_list_Subject;
				TextView latest_list_state;

				TextView latest_list_ReplyCount;

				CircleImageView latest_list_Path;

				void from(View convertView) {
					latest_list_Username = (TextView) convertView
							.findViewById(R.id.latest_list_Username);
					latest_list_uName = (TextView) convertView
							.findViewById(R.id.latest_list_uName);
					latest_list_Name = (TextView) convertView
							.findViewById(R.id.latest_list_Name);
					latest_list_Subject = (TextView) convertView
							.findViewById(R.id.latest_list_Subject);
					latest_list_state = (TextView) convertView
							.findViewById(R.id.latest_list_state);
					latest_list_ReplyCount = (TextView) convertView
							.findViewById(R.id.latest_list_ReplyCount);
					latest_list_Path = (CircleImageView) convertView
							.findViewById(R.id.latest_list_Path);
					latest_list_content = (LinearLayout) convertView
							.findViewById(R.id.latest_list_content);
				}

				void setValue(Note data) {
					// A user without an image gets the default avatar, set explicitly so a
					// recycled row does not keep the previous row's picture.
					if (data.getUser().getImage() != null) {
						AppUtils.loadImage(imageLoader, latest_list_Path, data
								.getUser().getImage().getPath());
					} else {
						latest_list_Path
								.setImageResource(R.drawable.img_user_default);
					}
					if (data.getModule() != null) {
						latest_list_Name.setText(""
								+ data.getModule().getName());
					} else {
						latest_list_Name.setText("");
					}
					latest_list_Username.setText(""
							+ data.getUser().getUsername());
					// A null reply count shows as 0.
					latest_list_ReplyCount
							.setText((data.getReplyCount() == null) ? "0" : ""
									+ data.getReplyCount());
					// A user without a deliver address shows no place.
					User.Address addr = data.getUser().getDeliverAddr();
					String province = addr == null ? null : addr.getProvince();
					if (province == null) {
						province = "";
					}
					String city = addr == null ? null : addr.getCity();
					if (city == null) {
						city = "";
					}
					// The status label is User.STATUS_TEXT looked up by appContext's user status,
					// then a space, province and city, with missing parts as empty strings; for
					// example, a missing city gives status, space, province.
					latest_list_state.setText(User.STATUS_TEXT.get(appContext.getUserStatus())
							+ " " + province + city);
					latest_list_Subject.setText(""+data.getContent());
				}
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final Holder holder;
				final Note note = dataList.get(position);
				// A Holder is created and bound only for a new row; recycled rows reuse the Holder
				// stored in their tag.
				if (convertView == null) {
					convertView = LayoutInflater.from(getActivity()).inflate(
							R.layout.latest_list, null);
					holder = new Holder();
					holder.from(convertView);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}
				holder.setValue(note);
				return convertView;
			}
		};

		lv_list_view.setAdapter(adapter);
		return view;
	}

	@Override
	public void onInitData(View view) {

	}

	@Override
	public void onInitListener(View view) {

	}

	public void queryData() {
		// The request model carries only the app user's id; page number and page size are sent as
		// separate request fields.
		final QueryRequest<JSONObject> req = new QueryRequest<JSONObject>();
		req.setModel(new JSONObject());
		try {
			req.getModel().put("id", appContext.getAppUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		req.setPageNumber(page);
		req.setPageSize(pageSize);
		NetClient.volleyPost(this, req.toJson(),
				AppConstants.APIUris.ADDRESS_APP_MY_REPLY,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						final Message msg = handler.obtainDefaultMessage();
						try {
							DefaultResponse<Page<Note>> res = AppUtils.fromJson(
									jsonObject,
									new TypeToken<DefaultResponse<Page<Note>>>() {
									}.getType());
							// Only a successful response with at least one note advances page. An
							// empty page sends NO_DATA and leaves page unchanged, so the next
							// pull-up asks for the same page again.
							if (res.getMessage().isSuccess()) {
								if (res.getData().getContent().size() > 0) {
									dataList.addAll(res.getData().getContent());
									msg.what = QUERY_SUCCESS;
									page++;
								} else {
									msg.what = NO_DATA;
								}
							} else {
								// A failed response does not set msg.what here; it carries the
								// server's description in msg.obj.
								msg.obj = res.getMessage().getDesc();
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Parse errors still reach the handler, with the exception text, or
							// "null" if the exception has no message, in msg.obj.
							msg.obj = e.getMessage() + "";
						}
						msg.sendToTarget();
					}
				}, handler, "QUERY_MY_REPLAY");
	}

	@Override
	public void onResume() {
		// clear data list and re-query data.
		dataList.clear();
		// Notifying before the query empties the visible list at once instead of leaving the old
		// rows until the response arrives.
		adapter.notifyDataSetChanged();
		page = 1;
		queryData();
		super.onResume();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		dataList.clear();
		adapter.notifyDataSetChanged();
		page = 1;
		queryData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Requests the page after the last one loaded, and the results are appended to the
		// existing rows.
		queryData();
	}

	@Override
	public Handler getHandler() {
		return this.handler;
	}

}
