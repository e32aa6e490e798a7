/*
 * onInitView parses the module and registers latestFragment as the only fragment of the
 * btn_note_latest2 tab, which onInitData then shows. Back, the hottest tab, which only toasts a
 * not-opened notice, and the write button are handled in onClick. The write button passes through
 * loginIntercept before writeNote. The write popup is built once, on first use, with a one-item
 * list holding this module. Each time it is dismissed, the latest fragment is shown again.
 */
package com.talnoza.app.ui.note;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.talnoza.app.R;
import com.talnoza.app.bean.NoteModuleBean;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.ui.holder.HeaderNoteHolder2;
import com.talnoza.app.ui.pop.NoteModuleSelectView;
import com.talnoza.app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

/**
 * One forum module, passed as JSON under "DATA" (NoteLatestFragment reads it from this intent): lists
 * the module's latest notes and lets the user write a note in it.
 */
public class NoteActivity extends BaseActivity {
    private NoteModuleBean module;
    private HeaderNoteHolder2 headerNoteHolder2;
    private NoteModuleSelectView<NoteActivity> module_sel;
    /**
     * One instance is kept for the life of the activity and shown again after each popup
     * dismissal.
     */
    private Fragment latestFragment = new NoteLatestFragment();

    @Override
    public View onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_note);
        module = AppUtils.fromJson(getIntent().getStringExtra("DATA"), new TypeToken<NoteModuleBean>() {
        }.getType());
        headerNoteHolder2 = new HeaderNoteHolder2().from(this, this);
        // fragmentHost and currentTab are inherited. Here the latest tab's stack holds only
        // latestFragment, and that tab is made current.
        fragmentHost = new HashMap<>();
        Stack<Fragment> host = new Stack<>();
        host.push(latestFragment);
        fragmentHost.put(R.id.btn_note_latest2, host);
        currentTab = R.id.btn_note_latest2;
        // Returns null; the layout is already the content view.
        return null;
    }

    @Override
    public void onInitListener(View view) {
    }

    @Override
    public void onInitData(View view) {
        showFragment(latestFragment);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_btn_back2:
                back();
                break;
            case R.id.btn_note_hotest2:
                Toast.makeText(this, getString(R.string.text_not_opened), Toast.LENGTH_SHORT).show();
                break;
            case R.id.header_note2:
                AppUtils.loginIntercept(this, new AppUtils.OnLoginInterceptListener() {
                    @Override
                    public void intercept(boolean intercept) {
                        // writeNote runs only when the callback reports no interception.
                        if (!intercept) {
                            writeNote();
                        }
                    }
                });
                break;
        }
        // Runs for every click, including the ones handled above.
        super.onClick(view);
    }

    private void writeNote() {
        // Built only on the first call. Since the popup clears its fields only after a successful
        // post, text typed before a cancel is still there next time.
        if (module_sel == null) {
            List<NoteModuleBean> modules = new ArrayList<>();
            // Only this module is offered, so a note written here always goes to it.
            modules.add(module);
            module_sel = new NoteModuleSelectView<>(this, modules);
            module_sel.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // showFragment resumes the shown fragment, which reloads the notes from page 1.
                    showFragment(latestFragment);
                }
            });
        }
        // The popup is full-screen, so the anchor view only supplies the window to attach to.
        module_sel.showAtLocation((View) findViewById(R.id.fl_container), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
}
