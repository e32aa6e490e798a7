/*
 * Lists the forum modules in a pull-to-refresh list and opens NoteActivity for the module that is
 * tapped, passing it as JSON under "DATA". Each onResume, and each pull, calls
 * NetClient.queryNoteModules. The handler expects a QUERY_NOTE_MODULES_SUCCESS message whose obj
 * is the list of modules, puts that list in place of the old one and redraws the adapter. The
 * handler's before step ends the pull indicator for every message.
 */
package com.talnoza.app.ui.note;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talnoza.app.R;
import com.talnoza.app.bean.NoteModuleBean;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.main.BaseFragment;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class NoteModuleFragment extends BaseFragment implements ActivityContext, PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView lv_list_view;
    /**
     * This list is replaced whole when a query succeeds rather than added to, and the adapter
     * reads this field on every call, so it always sees the current list.
     */
    private List<NoteModuleBean> dataList = new ArrayList<>();
    private BaseAdapter adapter = null;
    /**
     * All rows share one listener, which finds the tapped module in a keyed tag so that the view's
     * plain tag stays free.
     */
    private View.OnClickListener itemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NoteModuleBean module = (NoteModuleBean) v.getTag(R.id.tag_extra);

            Intent intent = new Intent(getActivity(), NoteActivity.class);
            intent.putExtra("DATA", AppUtils.toJson(module));
            startActivity(intent);
        }
    };

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_module, container, false);
        lv_list_view = (PullToRefreshListView) view.findViewById(R.id.lv_list_view_note_module);
        // PULL_FROM_START turns on pull-down only, even though the footer labels below are still
        // set.
        lv_list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_list_view.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
        lv_list_view.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        lv_list_view.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));

        lv_list_view.getRefreshableView().setDivider(null);//隐藏分割线
        lv_list_view.getRefreshableView().setSelector(android.R.color.transparent);//设置点击item后的颜色为透明
        lv_list_view.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onInitData(View view) {
        // The header gets this screen's title, and its back button is hidden.
        headerHolder.getTv_title().setText(getString(R.string.header_title_note));
        headerHolder.getLl_btn_back().setVisibility(View.GONE);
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
                // Each row's id is its position.
                return i;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup viewGroup) {
                NoteModuleBean forumModule = dataList.get(position);
                Holder holder = null;
                if (convertView == null) {
                    holder = new Holder();
                    // A row view is inflated and given a Holder only when there is none to reuse.
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.pregnant_forum_fragment_item, null);
                    holder.from(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                holder.setValue(forumModule);
                return convertView;
            }

            class Holder {
                TextView name;
                TextView subject;
                TextView dailyCount;
                CircleImageView image;
                RelativeLayout relativeLayout;

                void from(View view) {
                    relativeLayout = (RelativeLayout) view.findViewById(R.id.pregnant_forum_fragment_item_forum);
                    relativeLayout.setOnClickListener(itemClick);
                    name = (TextView) view.findViewById(R.id.pregnant_forum_fragment_item_Name);
                    subject = (TextView) view.findViewById(R.id.pregnant_forum_fragment_item_Subject);
                    dailyCount = (TextView) view.findViewById(R.id.pregnant_forum_fragment_item_dailyCount);
                    image = (CircleImageView) view.findViewById(R.id.pregnant_forum_fragment_item_image);
                }

                void setValue(NoteModuleBean data) {
                    name.setText(data.getName());
                    if (TextUtils.isEmpty(data.getSubject())) {
                        // A module with no subject shows a placeholder text; otherwise the subject
                        // is shown after a "latest topic" label.
                        subject.setText(getString(R.string.text_note_module_empty));
                    } else {
                        subject.setText(getString(R.string.text_latest_topic) + data.getSubject());
                    }
                    dailyCount.setText("" + data.getDailyCount());
                    AppUtils.loadImage(imageLoader, image, data.getImage());
                    // The module is stored under R.id.tag_extra, the key itemClick reads it back
                    // with.
                    relativeLayout.setTag(R.id.tag_extra, data);
                }

            }
        };
        lv_list_view.setAdapter(adapter);
        // The owner passed to the handler is the hosting activity cast to ActivityContext, so the
        // cast fails unless that activity implements ActivityContext.
        handler = new DefaultHandler((ActivityContext) getActivity(), new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean before(Message msg) {
                lv_list_view.onRefreshComplete();
                return true;
            }

            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    case QUERY_NOTE_MODULES_SUCCESS:
                        // The unchecked cast assumes obj holds a List<NoteModuleBean>; after the
                        // field is reassigned, notifyDataSetChanged makes the adapter read the new
                        // list.
                        dataList = (List<NoteModuleBean>) msg.obj;
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onInitListener(View view) {

    }

    @Override
    public void onResume() {
        // Each resume runs the module query again, with this fragment passed as the context for
        // the request.
        NetClient.queryNoteModules(this);
        super.onResume();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull in either direction just calls onResume again, which runs the same module query.
        onResume();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        onResume();
    }
}
