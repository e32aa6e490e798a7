/*
 * Lists the current user's private questions in a pull-to-refresh list and lets the user post a
 * new one. queryData requests the page numbered by page; a shared response listener appends
 * results to dataList and advances page, and the DefaultHandler then refreshes the adapter.
 * Pulling down, or posting a question successfully, clears the list and restarts from page 1,
 * while pulling up loads the next page. Tapping a row opens the conversation screen with that
 * question serialized to JSON.
 */
package com.talnoza.app.ui.aa;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnoza.app.R;
import com.talnoza.app.bean.AskAnswer;
import com.talnoza.app.bean.Page;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.EntityRequest;
import com.talnoza.app.net.bean.QueryRequest;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 私密问答: 我的提问列表, 发布新的提问; 点击提问进入 PrivateConversationActivity
 */
public class PrivateAskAnswerActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView lv_list_view;
    private EditText et_ask_content;

    private List<AskAnswer> dataList = new ArrayList<AskAnswer>();
    /**
     * The next page number to request. It increments only when a page returns at least one item,
     * so an empty page is requested again on the next pull up.
     */
    private Integer page = 1;
    private BaseAdapter adapter;

    /**
     * Reads the AskAnswer that getView set on the row, so the tag always matches the row's current
     * position.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(PrivateAskAnswerActivity.this, PrivateConversationActivity.class);
            intent.putExtra("DATA", AppUtils.toJson(v.getTag(R.id.tag_extra)));
            startActivity(intent);
        }
    };

    @Override
    public View onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_private_ask_answer);
        et_ask_content = (EditText) findViewById(R.id.et_ask_content);
        findViewById(R.id.btn_ask).setOnClickListener(this);
        lv_list_view = (PullToRefreshListView) findViewById(R.id.ptrf_list_view);
        // BOTH enables pull down to refresh and pull up to load more; only the bottom loading
        // layout gets the load-more labels.
        lv_list_view.setMode(PullToRefreshBase.Mode.BOTH);
        lv_list_view.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        lv_list_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        lv_list_view.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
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
                return position;
            }

            @Override
            public View getView(int position, View view, ViewGroup parent) {
                if (view == null) {
                    // Rows are recycled: the click listener is set once when the row is inflated,
                    // while the tag, texts and image are refreshed on every call.
                    view = getLayoutInflater().inflate(R.layout.li_aa_host_item, null);
                    view.setOnClickListener(itemClick);
                }
                AskAnswer aa = dataList.get(position);
                view.setTag(R.id.tag_extra, aa);
                ((TextView) view.findViewById(R.id.tv_aa_title)).setText(aa.getContent());
                ((TextView) view.findViewById(R.id.tv_aa_time)).setText(AppUtils.sdf_time.format(aa.getCreateTime()));
                ((TextView) view.findViewById(R.id.tv_read_count)).setText("回复 " + aa.getReplyCount());
                ImageView iv_aa_img = (ImageView) view.findViewById(R.id.iv_aa_img);
                // Only the first image is shown; with no images the view is hidden so a recycled
                // row keeps no old picture.
                if (aa.getImages() != null && aa.getImages().size() > 0) {
                    iv_aa_img.setVisibility(View.VISIBLE);
                    AppUtils.loadImage(imageLoader, iv_aa_img, aa.getImages().get(0).getPath());
                } else {
                    iv_aa_img.setVisibility(View.GONE);
                }
                return view;
            }
        };
        lv_list_view.setAdapter(adapter);
        return null;
    }

    @Override
    public void onInitListener(View view) {
        handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean before(Message msg) {
                // before runs for every message, including errors and NO_DATA, so the pull
                // indicator always stops.
                lv_list_view.onRefreshComplete();
                return true;
            }

            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    case QUERY_SUCCESS:
                        adapter.notifyDataSetChanged();
                        break;
                    // After a post, the list reloads from page 1 so the new question appears.
                    case SUBMIT_SUCCESS:
                        AppUtils.toast(getString(R.string.text_ask_success));
                        et_ask_content.setText("");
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
    }

    @Override
    public void onInitData(View view) {
        headerHolder.getTv_title().setText(getString(R.string.header_title_private_ask_answer));
        queryData();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_ask) {
            // Whitespace-only text is rejected, but ask sends the untrimmed text.
            if (TextUtils.isEmpty(et_ask_content.getText().toString().trim())) {
                Toast.makeText(this, "提问内容不能为空！", Toast.LENGTH_SHORT).show();
            } else {
                ask();
            }
        }
        super.onClick(view);
    }

    private void ask() {
        EntityRequest<JSONObject> req = new EntityRequest<JSONObject>();
        JSONObject ent = new JSONObject();
        req.setEntity(ent);
        try {
            ent.put("content", et_ask_content.getText().toString());
            // The question is tied to the user through user.id; volleyPost also adds a top-level
            // userId.
            ent.put("user", new JSONObject().put("id", appContext.getAppUserId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetClient.volleyPost(this, req.toJson(), AppConstants.APIUris.PRIVATE_QUESTION, listener(SUBMIT_SUCCESS),
                handler, "SUBMIT_QUESTION");
    }

    public void queryData() {
        QueryRequest<JSONObject> req = new QueryRequest<JSONObject>();
        // The filter model holds only the current user; pageSize comes from the base activity.
        req.setModel(new JSONObject());
        try {
            req.getModel().put("user", new JSONObject().put("id", appContext.getAppUserId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        req.setPageNumber(page);
        req.setPageSize(pageSize);
        NetClient.volleyPost(this, req.toJson(), AppConstants.APIUris.PRIVATE_INQUIRY, listener(QUERY_SUCCESS),
                handler, "QUERY_QUESTIONS");
    }

    private Response.Listener<JSONObject> listener(final int what) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Message msg = handler.obtainDefaultMessage();
                try {
                    // One listener serves both requests: QUERY_SUCCESS selects page parsing, and
                    // any other what parses a single AskAnswer.
                    if (what == QUERY_SUCCESS) {
                        DefaultResponse<Page<AskAnswer>> res = AppUtils.fromJson(jsonObject,
                                new TypeToken<DefaultResponse<Page<AskAnswer>>>() {
                                }.getType());
                        if (!res.getMessage().isSuccess()) {
                            msg.obj = res.getMessage().getDesc();
                        } else if (res.getData().getContent().size() > 0) {
                            // Items are appended on the response thread before the message is
                            // sent; notifyDataSetChanged in the handler then shows them.
                            dataList.addAll(res.getData().getContent());
                            msg.what = QUERY_SUCCESS;
                            page++;
                        } else {
                            // An empty page sends NO_DATA and leaves page unchanged.
                            msg.what = NO_DATA;
                        }
                    } else {
                        DefaultResponse<AskAnswer> res = AppUtils.fromJson(jsonObject,
                                new TypeToken<DefaultResponse<AskAnswer>>() {
                                }.getType());
                        if (res.getMessage().isSuccess()) {
                            msg.what = what;
                        } else {
                            msg.obj = res.getMessage().getDesc();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.obj = "" + e.getMessage();
                }
                msg.sendToTarget();
            }
        };
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The list stays empty until the reply arrives, and stays empty if the request fails.
        dataList.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        queryData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        queryData();
    }
}
