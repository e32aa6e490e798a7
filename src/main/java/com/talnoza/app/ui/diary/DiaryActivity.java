/*
 * Shows the app user's diary entries as a paged list with pull-to-refresh at both ends, and opens
 * DiaryEditActivity either empty from the header button or with a tapped entry's JSON. queryData
 * posts the user id with the current page number, appends each non-empty page to dataList and
 * advances page, then sends a message to the DefaultHandler, which ends the refresh indicator,
 * updates the count text and notifies the adapter. dataList and page are the shared state:
 * pull-down clears the list and resets page to 1 before querying, while pull-up just queries the
 * next page.
 */
package com.talnoza.app.ui.diary;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnoza.app.R;
import com.talnoza.app.bean.Diary;
import com.talnoza.app.bean.Image;
import com.talnoza.app.bean.Page;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.QueryRequest;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.ui.holder.HeaderHolder;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DiaryActivity extends BaseActivity implements ActivityContext,
    PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView ptrf_list_view;
    private TextView tv_diary_count;
    
    /**
     * Backing store for the adapter; only the response listener adds to it, and it is cleared on
     * pull-down or on a REFRESH message.
     */
    private List<Diary> dataList = new ArrayList<Diary>();
    /**
     * Next page number to request, starting at 1; it is incremented only after a page that
     * returned at least one entry, so an empty page is requested again on the next pull-up.
     * Example: two non-empty pages move it from 1 to 2 to 3.
     */
    private Integer page = 1;
    
    BaseAdapter adapter = null;
    
    /**
     * Shared by every row; the diary comes from the row's R.id.tag_extra tag, which getView
     * rewrites on each bind, so a recycled row opens the entry it currently shows rather than the
     * one it was inflated for.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Diary diary = (Diary) v.getTag(R.id.tag_extra);
            Intent intent = new Intent(DiaryActivity.this, DiaryEditActivity.class);
            // The editor receives the entry serialized as JSON under the DATA key, unlike the
            // header button, which starts it with no extra.
            intent.putExtra("DATA", AppUtils.toJson(diary));
            startActivity(intent);
        }
    };
    
    @Override
    public View onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_diary);
        headerHolder = new HeaderHolder().from(this, this);
        headerHolder.getTv_title().setText(this.getString(R.string.title_diary));
        headerHolder.getIb_func().setBackgroundResource(R.drawable.icon_edit_r);
        headerHolder.getIb_func().setVisibility(View.VISIBLE);
    
        ImageButton ib_func = headerHolder.getIb_func();
        RelativeLayout.LayoutParams rlp
                = (RelativeLayout.LayoutParams) ib_func.getLayoutParams();
        // Resizes the header function button to 25 times dp1 in both dimensions by editing its
        // existing layout params in place.
        rlp.width = dp1 * 25;
        rlp.height = dp1 * 25;
        ib_func.setVisibility(View.VISIBLE);
    
        ptrf_list_view = (PullToRefreshListView )findViewById(R.id.ptrf_list_view);
        // BOTH enables pull-down (refresh from page 1) and pull-up (next page); the labels below
        // change only the end loading layout, because the proxy is requested with (false, true).
        ptrf_list_view.setMode(PullToRefreshBase.Mode.BOTH);
        ptrf_list_view.getLoadingLayoutProxy(false, true)
                .setPullLabel(this.getString(R.string.pull_to_load));
        ptrf_list_view.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel(this.getString(R.string.loading));
        ptrf_list_view.getLoadingLayoutProxy(false, true)
                .setReleaseLabel(this.getString(R.string.release_to_load));
    
        ptrf_list_view.getRefreshableView().setDivider(null);
        ptrf_list_view.getRefreshableView().setSelector(android.R.color.transparent);
    
        ptrf_list_view.setOnRefreshListener(this);
    
        tv_diary_count = (TextView )findViewById(R.id.tv_diary_count);
        // Shows the count pattern with 0 until the first successful response replaces it with the
        // server's total.
        tv_diary_count.setText(Html.fromHtml(
                String.format(getString(R.string.text_diary_count_ptn), "0")));
        
        //BASE ADAPTER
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
                Diary diary = dataList.get(i);
                ItemHolder holder = null;
                
                // A new row is inflated only when no recycled view is offered; the click listener
                // and holder are attached once here, while the keyed diary tag below is refreshed
                // on every bind.
                if (view == null) {
                    view = getLayoutInflater().inflate(R.layout.li_diary_img_txt, null);
                    view.setOnClickListener(itemClick);
    
                    holder = new ItemHolder();
                    holder.from(view);
    
                    view.setTag(holder);
                }else {
                    holder = (ItemHolder )view.getTag();
                }
                
                holder.setValue(diary);
                
                // Stored under a key so it does not overwrite the holder set with the unkeyed
                // setTag.
                view.setTag(R.id.tag_extra, diary);
                
                return view;
            }
            
            class ItemHolder {
                LinearLayout ll_img_txt_diary;
                LinearLayout ll_txt_diary;
                ImageView iv_img;
                TextView tv_content_1;
                TextView tv_date_1;
                TextView tv_content_2;
                TextView tv_date_2;
                
                void from(View view) {
                    ll_img_txt_diary = (LinearLayout )view.findViewById(R.id.ll_img_txt_diary);
                    ll_txt_diary = (LinearLayout )view.findViewById(R.id.ll_txt_diary);
                    iv_img = (ImageView )view.findViewById(R.id.iv_img);
                    tv_content_1 = (TextView )view.findViewById(R.id.tv_content_1);
                    tv_date_1 = (TextView )view.findViewById(R.id.tv_date_1);
                    tv_content_2 = (TextView )view.findViewById(R.id.tv_content_2);
                    tv_date_2 = (TextView )view.findViewById(R.id.tv_date_2);
                }
                
                void setValue(Diary diary) {
                    // Entries with no image list or an empty one use the text-only layout;
                    // otherwise the image layout shows only the first image's path. The other
                    // layout is hidden in each branch so a recycled row never shows both.
                    if (diary.getImages() == null || diary.getImages().size() == 0) {
                        ll_img_txt_diary.setVisibility(View.GONE);
                        ll_txt_diary.setVisibility(View.VISIBLE);
                        tv_content_2.setText(diary.getContent());
                        tv_date_2.setText(AppUtils.sdf_default.format(diary.getCreateTime()));
                    }else {
                        ll_img_txt_diary.setVisibility(View.VISIBLE);
                        ll_txt_diary.setVisibility(View.GONE);
                        Image img = diary.getImages().get(0);
                        AppUtils.loadImage(imageLoader, iv_img, img.getPath());
                        tv_content_1.setText(diary.getContent());
                        tv_date_1.setText(AppUtils.sdf_default.format(diary.getCreateTime()));
                    }
                }
            }
        };
        
        ptrf_list_view.setAdapter(adapter);
        handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean before(Message msg) {
                // Ending the refresh indicator here covers every result, including NO_DATA and
                // server or parse errors, for which handle's switch has no case.
                ptrf_list_view.onRefreshComplete();
                return true;
            }
            
            @Override
            public boolean handle(Message msg) {
                //处理消息
                switch (msg.what) {
                    case QUERY_SUCCESS:
                        // msg.obj holds the server's total element count, not the loaded size:
                        // with 45 total and 10 loaded, the text shows 45.
                        tv_diary_count.setText(Html.fromHtml(
                                String.format(getString(R.string.text_diary_count_ptn), msg.obj.toString())));
                        adapter.notifyDataSetChanged();
                        break;
                    // Clears the list and queries again with page at its current value; only
                    // onPullDownToRefresh resets page to 1.
                    case REFRESH:
                        dataList.clear();
                        queryData();
                        break;
                    case LOAD:
                        queryData();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        
        // The layout is already set through setContentView above, so no view is returned.
        return null;
    }
    
    @Override
    public void onInitListener(View view) {
    
    }
    
    @Override
    public void onInitData(View view) {
        // The first load uses page 1 from the field initializer.
        queryData();
    }
    
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        dataList.clear();
        // The adapter is notified right after clearing so the ListView's count matches the
        // now-empty list before the new page arrives.
        adapter.notifyDataSetChanged();
        page = 1;//重置
        queryData();
    }
    
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests the page after the last non-empty one without clearing, so its results are
        // appended.
        queryData();
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ib_btn_func: {
                // Jump to edit page
                this.startActivity(new Intent(this, DiaryEditActivity.class));
            }
            break;
            default:break;
        }
        
        // Every click, ib_btn_func included, is passed on to BaseActivity.onClick after the local
        // switch.
        super.onClick(view);
    }
    
    public void queryData() {
        QueryRequest<JSONObject> req = new QueryRequest<JSONObject>();
        req.setModel(new JSONObject());
        try {
            // A failure to put the id is only logged; the request is still sent, then without the
            // id.
            req.getModel().put("id", appContext.getAppUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        req.setPageNumber(page);
        req.setPageSize(pageSize);
        NetClient.volleyPost(this, req.toJson(), AppConstants.APIUris.URL_MY_DIARYS,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The message keeps the state obtainDefaultMessage gives it unless changed
                        // below: only the success and empty-page paths set what, while failures
                        // set only obj, to the server description or the exception message.
                        Message msg = handler.obtainDefaultMessage();
        
                        try {
                            DefaultResponse<Page<Diary>> res
                                    = AppUtils.fromJson(jsonObject,
                                    new TypeToken<DefaultResponse<Page<Diary>>>() {
                                    }.getType());
                            if (res.getMessage().isSuccess()) {
                                
                                // An empty content list leaves dataList and page untouched and
                                // reports NO_DATA.
                                if (res.getData().getContent().size() > 0) {
                                    dataList.addAll(res.getData().getContent());
                                    Log.v(TAG, String.format("[ADD SIZE: %s, TOTAL ELEMENTS:%s, TOTAL PAGES:%s]",
                                            res.getData().getContent().size(),
                                            res.getData().getTotalElements(),
                                            res.getData().getTotalPages()));
                                    msg.what = QUERY_SUCCESS;
                                    msg.obj = res.getData().getTotalElements();
                                    
                                    // Advanced only after appending, so the next pull-up asks for
                                    // the following page.
                                    page++;
                                }else {
                                    msg.what = NO_DATA;
                                }
                            }else {
                                msg.obj = res.getMessage().getDesc();
                            }
                        }catch (Exception e) {
                            // Any exception while parsing or reading the response, such as a
                            // missing message or data object, is caught here so a message is still
                            // sent.
                            e.printStackTrace();
                            msg.obj = e.getMessage();
                        }
        
                        // Sent on every path, success, empty page or error, so the handler is
                        // reached even after a failure.
                        msg.sendToTarget();
                    }
                },
                handler,
                "QUERY_DIARY");
    }
}
