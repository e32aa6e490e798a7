/*
 * Shows the signed-in user's orders as a paged pull-to-refresh list. queryData posts the user id
 * with the current page number and page size, and its Volley callbacks append the returned orders
 * to dataList and post a message to the DefaultHandler built in onInitView. That handler stops the
 * refresh indicator and closes the loading dialog in before, then redraws the list on
 * QUERY_SUCCESS. Pulling down empties the list and restarts at page 1, and pulling up asks for the
 * next page. The handler must exist before the first reply arrives, since both callbacks read it.
 */
package com.talnoza.app.ui.center;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnoza.app.R;
import com.talnoza.app.bean.Order;
import com.talnoza.app.bean.Page;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.QueryRequest;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyConsumptionActivity extends BaseActivity implements ActivityContext, PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
	private PullToRefreshListView ptrf_list_view;
	/**
	 * Next page to request, counted from 1. It grows by one only after a successful, non-empty
	 * page, so an empty or failed reply leaves it unchanged and the next pull-up asks for the same
	 * page again. Example: after pages 1 and 2 have loaded, page is 3.
	 */
	private Integer page = 1;
	BaseAdapter adapter=null;
	/**
	 * Backing list for the adapter. The response callback appends to it and the refresh paths
	 * clear it, and each change is followed by notifyDataSetChanged so the ListView never reads a
	 * stale count.
	 */
	private List<Order> dataList = new ArrayList<Order>();

	@Override
	public View onInitView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_consumption);
		// The loading dialog is created here and closed by the handler on the first reply.
		progressDialog = ProgressDialog.show(this, getString(R.string.alert_title), getString(R.string.alert_loading));
		ptrf_list_view = (PullToRefreshListView) findViewById(R.id.ptrf_list_view);
		// BOTH enables pull-down, routed to onPullDownToRefresh, and pull-up, routed to
		// onPullUpToRefresh.
		ptrf_list_view.setMode(PullToRefreshBase.Mode.BOTH);
		// The (false, true) arguments select only the end loading layout, so these labels apply to
		// the pull-up footer and the header keeps its default texts.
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
			public Object getItem(int i) {
				return dataList.get(i);
			}

			@Override
			public long getItemId(int i) {
				return 0;
			}

			@Override
			public View getView(int i, View view, ViewGroup viewGroup) {
				Order model = dataList.get(i);
				ItemHolder holder;
				// A row view is inflated and its holder built only when no recycled view is
				// offered. The holder is kept in the view's tag so later binds skip findViewById.
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.li_orders, null);
					holder = new ItemHolder();
					holder.from(view);
					view.setTag(holder);
				} else {
					holder = (ItemHolder) view.getTag();
				}

				holder.setValue(model);

				return view;
			}

			class ItemHolder {
				TextView  dingdanhao, buyservices, buytime,youxiaoqi,pricepro;
				ImageView xiaofeiImg;

				void from(View view) {
					youxiaoqi = (TextView) view.findViewById(R.id.textView10);
					dingdanhao = (TextView) view.findViewById(R.id.dingdanhao);
					buyservices = (TextView) view.findViewById(R.id.textView8);
					buytime = (TextView) view.findViewById(R.id.textView7);
					xiaofeiImg= (ImageView) view.findViewById(R.id.xiaofeiimg);
					pricepro= (TextView) view.findViewById(R.id.tv_price);

				}

				void setValue(Order data) {
					// Every row gets the same paid icon, whatever the order holds.
					xiaofeiImg.setImageDrawable(getResources().getDrawable(R.drawable.m_paid));
					// youxiaoqi shows the update time and buytime the creation time, both through
					// AppUtils.sdf_default, so both fields of Order must be non-null here.
					youxiaoqi.setText(AppUtils.sdf_default.format(data.getUpdateTime()));
					dingdanhao.setText("");
					pricepro.setText(data.getPrice().toString());
					buyservices.setText("呵呵");
					buytime.setText(AppUtils.sdf_default.format(data.getCreateTime()));

				}
			}
		};


		// 设置PullRefreshListView加载的实体
		ptrf_list_view.setAdapter(adapter);
		handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {

			@Override
			public boolean before(Message msg) {
				// Putting these two calls in before rather than in one case of handle means they
				// run whatever the message code is.
				ptrf_list_view.onRefreshComplete();
				progressDialog.dismiss();
				return true;
			}

			@Override
			public boolean handle(Message msg) {
				switch (msg.what) {
					case QUERY_SUCCESS:
						adapter.notifyDataSetChanged();
						break;
					// REFRESH empties the list before querying, so the reply replaces the rows;
					// LOAD only adds to them.
					case REFRESH:
						dataList.clear();
						queryData();
						break;
					case LOAD:
						queryData();
						break;
				}

				return true;
			}
		});


		return null;
	}

	public void queryData() {
		QueryRequest<JSONObject> req = new QueryRequest<JSONObject>();
		req.setModel(new JSONObject());
		try {
			// put can throw JSONException. Catching it here lets the request still go out, only
			// without the id.
			req.getModel().put("id", appContext.getAppUserId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		req.setPageNumber(page);
		// pageSize comes from BaseActivity and, with page, fixes which slice the server returns.
		req.setPageSize(pageSize);

		JSONObject jsonObject = req.toJson();
		Log.e(TAG, req.toJson().toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, AppConstants.APIUris.ADDRESS_APP_MY_ORDER,
				jsonObject,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The message starts as the handler's default. Only a non-empty successful
						// page sets QUERY_SUCCESS, so a failed reply or a parse exception goes out
						// with just obj filled in.
						Message msg = handler.obtainDefaultMessage();
						try {
							Log.e(TAG, response.toString());
							DefaultResponse<Page<Order>> res = AppUtils.fromJson(response, new TypeToken<DefaultResponse<Page<Order>>>() {
							}.getType());
							if (res.getMessage().isSuccess()) {
								if (res.getData().getContent().size() > 0) {
									dataList.addAll(res.getData().getContent());
									msg.what=QUERY_SUCCESS;
									// The server's total count travels with the success message in
									// obj.
									msg.obj=res.getData().getTotalElements();
									page++;
								}else{
									msg.what=NO_DATA;
								}
							}else{
								msg.obj=res.getMessage().getDesc();
							}

						} catch (Exception e) {
							e.printStackTrace();
							msg.obj = e.getMessage();
						}
						msg.sendToTarget();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				handler.obtainMessage(QUERY_ERROR).sendToTarget();
				Message msg = handler.obtainDefaultMessage();
				// NoConnectionError gets a fixed text; any other error passes on its own message.
				if (error instanceof NoConnectionError) {
					msg.obj = "网络连接错误，请检查网络！";
				} else {
					error.printStackTrace();
					msg.obj = error.getMessage();
				}
				msg.sendToTarget();
			}
		});
		// Volley runs the POST off the main thread and delivers both listeners on the main thread,
		// where dataList and the handler are touched.
		AppContext.getInstance().addToRequestQueue(request);
	}



	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			//TitleBar相关控件
			case R.id.tv_func:
				finish();
				break;
		}
		// The base class still receives the click after finish(), so its own header handling runs
		// too.
		super.onClick(view);
	}

	@Override
	public void onInitListener(View view) {

	}

	@Override
	public void onInitData(View view) {
		headerHolder.getTv_title().setText(getString(R.string.header_title_my_consumption));
		headerHolder.getTv_func().setText(getString(R.string.header_func_text_query));
		headerHolder.getTv_func().setVisibility(View.VISIBLE);
		// First load, at page 1, once the header texts are set.
		queryData();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is emptied and redrawn before page is reset, so old rows disappear at once
		// while the first page loads.
		dataList.clear();
		adapter.notifyDataSetChanged();
		page=1;
		queryData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		//上拉加载更多数据
		queryData();
	}
}
