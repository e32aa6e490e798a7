/*
 * Shows the note as a list header with its subject, content, author and time. Below it, pages of
 * replies are fetched from the endpoint chosen by order. dataList accumulates the replies and page
 * holds the next page to request. reload empties the list, resets page and raises generation; each
 * query captures the generation, so an answer arriving after a reload is ignored. Tab clicks
 * change order and reload, pull-down reloads, and pull-up fetches the next page. Sending a reply
 * goes through the login check first, and a successful reply clears the input and reloads.
 */
package com.talnoza.app.ui.note;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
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
import com.talnoza.app.bean.Note;
import com.talnoza.app.bean.Page;
import com.talnoza.app.bean.User;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.EntityRequest;
import com.talnoza.app.net.bean.QueryRequest;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.ui.holder.HeaderNoteItemHolder;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.view.CircleImageView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A note, passed as JSON under "DATA", above its replies in one of three orders (latest first,
 * earliest first, the poster's only), paged; the bottom bar posts a reply.
 */
public class NoteDetailActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Indexed by order: 0 is latest first, 1 earliest first, 2 the poster's replies only. The tab
     * handling in onClick uses the same indices.
     */
    private static final String[] REPLY_URIS = {AppConstants.APIUris.ADDRESS_APP_LATEST_REPLY,
            AppConstants.APIUris.ADDRESS_APP_THE_EARLIEST_REPLY, AppConstants.APIUris.ADDRESS_APP_THE_LANDLORD};

    private Note note;
    private HeaderNoteItemHolder headerNoteItemHolder;
    private PullToRefreshListView lv_list_view;
    private EditText et_reply;
    private List<Note> dataList = new ArrayList<>();
    private BaseAdapter adapter;
    /**
     * Both the index into REPLY_URIS and the tab marked active.
     */
    private int order = 0;
    /**
     * The next page number to request, starting at 1. It advances only when a page brings at least
     * one reply.
     */
    private int page = 1;
    /** Raised by every reload, so that an answer to an earlier query is not added to the new list. */
    private int generation = 0;

    @Override
    public View onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_note_detail);
        note = AppUtils.fromJson(getIntent().getStringExtra("DATA"), new TypeToken<Note>() {
        }.getType());
        headerNoteItemHolder = new HeaderNoteItemHolder().from(this, this);
        lv_list_view = (PullToRefreshListView) findViewById(R.id.lv_list_view_replies);
        // BOTH turns on pull-down (reload) and pull-up (next page); the label calls below change
        // only the bottom loading layout's text.
        lv_list_view.setMode(PullToRefreshBase.Mode.BOTH);
        lv_list_view.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        lv_list_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        lv_list_view.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        lv_list_view.setOnRefreshListener(this);
        et_reply = (EditText) findViewById(R.id.et_reply);
        findViewById(R.id.btn_send).setOnClickListener(this);
        return null;
    }

    @Override
    public void onInitListener(View view) {
    }

    @Override
    public void onInitData(View view) {
        // The note is added as a list header, so it scrolls with the replies and survives reloads,
        // which only clear dataList.
        View head = LayoutInflater.from(this).inflate(R.layout.header_note_detail, null);
        ((TextView) head.findViewById(R.id.tv_subject)).setText(note.getSubject());
        ((TextView) head.findViewById(R.id.tv_content)).setText(note.getContent());
        // The author line shows the nickname, falls back to the username, and is empty when the
        // note has no user.
        User user = note.getUser();
        ((TextView) head.findViewById(R.id.tv_nick)).setText(user == null ? "" : user.getNick() == null ? user.getUsername() : user.getNick());
        ((TextView) head.findViewById(R.id.tv_time)).setText(note.getCreateTime() == null ? "" : AppUtils.sdf_time.format(note.getCreateTime()));
        lv_list_view.getRefreshableView().addHeaderView(head);

        handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean before(Message msg) {
                // before runs for every message, so the pull animation stops whatever the query
                // returned.
                lv_list_view.onRefreshComplete();
                return true;
            }

            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    case QUERY_SUCCESS:
                        adapter.notifyDataSetChanged();
                        break;
                    case REPLY_NOTE_SUCCESS:
                        Toast.makeText(NoteDetailActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
                        et_reply.setText("");
                        // After a reply, the list restarts from page 1 in the current order so the
                        // new reply can be fetched.
                        reload();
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
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reply rows reuse the note-reply layout with its picture, nested-reply area and
                // reply button hidden. This happens only when a row is inflated, since a recycled
                // row already has them hidden.
                if (convertView == null) {
                    convertView = LayoutInflater.from(NoteDetailActivity.this).inflate(R.layout.li_note_replay, null);
                    convertView.findViewById(R.id.iv_note_img).setVisibility(View.GONE);
                    convertView.findViewById(R.id.ll_replay_wraper).setVisibility(View.GONE);
                    convertView.findViewById(R.id.btn_replay).setVisibility(View.GONE);
                }
                Note data = dataList.get(position);
                User u = data.getUser();
                CircleImageView civ_user_icon = (CircleImageView) convertView.findViewById(R.id.civ_user_icon);
                // Without a user or an image, the default avatar is set explicitly, so a recycled
                // row does not keep another user's picture.
                if (u != null && u.getImage() != null) {
                    AppUtils.loadImage(imageLoader, civ_user_icon, u.getImage().getPath());
                } else {
                    civ_user_icon.setImageResource(R.drawable.img_user_default);
                }
                ((TextView) convertView.findViewById(R.id.tv_nick)).setText(u == null ? "" : u.getNick() == null ? u.getUsername() : u.getNick());
                ((TextView) convertView.findViewById(R.id.tv_user_status)).setText(u == null || User.STATUS_TEXT.get(u.getStatus()) == null ? "" : User.STATUS_TEXT.get(u.getStatus()));
                ((ImageView) convertView.findViewById(R.id.iv_grade)).setImageResource(AppUtils.getGradeId(u == null ? null : u.getGrade()));
                ((TextView) convertView.findViewById(R.id.tv_time)).setText(data.getCreateTime() == null ? "" : AppUtils.getInterval(AppUtils.sdf_time.format(data.getCreateTime())));
                ((TextView) convertView.findViewById(R.id.tv_content)).setText(data.getContent());
                return convertView;
            }
        };
        lv_list_view.setAdapter(adapter);
        headerNoteItemHolder.setTabActive(order);
        queryReplies();
    }

    /**
     * The order matters. The list is emptied and redrawn, page returns to 1, and generation rises
     * before the new query, so that query's captured generation matches only its own answer.
     */
    private void reload() {
        dataList.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        generation++;
        queryReplies();
    }

    private void queryReplies() {
        QueryRequest<JSONObject> req = new QueryRequest<JSONObject>();
        req.setModel(new JSONObject());
        try {
            req.getModel().put("id", note.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        req.setPageNumber(page);
        req.setPageSize(pageSize);
        // Example: a page-2 request sent at generation 3 that answers after a tab click has raised
        // generation to 4 is ignored, and its replies never reach the new list.
        final int gen = generation;
        NetClient.volleyPost(this, req.toJson(), REPLY_URIS[order], new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject jsonObject) {
                Message msg = handler.obtainDefaultMessage();
                try {
                    DefaultResponse<Page<Note>> res = AppUtils.fromJson(jsonObject, new TypeToken<DefaultResponse<Page<Note>>>() {
                    }.getType());
                    // A server failure puts its description in obj. An empty page or a stale
                    // answer leaves what at its default, so neither dataList nor page changes.
                    if (!res.getMessage().isSuccess()) {
                        msg.obj = res.getMessage().getDesc();
                    } else if (gen == generation && res.getData().getContent().size() > 0) {
                        dataList.addAll(res.getData().getContent());
                        // page advances only after data is added, so a pull-up past the last page
                        // asks for the same page again.
                        page++;
                        msg.what = QUERY_SUCCESS;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The message is sent even for stale or empty answers, which still lets the
                // handler's before step end the pull animation.
                msg.sendToTarget();
            }
        }, handler, "QUERY_NOTE_REPLIES");
    }

    /**
     * Posts the trimmed text with the note ID and user ID. On success the handler clears the input
     * and reloads.
     */
    private void reply() {
        EntityRequest<JSONObject> req = new EntityRequest<JSONObject>();
        try {
            JSONObject entity = new JSONObject();
            entity.put("content", et_reply.getText().toString().trim());
            entity.put("note", new JSONObject().put("id", note.getId()));
            entity.put("user", new JSONObject().put("id", appContext.getAppUserId()));
            req.setEntity(entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetClient.volleyPost(this, req.toJson(), AppConstants.APIUris.NOTE_REPLAY, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject jsonObject) {
                Message msg = handler.obtainDefaultMessage();
                try {
                    DefaultResponse<Note> res = AppUtils.fromJson(jsonObject, new TypeToken<DefaultResponse<Note>>() {
                    }.getType());
                    if (res.getMessage().isSuccess()) {
                        msg.what = REPLY_NOTE_SUCCESS;
                    } else {
                        msg.obj = res.getMessage().getDesc();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                msg.sendToTarget();
            }
        }, handler, "REPLY_NOTE");
    }

    /**
     * Tab buttons break out of the switch and go on to mark the tab and reload. Send and any other
     * view return early, after passing the click to the base class.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_latest_replay:
                order = 0;
                break;
            case R.id.btn_earlies_replay:
                order = 1;
                break;
            case R.id.btn_host_replay:
                order = 2;
                break;
            case R.id.btn_send:
                // reply runs only when the callback reports intercept as false.
                AppUtils.loginIntercept(this, new AppUtils.OnLoginInterceptListener() {
                    @Override
                    public void intercept(boolean intercept) {
                        if (!intercept) {
                            reply();
                        }
                    }
                });
                super.onClick(view);
                return;
            default:
                super.onClick(view);
                return;
        }
        headerNoteItemHolder.setTabActive(order);
        reload();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        reload();
    }

    /**
     * Pull-up continues from the current page in the current order, without clearing the list.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        queryReplies();
    }
}
