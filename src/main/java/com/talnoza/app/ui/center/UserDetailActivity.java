/*
 * Shows the logged-in user's profile. The views are filled at once from the User cached in
 * appContext. Each resume then posts the user ID to the my-information endpoint, stores the
 * returned User back in appContext, and redraws through the handler's QUERY_SUCCESS case. Holder
 * looks up the views and click rows once and maps a User onto them in setValue. Tapping the
 * nickname, mobile or address row passes that row's current text to ModifyPersonalData, so the
 * next resume after an edit shows the server's values.
 */
package com.talnoza.app.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.talnoza.app.R;
import com.talnoza.app.bean.User;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.EntityRequest;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.view.CircleImageView;

import org.json.JSONObject;

/**
 * The logged-in user's details, reloaded from the server on each resume; each row opens
 * ModifyPersonalData for its field.
 */
public class UserDetailActivity extends BaseActivity {

    private Holder holder = new Holder();

    @Override
    public View onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_detail);
        holder.from(this);
        return null;
    }

    @Override
    public void onInitListener(View view) {

    }

    @Override
    public void onInitData(View view) {
        headerHolder.getTv_title().setText("个人资料");
        // Only QUERY_SUCCESS is acted on here. A failed query arrives with its description in obj
        // and no matching case, so the views keep their previous values.
        handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    case QUERY_SUCCESS:
                        holder.setValue(appContext.getAppUser());
                        break;
                }
                return true;
            }
        });
        // Shows the cached user right away, so the screen is not blank while onResume's query is
        // in flight; a successful answer redraws the same views.
        holder.setValue(appContext.getAppUser());
    }

    @Override
    protected void onResume() {
        super.onResume();
        queryData();
    }

    /**
     * The user ID is the whole request entity. On success the fresh User replaces appContext's
     * copy before the message is sent, because the handler redraws by reading appContext, not the
     * response.
     */
    private void queryData() {
        EntityRequest<String> req = new EntityRequest<String>();
        req.setEntity(appContext.getAppUserId());
        NetClient.volleyPost(this, req.toJson(), AppConstants.APIUris.ADDRESS_APP_MY_INFORMATION, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Message msg = handler.obtainDefaultMessage();
                try {
                    DefaultResponse<User> res = AppUtils.fromJson(response, new TypeToken<DefaultResponse<User>>() {
                    }.getType());
                    if (res.getMessage().isSuccess()) {
                        appContext.setAppUser(res.getData());
                        msg.what = QUERY_SUCCESS;
                    } else {
                        msg.obj = res.getMessage().getDesc();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Concatenating with an empty string turns a null exception message into the
                    // text "null" instead of a null obj.
                    msg.obj = "" + e.getMessage();
                }
                msg.sendToTarget();
            }
        }, handler, "QUERY_USER_DETAIL");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_btn_nick:
                modify("修改昵称", holder.tv_nick.getText().toString(), 1);
                break;
            case R.id.ll_btn_mobile:
                modify("修改手机号", holder.tv_mobile.getText().toString(), 2);
                break;
            case R.id.ll_btn_address:
                modify("修改收货地址", holder.tv_address.getText().toString(), 3);
                break;
        }
        // The base class still receives every click, after any row navigation has started.
        super.onClick(view);
    }

    /**
     * state tells ModifyPersonalData which field is being edited: 1 is the nickname, 2 the mobile
     * number, 3 the delivery address. NAME is the screen title and CONTENT the value currently
     * shown.
     */
    private void modify(String name, String content, int state) {
        Intent intent = new Intent(this, ModifyPersonalData.class);
        intent.putExtra("NAME", name);
        intent.putExtra("CONTENT", content);
        intent.putExtra("STATE", state);
        startActivity(intent);
    }

    class Holder {
        CircleImageView civ_user;
        TextView tv_nick;
        TextView tv_mobile;
        TextView tv_status;
        TextView tv_address;

        /**
         * Must run after setContentView, because it looks the views up in the activity's layout.
         * The three rows send their clicks to the activity's onClick.
         */
        void from(UserDetailActivity context) {
            civ_user = (CircleImageView) context.findViewById(R.id.civ_user);
            tv_nick = (TextView) context.findViewById(R.id.tv_nick);
            tv_mobile = (TextView) context.findViewById(R.id.tv_mobile);
            tv_status = (TextView) context.findViewById(R.id.tv_status);
            tv_address = (TextView) context.findViewById(R.id.tv_address);
            ((LinearLayout) context.findViewById(R.id.ll_btn_nick)).setOnClickListener(context);
            ((LinearLayout) context.findViewById(R.id.ll_btn_mobile)).setOnClickListener(context);
            ((LinearLayout) context.findViewById(R.id.ll_btn_address)).setOnClickListener(context);
        }

        void setValue(User user) {
            tv_nick.setText(user.getNick());
            // The mobile row shows the account's username field.
            tv_mobile.setText(user.getUsername());
            // The status code is looked up in STATUS_TEXT; a code with no entry yields null, which
            // TextView shows as empty text.
            tv_status.setText(User.STATUS_TEXT.get(user.getStatus()));
            // A user without a delivery address gets an empty address field instead of a
            // NullPointerException.
            tv_address.setText(user.getDeliverAddr() == null ? null : user.getDeliverAddr().getDetail());
            // The avatar path comes from appContext, not from the user argument, so it is the
            // logged-in user's picture whichever User is passed.
            AppUtils.loadImage(imageLoader, civ_user, appContext.getAppUserImagePath());
        }
    }
}
