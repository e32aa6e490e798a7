package com.talnoza.app.ui.center;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.talnoza.app.R;
import com.talnoza.app.bean.NoteModuleBean;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.ui.holder.HeaderTab2Holder;
import com.talnoza.app.ui.pop.NoteModuleSelectView;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

public class MyNoteActivity extends BaseActivity {
    /**
     * Module list shared with the popup: the popup is given this same list object, so refilling it
     * changes what the popup shows.
     */
    private List<NoteModuleBean> dataList = new ArrayList<>();
    HeaderTab2Holder headerTab2Holder = new HeaderTab2Holder("我的帖子", "我的回复");
    /**
     * Built lazily on the first modules reply and reused after that.
     */
    private PopupWindow module_sel = null;

    @Override
    public View onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_post);
        // tabClick is a field initialiser, so it is already set when onInitView runs, even though
        // it is declared further down.
        headerTab2Holder.from(this, tabClick);

        headerTab2Holder.getLl_btn_back().setOnClickListener(this);
        headerTab2Holder.getTv_func().setOnClickListener(this);

        // Must be created before onInitData, whose call to fragmentInstance reads and fills this
        // map.
        fragmentHost = new HashMap<>();
        handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    case QUERY_NOTE_MODULES_SUCCESS:
                        List<NoteModuleBean> d = (List<NoteModuleBean>) msg.obj;
                        // A null or empty reply leaves the earlier module list in place and still
                        // shows the popup.
                        if (d != null && d.size() > 0) {
                            // Each 319 reply replaces dataList, so the picker shows each module once.
                            dataList.clear();
                            dataList.addAll(d);
                        }
                        if (module_sel == null) {
                            // The popup is built once, and it keeps showing dataList.
                            module_sel = new NoteModuleSelectView<>(MyNoteActivity.this, dataList);
                        }
                        // Anchored at the bottom centre of the root layout, with no offset.
                        module_sel.showAtLocation((View) findViewById(R.id.activity_my_post1), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                        break;
                }
                return true;
            }
        });
        return null;
    }

    @Override
    public void onInitListener(View view) {

    }

    @Override
    public void onInitData(View view) {
        // The posts tab is the starting tab, and currentTab records it for the base class.
        currentTab = R.id.btn_tab0;
        showFragment(fragmentInstance(currentTab));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_func:
                AppUtils.loginIntercept(this, new AppUtils.OnLoginInterceptListener() {
                    @Override
                    public void intercept(boolean intercept) {
                        // false means the user passed the login check, so the module query may go
                        // out.
                        if (!intercept) {
                            NetClient.queryNoteModules(MyNoteActivity.this);
                        }
                    }
                });
                break;
        }
        super.onClick(view);
    }

    /* 获取标签页对应的Fragment */
    public Fragment fragmentInstance(Integer tabIndex) {
        // Returns the fragment for a tab button id, creating it on first use and caching it.
        Fragment model = null;
        // For a known tab the top of its stack is returned, so switching back shows the same
        // fragment instance. Example: tapping btn_tab0 twice returns the one MyNoteFragment both
        // times.
        if (fragmentHost.containsKey(tabIndex)) {
            Stack<Fragment> host = fragmentHost.get(tabIndex);
            model = host.peek();
        } else {
            Stack<Fragment> host = new Stack<>();
            fragmentHost.put(tabIndex, host);
            // Any id other than the two tab buttons leaves model null, and that null is pushed and
            // returned on later calls too.
            switch (tabIndex) {
                case R.id.btn_tab0:
                    model = new MyNoteFragment();
                    break;
                case R.id.btn_tab1:
                    model = new MyNoteReplyFragment();
                    break;
            }
            host.push(model);
        }
        return model;
    }

    /* 选择一级导航 */
    private View.OnClickListener tabClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tab is highlighted and its fragment shown before currentTab is updated, so
            // showFragment still sees the previous tab as current.
            headerTab2Holder.setTabActive(view.getId());
            showFragment(fragmentInstance(view.getId()));
            currentTab = view.getId();
        }
    };
}
