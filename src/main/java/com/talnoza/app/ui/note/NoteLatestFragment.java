/*
 * Shows the notes of one forum module in a pull-to-refresh list and fetches them page by page from
 * the server. The module is read as JSON from the hosting activity's "DATA" extra. queryData posts
 * the module id and page number, then parses the reply into notes. It appends them to dataList and
 * sends a message to the handler, which redraws the list. onResume and pull-down start again at
 * page 1, pull-up fetches the next page, and tapping a row opens NoteDetailActivity with that note
 * as JSON.
 */
package com.talnoza.app.ui.note;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnoza.app.R;
import com.talnoza.app.bean.Note;
import com.talnoza.app.bean.NoteModuleBean;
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

public class NoteLatestFragment extends BaseFragment implements ActivityContext, PullToRefreshBase.OnRefreshListener2<ListView>{
    private BaseAdapter adapter = null;
    private List<Note> dataList = new ArrayList<>();
    private PullToRefreshListView lv_list_view = null;
    /**
     * Next page number to request: it is set back to 1 on resume and pull-down, and it only goes
     * up after a successful reply that holds at least one note.
     */
    private Integer page = 1;
    /**
     * Module this list belongs to: its id filters the query and its name labels every row, so it
     * must be parsed before queryData or getView run.
     */
    private NoteModuleBean entity = null;

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        entity = AppUtils.fromJson(getActivity().getIntent().getStringExtra("DATA"), (new TypeToken<NoteModuleBean>() {
        }).getType());
        View view = inflater.inflate(R.layout.fragment_note_latest, container, false);

        lv_list_view = (PullToRefreshListView) view.findViewById(R.id.lv_list_view_latest);
        // In BOTH mode, pulling down reloads from the first page and pulling up appends the next
        // one. The labels below go only on the end (footer) loading layout, which is the one
        // pull-up shows.
        lv_list_view.setMode(PullToRefreshBase.Mode.BOTH);
        lv_list_view.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        lv_list_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        lv_list_view.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        lv_list_view.getRefreshableView().setDivider(null);//隐藏分割线
        lv_list_view.getRefreshableView().setSelector(android.R.color.transparent);
        lv_list_view.setOnRefreshListener(this);
        return view;
    }

    public void queryData() {
        QueryRequest<JSONObject> req = new QueryRequest<JSONObject>();
        req.setModel(new JSONObject());
        try {
            req.getModel().put("id", entity.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request uses page as it stands now; page is only advanced in the response callback,
        // so two requests sent before a reply both ask for the same page.
        req.setPageNumber(page);
        req.setPageSize(pageSize);
        NetClient.volleyPost(this, req.toJson(), AppConstants.APIUris.ADDRESS_APP_LATEST_POST, new Response.Listener<JSONObject>() {
            public void onResponse(final JSONObject jsonObject) {
                // The message is taken before parsing so that one is always sent. If parsing
                // throws or the server reports failure, its what keeps the default value, and the
                // handler's before step still ends the refresh spinner.
                Message msg = handler.obtainDefaultMessage();
                try {
                    DefaultResponse<Page<Note>> res = AppUtils.fromJson(jsonObject, (new TypeToken<DefaultResponse<Page<Note>>>() {
                    }).getType());
                    if (res.getMessage().isSuccess()) {
                        // An empty page gives NO_DATA and leaves page unchanged, so the next
                        // pull-up asks for the same page again.
                        if (res.getData().getContent().size() > 0) {
                            dataList.addAll(res.getData().getContent());
                            msg.what = QUERY_SUCCESS;
                            // Example: the first load sends page 1, and if it returns notes page
                            // becomes 2, so the next pull-up requests page 2.
                            page++;
                        } else {
                            msg.what = NO_DATA;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                msg.sendToTarget();
            }
        }, handler, "QUERY_LATEST_NOTES");
    }

    @Override
    public void onResume() {
        // onResume clears the list and reloads from the first page each time the fragment comes
        // back. It relies on onInitData having already built the adapter, which is null before
        // that.
        this.page = 1;
        this.dataList.clear();
        adapter.notifyDataSetChanged();
        queryData();
        super.onResume();
    }

    @Override
    public void onInitData(View view) {
        // The handler receives the messages sent from queryData's response callback, and it is
        // built here together with the adapter it redraws.
        this.handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean before(Message msg) {
                // before runs for every message, whatever its what, so the pull indicator stops
                // even when no data came back.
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
                        // REFRESH empties the list and queries again but leaves page untouched,
                        // whereas onPullDownToRefresh also sets page back to 1.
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

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Note note = dataList.get(position);
                Holder holder = null;
                // A new row view is inflated and bound to a Holder only when the list has none to
                // reuse; a reused view already carries its Holder as its tag.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.li_note_item, null);
                    holder = new Holder();
                    holder.from(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                holder.setValue(note);
                // The module label is set from the fragment's module and then overwritten by the
                // note's own module in setValue when the note has one. Here it is written
                // afterwards, so the fragment's module name is what finally shows.
                holder.tv_module.setText("" + entity.getName());
                return convertView;
            }

            class Holder {
                TextView tv_nick_bottom;
                TextView tv_nick_right;
                TextView tv_status_locale;
                CircleImageView civ_user_icon;
                ImageView iv_grade;
                LinearLayout linearLayout;
                TextView tv_time;
                TextView tv_module;
                TextView tv_msg_count;
                TextView tv_content;

                void from(View view) {
                    tv_nick_bottom = (TextView) view.findViewById(R.id.tv_nick_bottom);
                    tv_nick_right = (TextView) view.findViewById(R.id.tv_nick_right);
                    tv_module = (TextView) view.findViewById(R.id.tv_module);
                    tv_content = (TextView) view.findViewById(R.id.note_hotest_content);
                    tv_status_locale = (TextView) view.findViewById(R.id.note_hotest_locale);
                    tv_time = (TextView) view.findViewById(R.id.note_hotest_time);
                    tv_msg_count = (TextView) view.findViewById(R.id.note_hotest_count);
                    iv_grade = (ImageView) view.findViewById(R.id.iv_grade);
                    civ_user_icon = (CircleImageView) view.findViewById(R.id.civ_user_icon);
                    linearLayout = (LinearLayout) view.findViewById(R.id.note_hotest_layout);
                    // The click listener is a field of Holder that is set when the Holder is
                    // constructed, so it already exists when from attaches it.
                    linearLayout.setOnClickListener(itemClick);
                }

                void setValue(Note data) {
                    // The note is stored on the clickable layout so the click handler can find
                    // which note was tapped.
                    linearLayout.setTag(data);
                    if (data.getUser() != null) {
                        User user = data.getUser();
                        tv_nick_bottom.setText("" + user.getUsername());
                        // If the user has no nick, the username is shown instead.
                        tv_nick_right.setText(user.getNick() == null ? user.getUsername() : user.getNick());
                        // Missing address parts stay empty and add nothing. For example, status S
                        // with province P and city C gives "S PC", and with no address it gives "S
                        // ".
                        String province = "", city = "";
                        if (data.getUser() != null && data.getUser().getDeliverAddr() != null && data.getUser().getDeliverAddr().getProvince() != null)
                            province = data.getUser().getDeliverAddr().getProvince();
                        if (data.getUser() != null && data.getUser().getDeliverAddr() != null && data.getUser().getDeliverAddr().getCity() != null)
                            city = data.getUser().getDeliverAddr().getCity();
                        String status = User.STATUS_TEXT.get(data.getUser().getStatus());
                        tv_status_locale.setText(status + " " + province + city);
                        if (data.getUser().getImage() != null)
                            AppUtils.loadImage(imageLoader, civ_user_icon, data.getUser().getImage().getPath());
                        else
                            civ_user_icon.setImageResource(R.drawable.img_user_default);
                    } else {
                        tv_nick_bottom.setText("");
                        tv_nick_right.setText("");
                        tv_status_locale.setText("");
                        iv_grade.setImageDrawable(null);
                        civ_user_icon.setImageResource(R.drawable.img_user_default);
                    }
                    if (data.getModule() != null) {
                        tv_module.setText("" + data.getModule().getName());
                    }
                    tv_msg_count.setText("" + data.getReplyCount());
                    // The create time is formatted with sdf_time before it is passed to
                    // getInterval.
                    tv_time.setText(AppUtils.getInterval(AppUtils.sdf_time.format(data.getCreateTime()).toString()));
                    if (data.getSubject() != null) {
                        tv_content.setText("" +data.getSubject());
                    }

                    if (data.getUser() != null) {
                        // The grade icon is set only when there is a user; the branch with no user
                        // cleared it above.
                        iv_grade.setImageResource(AppUtils.getGradeId(data.getUser().getGrade()));
                    }
                }

                private View.OnClickListener itemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The note comes back from the layout's tag and is sent to
                        // NoteDetailActivity as JSON under "DATA", the same key this fragment
                        // reads its module from.
                        Note note = (Note) v.getTag();
                        Intent intent = new Intent(getActivity(), NoteDetailActivity.class);
                        intent.putExtra("DATA", AppUtils.toJson(note));
                        startActivity(intent);
                    }
                };
            }
        };
        lv_list_view.setAdapter(adapter);
    }

    @Override
    public void onInitListener(View view) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down empties the list and redraws it before setting page back to 1, so the reload
        // starts from the first page.
        this.dataList.clear();
        adapter.notifyDataSetChanged();
        this.page = 1;
        queryData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up asks for the page that the last successful load left in page.
        queryData();
    }
}
