/*
 * Offers knowledge-base searches either by typed text or by tapping a suggested keyword. Both
 * paths open KnowledgeActivity with the term under KEYWORDS and finish this screen. onInitView
 * binds the grid and the button. onInitData builds the grid adapter over dataList, installs the
 * message handler and then calls queryData. queryData fetches the keyword configuration, flattens
 * it into dataList and posts QUERY_SUCCESS, on which the handler refreshes the grid.
 */
package com.talnoza.app.ui.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.talnoza.app.R;
import com.talnoza.app.bean.KnowledgeKeyword;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.EntityRequest;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeSearchActivity extends BaseActivity {

    private Button search_btn;
    private TextView search_text;
    /**
     * Backing list for the grid, filled only by queryData's reply; both the adapter and the click
     * listener read it by position.
     */
    private List<KnowledgeKeyword> dataList = new ArrayList<KnowledgeKeyword>();
    private BaseAdapter adapter = null;
    private GridView lv_gridView_view_search = null;
    /**
     * Intent extra key under which the search term is passed to KnowledgeActivity.
     */
    public static final String KEYWORDS = "keywords";
    public static final String PAGE = "page";
    @Override
    public View onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_knowledge_search);
        lv_gridView_view_search = (GridView) findViewById(R.id.lv_gridView_view_search);
        // The position indexes dataList directly, which matches the grid's order because getItem
        // and getView read the same list.
        lv_gridView_view_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转搜索知识库界面
                KnowledgeKeyword k = dataList.get(position);
                search_text.setText(k.getName());
                Intent intent = new Intent(KnowledgeSearchActivity.this, KnowledgeActivity.class);
                intent.putExtra(KEYWORDS,k.getName());
                startActivity(intent);
                // Finishing takes this screen off the back stack, so returning from the results
                // does not show it again.
                finish();
            }
        });
        search_btn = (Button)findViewById(R.id.search_btn);
        search_text = (TextView) findViewById(R.id.search_text);
        search_btn.setOnClickListener(this);
        return null;
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.search_btn:
                // The field's text is sent as is, so an empty field passes an empty string.
                String search_word = search_text.getText().toString();
                //跳转搜索知识库界面
                Intent intent = new Intent(this, KnowledgeActivity.class);
                intent.putExtra(KEYWORDS,search_word);
                startActivity(intent);
                finish();
                break;
        }
        super.onClick(view);
    }
    @Override
    public void onInitListener(View view) {

    }

    @Override
    public void onInitData(View view) {
        headerHolder.getTv_title().setText(getString(R.string.header_title_search_repository));
        // The adapter reads dataList live, so calling notifyDataSetChanged after queryData appends
        // is enough to show the new keywords.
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
                // Ids are not used; clicks look items up by position.
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                KnowledgeKeyword data = dataList.get(position);
                // A recycled row is reused and only its text is replaced; new rows are inflated
                // from li_row_keywords.
                if (convertView == null) {
                    convertView = LayoutInflater.from(KnowledgeSearchActivity.this).inflate(R.layout.li_row_keywords, null);
                }
                TextView tv_keyword = (TextView) convertView.findViewById(R.id.tv_keyword);
                tv_keyword.setText(data.getName());
                return convertView;
            }
        };
        lv_gridView_view_search.setAdapter(adapter);
        // Created before queryData below, because the reply callback obtains its message from this
        // handler.
        handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {

            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    case QUERY_SUCCESS:
                        // Only QUERY_SUCCESS is acted on here; NO_DATA and error messages fall
                        // through the switch.
                        adapter.notifyDataSetChanged();
                        break;
                }
                return true;
            }

        });

        queryData();
    }

    /**
     * Requests the keyword configuration by sending a JSON entity whose code field names it, and
     * appends the reply to dataList.
     */
    private void queryData() {
        EntityRequest<JSONObject> req = new EntityRequest<JSONObject>();
        JSONObject object = new JSONObject();
        req.setEntity(object);
        try {
            object.put("code", "KNOWLEDGE_KEYWORDS_CONFIG");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetClient.volleyPost(this, req.toJson(), AppConstants.APIUris.KNOWLEDGE_KEYWORDS, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                Message msg = handler.obtainDefaultMessage();
                try {
                    // The data is a list of keyword groups, parsed with a Gson TypeToken so the
                    // nested generic type is kept.
                    DefaultResponse<List<List<KnowledgeKeyword>>> res = AppUtils.fromJson(jsonObject, new TypeToken<DefaultResponse<List<List<KnowledgeKeyword>>>>() {
                    }.getType());
                    if (res.getMessage().isSuccess()) {
                        // Groups are flattened in order: data [[a, b], [c]] appends a, b, c. An
                        // empty outer list reports NO_DATA, while an outer list holding only empty
                        // groups still yields QUERY_SUCCESS with nothing added.
                        if (res.getData().size() > 0) {
                            for (int i = 0; i < res.getData().size(); i++) {
                                for (int j = 0; j < res.getData().get(i).size(); j++) {
                                    dataList.add(res.getData().get(i).get(j));
                                }
                            }
                            msg.what = QUERY_SUCCESS;
                        } else {
                            msg.what = NO_DATA;
                        }
                    } else {
                        // On a failed reply the server's description goes in obj, and what keeps
                        // its default value.
                        msg.obj = res.getMessage().getDesc();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error passes its exception message in obj the same way.
                    msg.obj = e.getMessage();
                }
                msg.sendToTarget();
            }
        }, handler, "QUERY_KNOWLEDGE_KEYWORDS_CONFIG");
    }

}
