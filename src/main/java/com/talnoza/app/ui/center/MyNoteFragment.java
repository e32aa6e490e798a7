/*
 * Lists the current user's own notes as a paged pull-to-refresh list inside MyNoteActivity's first
 * tab. queryData posts the user id and page through NetClient.volleyPost. A successful, non-empty
 * page is appended to dataList and advances page, and a message then reaches the handler, which
 * stops the refresh indicator and redraws on QUERY_SUCCESS. Each onResume and each pull-down start
 * again from page 1, so coming back to this fragment reloads the list, while pull-up fetches the
 * next page. Tapping a row opens NoteDetailActivity with the note passed as JSON.
 */
package com.talnoza.app.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.talnoza.app.ui.note.NoteDetailActivity;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyNoteFragment extends BaseFragment implements ActivityContext, PullToRefreshBase.OnRefreshListener2<ListView> {
    private BaseAdapter adapter;
    private PullToRefreshListView lv_list_view;
    /**
     * Next page to request, from 1. It advances only after a non-empty successful page. Example:
     * onResume sets 1, the first reply makes it 2, and a pull-up then asks for page 2.
     */
    private Integer page = 1;
    /**
     * Adapter data. The response callback appends to it, and onResume and pull-down clear it.
     */
    private List<Note> dataList = new ArrayList<>();

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_hotest, container, false);
        lv_list_view = (PullToRefreshListView) view.findViewById(R.id.ptrf_list_view_hotest);
        lv_list_view.setMode(PullToRefreshBase.Mode.BOTH);
        lv_list_view.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        lv_list_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        lv_list_view.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        lv_list_view.getRefreshableView().setDivider(null);
        lv_list_view.getRefreshableView().setSelector(android.R.color.transparent);
        lv_list_view.setOnRefreshListener(this);
        // The handler reads adapter, which is assigned just below. This is fine because messages
        // are handled only after onInitView returns.
        handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {

            @Override
            public boolean before(Message msg) {
                // The pull indicator is stopped for any message, whatever its code.
                lv_list_view.onRefreshComplete();
                return true;
            }

            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    case QUERY_SUCCESS:
                        adapter.notifyDataSetChanged();
                        break;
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
        // Rows are recycled through the holder kept in each view's tag, as in getView below.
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
                Note data = dataList.get(position);
                Holder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.li_my_note, null);
                    holder = new Holder();
                    holder.from(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                holder.setValue(data);

                return convertView;
            }

            class Holder {
                CircleImageView civ_img;
                TextView tv_module, tv_subject, tv_content, tv_status, tv_count;
                View view;

                void from(View convertView) {
                    view = convertView;
                    civ_img = (CircleImageView) convertView.findViewById(R.id.civ_img);
                    tv_module = (TextView) convertView.findViewById(R.id.tv_module);
                    tv_subject = (TextView) convertView.findViewById(R.id.tv_subject);
                    tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                    tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                    tv_count = (TextView) convertView.findViewById(R.id.tv_count);
                    // The click listener is attached once per inflated row. It finds its note
                    // through the tag set in setValue, not through the row's position.
                    convertView.setOnClickListener(itemClick);
                }

                void setValue(Note data) {
                    // Re-tagged on every bind, so a recycled row opens the note it currently
                    // shows.
                    view.setTag(R.id.tag_extra, data);
                    // A user without an image gets the default picture. This else branch also
                    // replaces the picture a recycled row may still hold.
                    if (data.getUser().getImage() != null) {
                        AppUtils.loadImage(imageLoader, civ_img, data.getUser().getImage().getPath());
                    } else {
                        civ_img.setImageResource(R.drawable.img_user_default);
                    }
                    if (data.getModule() != null) {
                        // When a note has no module, the text is cleared, so a recycled row does
                        // not show another note's module.
                        tv_module.setText("" + data.getModule().getName());
                    } else {
                        tv_module.setText("");
                    }
                    tv_subject.setText(data.getSubject());
                    tv_content.setText(data.getContent());
                    // city stays empty unless the user has a delivery address with a city, so the
                    // status line never shows an earlier row's city.
                    String city = "";
                    if (data.getUser().getDeliverAddr() != null && data.getUser().getDeliverAddr().getCity() != null) {
                        city = data.getUser().getDeliverAddr().getCity();
                    }
                    // The status text is looked up in User.STATUS_TEXT by the user's status code,
                    // then joined with the city by one space.
                    tv_status.setText(User.STATUS_TEXT.get(data.getUser().getStatus()) + " " + city);
                    tv_count.setText("" + data.getReplyCount());
                }
            }
        };

        // 设置PullRefreshListView加载的实体
        lv_list_view.setAdapter(adapter);
        return view;
    }

    public void queryData() {
        QueryRequest<JSONObject> req = new QueryRequest<JSONObject>();
        req.setModel(new JSONObject());
        try {
            req.getModel().put("id", appContext.getAppUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        req.setPageNumber(page);
        req.setPageSize(pageSize);

        // The request body carries the user id plus page number and size. The handler and the
        // string key are passed on to NetClient along with the listener.
        NetClient.volleyPost(this, req.toJson(), AppConstants.APIUris.ADDRESS_APP_MY_POST, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e("我的帖子", response.toString());
                Message msg = handler.obtainDefaultMessage();
                try {
                    DefaultResponse<Page<Note>> res = AppUtils.fromJson(response, new TypeToken<DefaultResponse<Page<Note>>>() {
                    }.getType());
                    // An unsuccessful reply leaves the message as the default from
                    // obtainDefaultMessage, with page and dataList untouched.
                    if (res.getMessage().isSuccess()) {
                        if (res.getData().getContent().size() > 0) {
                            Log.e(TAG, "DATA SIZE:" + res.getData().getContent().get(0).getUser().getUsername());
                            // Rows are appended, not replaced: pull-down and onResume clear the
                            // list before calling queryData, and pull-up adds to it.
                            dataList.addAll(res.getData().getContent());
                            msg.what = QUERY_SUCCESS;
                            page++;
                        } else {
                            msg.what = NO_DATA;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Concatenating with an empty string means obj holds "null" rather than null
                    // when the exception has no message.
                    msg.obj = "" + e.getMessage();
                }
                msg.sendToTarget();
            }
        }, handler, "QUERY_MY_HOTTEST_NOTES");
    }


    @Override
    public void onInitListener(View view) {

    }

    @Override
    public void onInitData(View view) {
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void onResume() {
        // Reloading from page 1 on every resume means edits made in the detail screen show up on
        // return. Clearing first keeps the rows from doubling.
        dataList.clear();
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
        //上拉加载更多数据
        queryData();
    }

    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The note stored by setValue under tag_extra is serialised with AppUtils.toJson and
            // sent as the DATA extra.
            Note data = (Note) view.getTag(R.id.tag_extra);

            Intent intent = new Intent(getActivity(), NoteDetailActivity.class);
            intent.putExtra("DATA", AppUtils.toJson(data));
            startActivity(intent);
        }
    };
}
