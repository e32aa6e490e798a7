/*
 * Lists the signed-in user's collected knowledge items, five per page, in a pull-to-refresh list
 * that works in both directions. queryData posts the user id with the current page number, appends
 * a non-empty page to dataList, advances page and signals the handler; on QUERY_SUCCESS the
 * handler redraws the adapter. Pulling down empties the list and restarts at page 1, while pulling
 * up fetches the next page. The handler's before hook ends the refresh indicator. Tapping a row
 * opens the knowledge detail for that row's item.
 */
package com.talnoza.app.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnoza.app.R;
import com.talnoza.app.bean.Collection;
import com.talnoza.app.bean.Image;
import com.talnoza.app.bean.Knowledge;
import com.talnoza.app.bean.Page;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.QueryRequest;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.ui.knowledge.KnowledgeDetailActivity;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyCollectionsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView ptrf_list_view;
    private BaseAdapter adapter = null;
    /**
     * Next page to request, counting from 1. It moves forward only after a page with at least one
     * item, so an empty page leaves it on the same page for the next pull-up.
     */
    private Integer page = 1;

    /**
     * Backing list for the adapter; the network callback appends to it and the adapter reads it,
     * so rows stay in fetch order across pages.
     */
    private List<Collection> dataList = new ArrayList<Collection>();

    @Override
    public View onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_collections);
        ptrf_list_view = (PullToRefreshListView) findViewById(R.id.ptrf_list_view);
        ptrf_list_view.setMode(PullToRefreshBase.Mode.BOTH);
        // The (false, true) proxy targets only the bottom loading layout, so these labels are for
        // loading more rather than for refreshing.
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
                ItemHolder holder;
                // A new row inflates the layout and keeps its ItemHolder in the tag, and a
                // recycled row reuses that holder, so findViewById runs once per row view.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(
                            R.layout.my_collection_adapter, null);
                    holder = new ItemHolder();
                    holder.from(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemHolder) convertView.getTag();
                }

                holder.setValue(dataList.get(position));
                return convertView;
            }

            class ItemHolder {
                TextView shoucang_content;
                TextView shoucang_time;
                TextView shoucang_count;
                ImageView xiaofeiimg;

                void from(View view) {
                    shoucang_content = (TextView) view.findViewById(R.id.shoucang_content);
                    // The time text goes into the view with id collection_title; it shows the
                    // item's creation time formatted with sdf_default.
                    shoucang_time = (TextView) view.findViewById(R.id.collection_title);
                    shoucang_count = (TextView) view.findViewById(R.id.shoucang_count);
                    xiaofeiimg = (ImageView) view.findViewById(R.id.xiaofeiimg);
                }

                void setValue(Collection collection) {
                    Knowledge knowledge = collection.getKnowledge();
                    // The first image is loaded only when the list is non-empty; otherwise the
                    // logo replaces the picture a recycled row showed.
                    if (knowledge.getImageList() != null && knowledge.getImageList().size() > 0) {
                        Image img = knowledge.getImageList().get(0);
                        Log.e(TAG, img.toString());
                        AppUtils.loadImage(imageLoader, xiaofeiimg, img.getPath());
                    } else {
                        xiaofeiimg.setImageResource(R.drawable.img_logo);
                    }
                    shoucang_content.setText("" + collection.getKnowledge().getName());
                    shoucang_time.setText(AppUtils.sdf_default.format(collection.getKnowledge().getCreateTime()));
                    shoucang_count.setText("" + collection.getKnowledge().getRead());
                }
            }

        };
        ptrf_list_view.setAdapter(adapter);

        handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
        @Override
        public boolean before(Message msg) {
            // Ends the pull indicator before the handling by result below.
            ptrf_list_view.onRefreshComplete();
            return true;
        }

        @Override
        public boolean handle(Message msg) {
            switch (msg.what) {
                case QUERY_SUCCESS:
                    adapter.notifyDataSetChanged();
                    break;
                // REFRESH empties the list and requests the current page; LOAD requests it without
                // clearing.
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

        ptrf_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(MyCollectionsActivity.this, KnowledgeDetailActivity.class);
            // List positions are one ahead of dataList indices here, so tapping position 1 opens
            // dataList.get(0).
            intent.putExtra("id", dataList.get(position - 1).getKnowledge().getId());
            startActivity(intent);
        }
    });
        return null;
    }

    @Override
    public void onInitListener(View view) {

    }

    @Override
    public void onInitData(View view) {
        // The first page is requested as soon as the screen's data is initialised, with page still
        // at 1.
        queryData();
        headerHolder.getTv_title().setText(getString(R.string.header_title_my_collection));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Clearing and redrawing before the request removes the old rows at once. Resetting page
        // makes the next reply start again from page 1 instead of being appended after earlier
        // pages.
        dataList.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        queryData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        queryData();
    }

    public void queryData() {
        QueryRequest<JSONObject> req = new QueryRequest<JSONObject>();
        req.setModel(new JSONObject());
        try {
            // If the put fails, the error is only printed and the request still goes out without
            // an id.
            req.getModel().put("id", appContext.getAppUserId());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        req.setPageNumber(page);
        // With five per page, the first reply fills dataList with up to five items and moves page
        // to 2; a pull-up then asks for page 2 and appends its items after them.
        req.setPageSize(5);
        NetClient.volleyPost(this, req.toJson(), AppConstants.APIUris.ADDRESS_APP_MY_COLLECTION, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Message msg = handler.obtainDefaultMessage();
                try {
                    DefaultResponse<Page<Collection>> res = AppUtils.fromJson(jsonObject, new TypeToken<DefaultResponse<Page<Collection>>>() {
                    }.getType());
                    if (res.getMessage().isSuccess()) {
                        if (res.getData().getContent().size() > 0) {
                            dataList.addAll(res.getData().getContent());
                            msg.what = QUERY_SUCCESS;
                            // obj carries the server's total count of collections along with
                            // QUERY_SUCCESS; the handler here only redraws.
                            msg.obj = res.getData().getTotalElements();
                            page++;
                        } else {
                            // An empty page sends NO_DATA and leaves dataList and page unchanged.
                            msg.what = NO_DATA;
                        }
                    } else {
                        msg.obj = res.getMessage().getDesc();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse or access error leaves what at its default and sends the exception
                    // text as obj.
                    msg.obj = e.getMessage();
                }
                msg.sendToTarget();
            }
        }, handler, "QUERY_MY_COLLECTION");
    }
}
