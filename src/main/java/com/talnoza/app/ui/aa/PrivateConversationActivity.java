/*
 * Shows one private ask-and-answer session. The question arrives as JSON in the "DATA" intent
 * extra and sits in a fixed header row, and the replies below it are fetched from the server page
 * by page. queryData posts the session id with the current page number. Its response callback
 * appends the replies to dataList and sends a message to the DefaultHandler, whose handle method
 * redraws the adapter. Pulling down, resuming and a successful follow-up question all clear the
 * list, reset page to 1 and query again, while pulling up asks for the next page. Images open in a
 * popup through one shared listener that reads the URL from the view's tag.
 */
package com.talnoza.app.ui.aa;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talnoza.app.bean.User;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.EntityRequest;
import com.talnoza.app.net.bean.QueryRequest;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.ui.pop.ImageDisplayPopWindow;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateConversationActivity extends BaseActivity
        implements ActivityContext, PullToRefreshBase.OnRefreshListener2<ListView> {

    private EditText et_ask_content;//输入的提问

    private PullToRefreshListView lv_list_view;

    /**
     * Holds only the replies, not the question, so list row n shows dataList element n-1.
     */
    private List<AskAnswer> dataList = new ArrayList<>();

    /**
     * Number of the next page queryData will request; it starts at 1 and advances only when a page
     * comes back non-empty.
     */
    private Integer page = 1;

    private BaseAdapter adapter = null;

    /**
     * Built once, the first time row 0 is requested, and reused afterwards, so the header shows
     * entity as it was at that moment.
     */
    private View hostAAView;//提问内容的View

    private View.OnClickListener imageDisplayListener;

    /**
     * Replaced by a new popup on every image click.
     */
    private ImageDisplayPopWindow imageDisplayPopWindow;

    /**
     * Parsed from the "DATA" extra; ask, queryData and the header row all read its fields, so it
     * must be set before any of them runs.
     */
    private AskAnswer entity;

    @Override
    public View onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_private_conversation);
        // Image views store their URL in their tag before this listener can fire; the tag is cast
        // to String and shown in a new popup anchored on ll_activity_wraper.
        imageDisplayListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String url = (String) v.getTag();
                imageDisplayPopWindow = new ImageDisplayPopWindow(PrivateConversationActivity.this);
                imageDisplayPopWindow.show(findViewById(R.id.ll_activity_wraper), url);
            }
        };
        et_ask_content = findViewById(R.id.et_ask_content);
        //设置回车,提交提问
        et_ask_content.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled and consumed by returning true; other actions
                // return false so default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (TextUtils.isEmpty(et_ask_content.getText().toString())) {
                        Toast.makeText(PrivateConversationActivity.this, "提问内容不能为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        //隐藏键盘
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // ask reads the input text synchronously while building its request, so
                        // the box may be cleared only after it returns.
                        ask();
                        et_ask_content.setText("");
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        lv_list_view = findViewById(R.id.private_conversation_view);
        // BOTH enables pull down (reset and reload) and pull up (next page); the labels set next
        // apply to the pull-up loading layout only.
        lv_list_view.setMode(PullToRefreshBase.Mode.BOTH);
        lv_list_view.getLoadingLayoutProxy(false, true)
                .setPullLabel(getString(R.string.pull_to_load));
        lv_list_view.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel(getString(R.string.loading));
        lv_list_view.getLoadingLayoutProxy(false, true)
                .setReleaseLabel(getString(R.string.release_to_load));
        lv_list_view.getRefreshableView().setDivider(null);
        lv_list_view.getRefreshableView().setSelector(android.R.color.transparent);

        lv_list_view.setOnRefreshListener(this);
        if (getIntent().hasExtra("DATA")) {
            // The anonymous TypeToken supplies the AskAnswer type for parsing the JSON string.
            entity = AppUtils.fromJson(getIntent().getStringExtra("DATA"),
                    new TypeToken<AskAnswer>() {
                    }.getType());
        }
        return null;
    }

    /**
     * 跟提问
     */
    public void ask() {
        // The body is an entity object holding session, content and a nested user with only the
        // app user's id.
        EntityRequest<JSONObject> req = new EntityRequest<>();
        JSONObject ent = new JSONObject();
        req.setEntity(ent);
        try {
            ent.put("session", entity.getSession());
            ent.put("content", et_ask_content.getText().toString());
            JSONObject usr = new JSONObject();
            usr.put("id", appContext.getAppUserId());
            ent.put("user", usr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetClient.volleyPost(PrivateConversationActivity.this, req.toJson(), AppConstants.APIUris.PRIVATE_ASK_CONTINUE,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Message msg = handler.obtainDefaultMessage();
                        try {
                            DefaultResponse<Page<AskAnswer>> res =
                                    AppUtils.fromJson(jsonObject, new TypeToken<DefaultResponse<Page<AskAnswer>>>() {
                                    }.getType());

                            // On success only SUBMIT_SUCCESS is set and the returned page is not
                            // used; the handler reloads from page 1 instead. On failure the
                            // server's description goes into msg.obj and what keeps its default.
                            if (res.getMessage().isSuccess()) {
                                msg.what = SUBMIT_SUCCESS;
                            } else {
                                msg.obj = res.getMessage().getDesc();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // String concatenation turns a null exception message into the text
                            // "null" rather than a null obj.
                            msg.obj = "" + e.getMessage();
                        }
                        msg.sendToTarget();
                    }
                }, handler, "SUBMIT_ASK");
    }

    @Override
    public void onInitListener(View view) {

    }

    @Override
    public void onInitData(View view) {
        headerHolder.getTv_title().setText(getResources().getString(R.string.header_title_private_ask_answer));
        handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean before(Message msg) {
                // Ignores msg.what, so the refresh indicator is stopped for every message handled
                // here, including NO_DATA and failures that the switch below does not list.
                lv_list_view.onRefreshComplete();
                return true;
            }

            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    case QUERY_SUCCESS:
                        //追加数据
                        adapter.notifyDataSetChanged();
                        break;
                    case REFRESH:
                        dataList.clear();
                        // falls through: clear, then query
                    case LOAD:
                        queryData();
                        break;

                    /**
                     * 提问成功
                     */
                    case SUBMIT_SUCCESS:
                        AppUtils.toast(getString(R.string.text_ask_success));
                        // The rows are dropped and redrawn at once, then page is reset so the
                        // reload starts from the first page.
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                        page = 1;
                        queryData();
                        break;

                }
                return true;
            }
        });


        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // One extra row for the question header: with 3 replies getCount is 4, row 0 is
                // the header and row 2 shows dataList.get(1).
                return dataList.size() + 1;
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
                // The header ignores convertView and always returns the cached hostAAView.
                if (position == 0) {
                    //AA提问内容部分
                    if (hostAAView == null) {
                        hostAAView = LayoutInflater.from(PrivateConversationActivity.this).inflate(R.layout.li_aa_host_item, null);
                        TextView tv_aa_title = hostAAView.findViewById(R.id.tv_aa_title);
                        tv_aa_title.setText(entity.getContent());
                        ImageView iv_aa_img = hostAAView.findViewById(R.id.iv_aa_img);
                        // Only the first image is shown; without images the ImageView keeps the
                        // visibility set in its layout.
                        if (entity.getImages() != null && entity.getImages().size() > 0) {
                            String path = entity.getImages().get(0).getPath();
                            AppUtils.loadImage(imageLoader, iv_aa_img, path);
                            iv_aa_img.setVisibility(View.VISIBLE);
                            iv_aa_img.setTag(path);
                            iv_aa_img.setOnClickListener(imageDisplayListener);
                        }
                        TextView tv_aa_time = hostAAView.findViewById(R.id.tv_aa_time);
                        // createTime is formatted with the shared sdf_time formatter.
                        tv_aa_time.setText(AppUtils.sdf_time.format(entity.getCreateTime()));
                        TextView tv_read_count = hostAAView.findViewById(R.id.tv_read_count);
                        // Prefixing "" makes the count a string; setText with a bare int would be
                        // taken as a string resource id.
                        tv_read_count.setText("" + entity.getReplyCount());
                    }
                    return hostAAView;
                } else {
                    AskAnswer data = dataList.get(position - 1);
                    Holder holder = null;
                    // The header view carries no Holder tag, so if it comes back as convertView
                    // the null-holder check inflates a fresh reply row instead of reusing it.
                    if (convertView != null) {
                        holder = (Holder) convertView.getTag();
                    }
                    if (convertView == null || holder == null) {
                        convertView = LayoutInflater.from(PrivateConversationActivity.this).inflate(R.layout.li_note_replay, null);
                        holder = new Holder();
                        holder.from(convertView);
                        convertView.setTag(holder);
                    }
                    holder.setValue(data);

                    return convertView;
                }
            }

            // Caches a reply row's child views so recycled rows skip the lookups; from runs once
            // per inflated row, setValue on every bind.
            class Holder {
                TextView tv_nick;

                TextView tv_user_status;

                TextView tv_time;

                TextView tv_content;

                CircleImageView civ_user_icon;

                ImageView iv_grade;

                Button btn_replay;

                ImageView iv_note_img;

                LinearLayout ll_replay_wraper;

                void from(View view) {
                    tv_nick = (TextView) view.findViewById(R.id.tv_nick);
                    tv_user_status = (TextView) view.findViewById(R.id.tv_user_status);
                    tv_time = (TextView) view.findViewById(R.id.tv_time);
                    tv_content = (TextView) view.findViewById(R.id.tv_content);
                    civ_user_icon = (CircleImageView) view.findViewById(R.id.civ_user_icon);
                    iv_grade = (ImageView) view.findViewById(R.id.iv_grade);
                    btn_replay = view.findViewById(R.id.btn_replay);
                    iv_note_img = view.findViewById(R.id.iv_note_img);
                    // The click listener and the hidden states are set once here; setValue shows
                    // the image per row but never touches ll_replay_wraper, so that stays hidden
                    // on every row.
                    iv_note_img.setOnClickListener(imageDisplayListener);
                    iv_note_img.setVisibility(View.GONE);
                    ll_replay_wraper = view.findViewById(R.id.ll_replay_wraper);
                    ll_replay_wraper.setVisibility(View.GONE);
                }

                void setValue(AskAnswer data) {
                    // Falls back to the default avatar when the user or the user's image is
                    // missing, which also overwrites the avatar a recycled row showed before.
                    if (data.getUser() != null && data.getUser().getImage() != null) {
                        AppUtils.loadImage(imageLoader, civ_user_icon,
                                data.getUser().getImage().getPath());
                    } else {
                        civ_user_icon.setImageResource(R.drawable.img_user_default);
                    }

                    // Only the first image is shown. The view is recycled, so a row without
                    // images hides the image an earlier row showed.
                    if (data.getImages() != null && data.getImages().size() > 0) {
                        String path = data.getImages().get(0).getPath();
                        AppUtils.loadImage(imageLoader, iv_note_img, path);
                        iv_note_img.setVisibility(View.VISIBLE);
                        iv_note_img.setTag(path);
                    } else {
                        iv_note_img.setVisibility(View.GONE);
                    }

                    // Nick, status and grade are the reply author's, from data.getUser().
                    tv_nick.setText(data.getUser().getNickOrUsername());
                    // Status text is looked up in User.STATUS_TEXT by the author's status value.
                    tv_user_status.setText(User.STATUS_TEXT.get(data.getUser().getStatus()));
                    // The creation time is first formatted to a string and that string is passed
                    // to AppUtils.getInterval, whose result is shown.
                    tv_time.setText(AppUtils.getInterval(AppUtils.sdf_time.format(data.getCreateTime())));

                    if (TextUtils.isEmpty(data.getContent())) {
                        // A recycled row hidden here is shown again by the else branch.
                        tv_content.setVisibility(View.GONE);
                    } else {
                        tv_content.setVisibility(View.VISIBLE);
                        tv_content.setText("" + data.getContent());
                    }
                    // The author's grade is mapped to a drawable id by AppUtils.getGradeId.
                    iv_grade.setImageResource(AppUtils.getGradeId(data.getUser().getGrade()));

                }
            }


        };
        lv_list_view.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        // Every resume clears the list and queries page 1 again.
        dataList.clear();
        // Notifying right away removes the old rows from the screen before the new request
        // returns.
        adapter.notifyDataSetChanged();
        page = 1;
        queryData();
        // super.onResume runs only after the query has been started.
        super.onResume();
    }

    /**
     * 问答的数据
     */
    public void queryData() {
        // The request carries a model with only the session, plus page and the inherited pageSize;
        // page is read now, so changes after this call do not affect the request.
        QueryRequest<JSONObject> req = new QueryRequest<JSONObject>();
        JSONObject object = new JSONObject();
        try {
            object.put("session", entity.getSession());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        req.setModel(object);
        req.setPageNumber(this.page);
        req.setPageSize(this.pageSize);
        NetClient.volleyPost(this, req.toJson(), AppConstants.APIUris.PRIVATE_ASK_ANSWER,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Logs the full raw response at warning level under the tag "json".
                        Log.w("json", jsonObject.toString());
                        Message msg = handler.obtainDefaultMessage();
                        try {
                            DefaultResponse<Page<AskAnswer>> res =
                                    AppUtils.fromJson(jsonObject, new TypeToken<DefaultResponse<Page<AskAnswer>>>() {
                                    }.getType());

                            if (res.getMessage().isSuccess()) {
                                // A non-empty page is appended and advances page: after pages 1
                                // and 2 load, page is 3. An empty page sends NO_DATA and leaves
                                // page unchanged, so another pull-up asks for the same page again.
                                if (res.getData().getContent().size() > 0) {
                                    dataList.addAll(res.getData().getContent());
                                    msg.what = QUERY_SUCCESS;
                                    page++;
                                } else {
                                    //没有更多数据
                                    msg.what = NO_DATA;
                                }
                            } else {
                                // On a server failure neither dataList nor page changes.
                                msg.obj = res.getMessage().getDesc();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg.obj = "" + e.getMessage();
                        }
                        msg.sendToTarget();
                    }
                }, handler, "QUERY_CONVERSATION");
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Same reset as onResume: clear, redraw, page 1, query.
        dataList.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        queryData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Continues from the current page without clearing, so results are appended after the rows
        // already loaded.
        queryData();
    }

}
