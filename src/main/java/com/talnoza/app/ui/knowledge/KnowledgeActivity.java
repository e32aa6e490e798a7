/*
 * Shows knowledge entries from the server in a pull-to-refresh list that pages both ways,
 * optionally filtered by keywords passed in the starting Intent. onInitView lays out the list;
 * onInitData then reads the keywords, sets up the header search button, installs the handler that
 * ends refreshing and redraws the list, builds the adapter and asks for the first page. queryData
 * posts page and pageSize, and a non-empty reply is appended to dataList and advances page, while
 * an empty one yields a "no more data" toast. Pulling down clears the list and restarts at page 1;
 * pulling up asks for the next page. Tapping a row opens the detail screen with that entry's id.
 */
package com.talnoza.app.ui.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnoza.app.R;
import com.talnoza.app.bean.Image;
import com.talnoza.app.bean.Knowledge;
import com.talnoza.app.bean.Page;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.QueryRequest;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class KnowledgeActivity extends BaseActivity
        implements ActivityContext, PullToRefreshBase.OnRefreshListener2<ListView> {

    private BaseAdapter adapter;
    private PullToRefreshListView ptrf_list_view;
    private List<Knowledge> dataList = new ArrayList<Knowledge>();

    /**
     * Next page to request, starting at 1; it advances only after a reply with entries and is
     * reset by a pull-down.
     */
    private Integer page = 1;
    /**
     * Set from the "keywords" Intent extra; when null or empty, the query carries no keywords.
     */
    public String keywords = null;

    @Override
    public View onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_knowledge);
        ptrf_list_view = (PullToRefreshListView) findViewById(R.id.ptrf_list_view);
        // BOTH lets the list be pulled down to reload and up to load more; the labels below apply
        // to the pull-up end only.
        ptrf_list_view.setMode(PullToRefreshBase.Mode.BOTH);
        ptrf_list_view.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        ptrf_list_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        ptrf_list_view.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        ptrf_list_view.getRefreshableView().setDivider(null);
        ptrf_list_view.getRefreshableView().setSelector(android.R.color.transparent);
        ptrf_list_view.setOnRefreshListener(this);

        // onInitData runs after this and its handler replaces this one; it also shows the "no more
        // data" notice (case 3), and cases 4 and 5 are sent by nothing.
        handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean before(Message msg) {
                ptrf_list_view.onRefreshComplete();
                return true;
            }

            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    case QUERY_SUCCESS:
                        adapter.notifyDataSetChanged();
                        break;
                    case NO_DATA:
                        Toast.makeText(getApplicationContext(), getString(R.string.text_no_more_data), Toast.LENGTH_SHORT).show();
                        break;
                    case REFRESH:
                        dataList.clear();
                    case LOAD:
                        queryData();
                        break;
                }
                return true;
            }
        });

        // Content was already set through setContentView, so no view is returned.
        return null;


    }

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The entry id stored on the row by getView at its latest bind, passed on as the "id"
            // extra.
            String id = (String) v.getTag(R.id.tag_extra);

            Intent intent = new Intent();
            intent.setClass(KnowledgeActivity.this, KnowledgeDetailActivity.class);
            Bundle b = new Bundle();
            b.putString("id", id);
            intent.putExtras(b);
            startActivity(intent);
        }
    };

    @Override
    public void onInitListener(View view) {
    }

    @Override
    public void onInitData(View view) {

        if(getIntent().hasExtra("keywords")){
            keywords = getIntent().getStringExtra("keywords");
        }

        headerHolder.getTv_title().setText(getString(R.string.header_title_knowledge_repository));
        headerHolder.getTv_func().setText(getString(R.string.header_func_text_search));
        headerHolder.getTv_func().setOnClickListener(this);
        headerHolder.getTv_func().setVisibility(View.VISIBLE);


        // Every message first ends the refresh animation; handle then redraws the list on
        // QUERY_SUCCESS and toasts on NO_DATA, and takes no action for any other what.
        handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean before(Message msg) {
                ptrf_list_view.onRefreshComplete();
                return true;
            }

            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    case QUERY_SUCCESS:
                        adapter.notifyDataSetChanged();
                        break;
                    case NO_DATA:
                        Toast.makeText(getApplicationContext(), getString(R.string.text_no_more_data), Toast.LENGTH_SHORT).show();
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
                // Every row reports id 0; the clicked entry is found through the id tag instead.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Knowledge knowledge = dataList.get(position);
                Holder holder;
                // Rows are recycled. A new row is inflated and given its holder, a height of 80
                // times dp1 and the click listener once, while a reused row gets its holder back
                // from its tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(KnowledgeActivity.this).inflate(R.layout.li_knowledge, null);
                    holder = new Holder();
                    holder.from(convertView);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, 80 * dp1);
                    convertView.setLayoutParams(lp);
                    convertView.setTag(holder);
                    convertView.setOnClickListener(itemClick);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                // Set on every bind, not only on creation, because a recycled row shows a
                // different entry and the click must open the one now shown.
                convertView.setTag(R.id.tag_extra, knowledge.getId());
                holder.setValue(knowledge);
                return convertView;
            }

            class Holder {
                String id;
                TextView eg_knowledge;
                TextView riqi;
                TextView count;
                ImageView left_img;

                void from(View view) {
                    eg_knowledge = (TextView) view.findViewById(R.id.eg_knowledge);
                    riqi = (TextView) view.findViewById(R.id.riqi);
                    count = (TextView) view.findViewById(R.id.count);
                    left_img = (ImageView) view.findViewById(R.id.left_img);
                }

                void setValue(Knowledge knowledge) {
                    id = knowledge.getId();
                    // The first image's path is loaded into the thumbnail through the shared
                    // imageLoader; with no images, the logo is shown directly.
                    if (knowledge.getImageList() != null && knowledge.getImageList().size() > 0) {
                        Image img = knowledge.getImageList().get(0);
                        Log.e(TAG, img.toString());
                        AppUtils.loadImage(imageLoader, left_img, img.getPath(), null, R.drawable.img_logo);
                    } else {
                        left_img.setImageResource(R.drawable.img_logo);
                    }
                    eg_knowledge.setText(knowledge.getName().toString());
                    // Creation time is formatted with the shared default date format; the read
                    // count is shown as plain text.
                    riqi.setText(AppUtils.sdf_default.format(knowledge.getCreateTime()));
                    count.setText("" + knowledge.getRead());
                }
            }
        };

        ptrf_list_view.setAdapter(adapter);

        queryData();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_func:
                // The search screen replaces this one, since this Activity finishes. Every click,
                // including this one, also goes on to BaseActivity's onClick.
                startActivity(new Intent(this, KnowledgeSearchActivity.class));
                finish();
                break;
        }
        super.onClick(view);
    }

    private void queryData() {

        QueryRequest<JSONObject> req = new QueryRequest<JSONObject>();

        req.setModel(new JSONObject());

        try {
            // Keywords go into the model only when non-empty; the put is wrapped because
            // JSONObject.put declares JSONException.
            if(!TextUtils.isEmpty(keywords)){
                req.getModel().put("keywords", keywords);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        req.setPageNumber(page);
        req.setPageSize(pageSize);
        NetClient.volleyPost(this, req.toJson(), AppConstants.APIUris.URL_QUERY_REPOSITORY,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Message msg = handler.obtainDefaultMessage();
                        try {
                            DefaultResponse<Page<Knowledge>> res = AppUtils.fromJson(jsonObject,
                                    new TypeToken<DefaultResponse<Page<Knowledge>>>() {
                                    }.getType());
                            // A success with entries appends them, sends QUERY_SUCCESS with the
                            // total count in obj and moves to the next page. A success with none
                            // sends NO_DATA and keeps page, so a later pull-up asks for the same
                            // page again. For example, page 1 returning 10 entries sets page to 2,
                            // and an empty page 2 leaves it at 2.
                            if (res.getMessage().isSuccess()) {

                                if (res.getData().getContent().size() > 0) {
                                    dataList.addAll(res.getData().getContent());
                                    msg.what = QUERY_SUCCESS;
                                    msg.obj = res.getData().getTotalElements();
                                    page++;
                                } else {
                                    msg.what = NO_DATA;
                                }
                            } else {
                                // On a server failure or a parse error only obj is set, to the
                                // server's description or the exception message; what keeps the
                                // value obtainDefaultMessage gave it.
                                msg.obj = res.getMessage().getDesc();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg.obj = e.getMessage();
                        }
                        // A message is sent in every outcome, so before() always ends the refresh.
                        msg.sendToTarget();
                    }
                }, handler, "SEARCH_KNOWLEDGE");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Clearing and redrawing before the request keeps stale rows from showing while page 1
        // loads.
        dataList.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        queryData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Uses the current page, which already points past the last page that returned entries.
        queryData();
    }
}
