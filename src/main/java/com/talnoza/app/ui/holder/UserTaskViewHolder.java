/*
 * Fills a task panel with a diary link, a baby button and a list of task rows, one inflated row
 * per UserTask. The diary text follows the user status, and the baby button opens one of two game
 * screens after a login check. from must run first, because it finds the container that
 * loadUserTasks fills. loadUserTasks keeps the list it was given, so the one-argument form can
 * redraw it for another date. Rows are editable only for today and never for guests, and ticking
 * an unfinished row marks the task checked and reports it through NetClient.
 */
package com.talnoza.app.ui.holder;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnoza.app.R;
import com.talnoza.app.bean.UserTask;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.diary.DiaryActivity;
import com.talnoza.app.ui.game.GameActivity;
import com.talnoza.app.ui.game.GameIndexActivity;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserTaskViewHolder {

    private DefaultHandler handler;

    private LinearLayout ll_user_tasks_wraper;

    private TextView tv_btn_baby;

    private TextView tv_diary;

    private List<UserTask> dataList;

    private AppContext appContext = AppContext.getInstance();

    private ActivityContext context;

    public UserTaskViewHolder(ActivityContext context, final DefaultHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void from(View view) {

        // The container is cleared here as well as in loadUserTasks, so rebinding a reused view
        // never leaves old rows behind.
        ll_user_tasks_wraper = (LinearLayout) view.findViewById(R.id.ll_user_tasks_wraper);
        ll_user_tasks_wraper.removeAllViews();

        tv_diary = (TextView) view.findViewById(R.id.tv_diary);
        tv_btn_baby = (TextView) view.findViewById(R.id.tv_btn_baby);

        String t = "";
        // Status 1, 2 and 3 pick the preparing, conceiving and postpartum texts; any other value
        // leaves the diary label empty.
        switch (AppContext.getInstance().getUserStatus()) {
            case 1:
                t = appContext.getString(R.string.diary_text_preparing);
                break;
            case 2:
                t = appContext.getString(R.string.diary_text_conceiving);
                break;
            case 3:
                t = appContext.getString(R.string.diary_text_postpartum);
                break;
        }

        tv_diary.setText(t);
        tv_diary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context.getActivity(), DiaryActivity.class));
            }
        });
        // A baby setting with a sex counts as an existing baby: the button then reads enter game,
        // otherwise rise baby.
        if (appContext.getBabySetting() != null && appContext.getBabySetting().getSex() != null) {
            tv_btn_baby.setText(appContext.getString(R.string.btn_text_enter_game));
        } else {
            tv_btn_baby.setText(appContext.getString(R.string.btn_text_rise_baby));
        }
        tv_btn_baby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_btn_baby:
                        // The host context is cast to a support Fragment, and its Activity serves
                        // both as the login-check context and as the launcher.
                        final Activity a = ((Fragment) context).getActivity();
                        AppUtils.loginIntercept((ActivityContext)a, new AppUtils.OnLoginInterceptListener() {
                            @Override
                            public void intercept(boolean intercept) {
                                if(!intercept){
                                    // The baby setting is read again at click time, so a baby set
                                    // up after binding already opens GameActivity rather than
                                    // GameIndexActivity. Nothing starts when the login check
                                    // intercepts.
                                    if (appContext.getBabySetting() != null && appContext.getBabySetting().getSex() != null) {
                                        a.startActivity(new Intent(a, GameActivity.class));
                                    } else {
                                        a.startActivity(new Intent(a, GameIndexActivity.class));
                                    }

                                }
                            }
                        });
                        break;
                }
            }
        });

    }

    /**
     * Inflated with the application context and no parent; the caller adds the row to the
     * container.
     */
    public static View taskItemView() {
        return LayoutInflater.from(AppContext.getInstance()).inflate(R.layout.li_user_task, null);
    }

    /**
     * Redraws the list stored by the last two-argument call for a new date; dataList is null until
     * such a call, so that call must come first.
     */
    public void loadUserTasks(Date date) {

        loadUserTasks(dataList, date);
    }

    public void loadUserTasks(List<UserTask> dataList, Date date) {

        this.dataList = dataList;

        ll_user_tasks_wraper.removeAllViews();

        // One listener is shared by every row, and it finds its task through the tag that setValue
        // puts on the checkbox. Only a tick acts: the task is marked checked locally and
        // finishUserTask is sent, while unticking does nothing.
        CompoundButton.OnCheckedChangeListener cb_listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UserTask ut = (UserTask) buttonView.getTag();
                    ut.setChecked(true);
                    NetClient.finishUserTask(context, ut.getId());
                }
            }
        };
        int i = 1;
        Calendar c = Calendar.getInstance();
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);
        // tasks can only be checked off for the current day
        boolean showEdit;
        if (c.get(Calendar.YEAR) == c1.get(Calendar.YEAR)
                && c.get(Calendar.DAY_OF_YEAR) == c1.get(Calendar.DAY_OF_YEAR)) {
            showEdit = true;
        } else {
            showEdit = false;
        }

        // Guests never get editable rows, even for today.
        if(AppContext.getInstance().getAppUser().isGuest()){
            showEdit = false;
        }

        for (UserTask ut : dataList
                ) {
            View view = taskItemView();
            UserTaskViewHolder.TaskItemHolder holder = new UserTaskViewHolder.TaskItemHolder();
            holder.from(view, cb_listener);
            view.setTag(holder);
            ll_user_tasks_wraper.addView(view);
            // i is incremented inside the call, so i - 1 is the index just passed and the test is
            // true only for the last row. With three tasks, the third row gets index 3, i becomes
            // 4, and 3 == 4 - 1.
            holder.setValue(ut, i++, dataList.size() == i - 1, showEdit);
        }

    }

    public void queryData(Date date) {

        NetClient.queryUserTasks(context, date);

    }

    /**
     * Non-static so that a guest's tap can reach the outer context for the toast.
     */
    public class TaskItemHolder {
        private LinearLayout ll_wraper;
        private TextView tv_name;
        private TextView tv_status;
        private CheckBox cb_done;
        private CheckBox.OnCheckedChangeListener listener;

        public void from(View view, CheckBox.OnCheckedChangeListener listener) {
            ll_wraper = (LinearLayout) view;
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            cb_done = (CheckBox) view.findViewById(R.id.cb_done);
            this.listener = listener;
        }

        public void setValue(UserTask task, int index, boolean showUnderline, boolean showEdit) {
            String idx;
            // Pads single digits to two: 7 gives "07", while 12 stays "12".
            if (index > 9) {
                idx = "" + index;
            } else {
                idx = "0" + index;
            }
            tv_name.setText(String.format("%s、%s", idx, task.getContent()));
            cb_done.setTag(task);
            // A checked task shows its status, turns blue and is disabled. Its listener is never
            // attached, so setChecked(true) on this freshly inflated row fires no finish request.
            if (task.getChecked() != null && task.getChecked()) {
                cb_done.setChecked(true);
                tv_status.setVisibility(View.VISIBLE);
                tv_name.setTextColor(AppContext.getInstance().getResources().getColor(R.color.blue_1));
                cb_done.setEnabled(false);
            } else {

                if (showEdit) {
                    cb_done.setOnCheckedChangeListener(listener);
                } else {
                    // Rows for other days or for guests cannot be toggled; only guests also get a
                    // row tap that shows a toast.
                    cb_done.setClickable(false);
                    if(appContext.getAppUser().isGuest()){
                        ll_wraper.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The context may be an Activity or a Fragment; the toast uses
                                // whichever Activity results.
                                Activity activity = null;
                                if(context instanceof Activity){
                                    activity = (Activity)context;
                                }else if(context instanceof Fragment){
                                    activity = ((Fragment)context).getActivity();
                                }
                                Toast.makeText(activity, context.getString(R.string.text_guest_not_allowed), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
            // Only the last row loses its padding.
            if (showUnderline) {
                ll_wraper.setPadding(0, 0, 0, 0);
            }
        }

        /**
         * Applies the done styling without touching the checkbox.
         */
        public void setDone() {
            tv_name.setTextColor(AppContext.getInstance().getResources().getColor(R.color.blue_1));
            tv_status.setVisibility(View.VISIBLE);
        }
    }

}
