/*
 * Lets the user choose a new password after RetrievePasswordActivity, posting the MD5 of the
 * password plus the stored username to the reset endpoint and then opening LoginActivity. execute
 * builds the body with requestResetPassword and sends it through NetClient.volleyPost. Its
 * listener updates appContext and sends a Message to the DefaultHandler from onInitData. When the
 * server returns a user without a status, the handler first calls NetClient.updateUserStatus and
 * goes to login only on UPDATE_USER_INFO_SUCCESS. The header's function button skips this step and
 * opens MainActivity.
 */
package com.talnoza.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.talnoza.app.R;
import com.talnoza.app.bean.User;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.EntityRequest;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.util.Utils;

import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity {
    private Holder holder;
    private final int SET_PASSWORD_SUCCESS = 100;
    private final int SET_PASSWORD_FAIL = 101;
    /**
     * Set when the reset response lacked a status and the old one was copied in; it makes the
     * handler push a status update before leaving.
     */
    private boolean status_updated = false;

    @Override
    public View onInitView(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_set_password);
        this.holder = new Holder().from(this, this);
        return null;
    }

    @Override
    public void onInitListener(View view) {

    }

    @Override
    public void onInitData(View view) {
        this.headerHolder.getTv_title().setText(this.getString(R.string.header_title_set_password));
        this.headerHolder.getTv_func().setText(this.getString(R.string.header_func_text_escape));
        this.headerHolder.getTv_func().setVisibility(View.VISIBLE);
        // Success either chains the status update or goes straight to login; fail is turned into a
        // toast of msg.obj.
        this.handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    case SET_PASSWORD_SUCCESS:
                        // Login is delayed until the status update answers with
                        // UPDATE_USER_INFO_SUCCESS.
                        if (status_updated) {
                            NetClient.updateUserStatus(SetPasswordActivity.this, handler, "UPDATE_PWD");
                        } else {
                            AppUtils.toast("密码设置成功，请重新登陆！");
                            SetPasswordActivity.this.startActivity(new Intent(SetPasswordActivity.this, LoginActivity.class));
                            SetPasswordActivity.this.finish();
                        }
                        break;
                    case SET_PASSWORD_FAIL:
                        // Rewrites the code to DEFAULT_TOAST_MESSAGE and keeps the server message
                        // in msg.obj.
                        msg.what = DefaultHandler.DEFAULT_TOAST_MESSAGE;
                        break;
                    // user status update finished
                    case UPDATE_USER_INFO_SUCCESS:
                        AppUtils.toast("密码设置成功，请重新登陆！");
                        SetPasswordActivity.this.startActivity(new Intent(SetPasswordActivity.this, LoginActivity.class));
                        SetPasswordActivity.this.finish();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_set_password:
                if (this.validate()) {
                    this.execute();
                }
                break;
            case R.id.tv_func:
                // Marks the app as logged in and opens MainActivity without changing the password.
                appContext.setLogin();
                this.startActivity(new Intent(this, MainActivity.class));
                this.finish();
                break;
            default:
                break;
        }
        super.onClick(view);
    }

    /**
     * Accepts lengths of 6 to 20 inclusive; for example, 5 characters are rejected and 20 are
     * accepted.
     */
    private boolean validate() {
        boolean res = true;
        if (TextUtils.isEmpty(this.holder.getPassword())) {
            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
            res = false;
        } else if (this.holder.getPassword().length() < 6 || this.holder.getPassword().length() > 20) {
            Toast.makeText(this, "请输入6～20位的字符串密码！", Toast.LENGTH_SHORT).show();
            res = false;
        }
        return res;
    }

    /**
     * Builds the reset body with the mobile taken from the app user's username and the password
     * hashed together with it.
     */
    private EntityRequest<JSONObject> requestResetPassword() {
        EntityRequest<JSONObject> req = new EntityRequest<>();

        JSONObject ent = new JSONObject();
        req.setEntity(ent);

        try {
            String username = appContext.getAppUser().getUsername();
            ent.put("mobile", username);
            String pwd = this.holder.getPassword();
            // The password comes first and the username is appended with no separator before
            // hashing.
            pwd = Utils.MD5(pwd + username);
            ent.put("password", pwd);
        } catch (Exception e) {
            // Any failure, such as a missing app user, is only printed, and the partly filled
            // entity is still returned.
            e.printStackTrace();
        }
        return req;
    }

    private void execute() {
        EntityRequest<JSONObject> req = this.requestResetPassword();
        NetClient.volleyPost(this, req.toJson(), AppConstants.APIUris.URL_PASSWORD_RESET,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Message msg = handler.obtainDefaultMessage();
                        try {
                            Log.v(TAG, jsonObject.toString());
                            DefaultResponse<User> res = AppUtils.fromJson(jsonObject, new TypeToken<DefaultResponse<User>>() {
                            }.getType());
                            if (res.getMessage().isSuccess()) {
                                // Stores the hashed password that was sent, not the plain text.
                                appContext.setProperty("PASSWORD", req.getEntity().optString("password"));
                                Integer oldStatus = appContext.getAppUser().getStatus();

                                User user = res.getData();
                                // A null status in the reply is replaced by the previous one, and
                                // the flag makes the handler send a status update.
                                if (user.getStatus() == null) {
                                    user.setStatus(oldStatus);
                                    status_updated = true;
                                }
                                appContext.setAppUser(user);
                                msg.what = SET_PASSWORD_SUCCESS;
                            } else {
                                msg.what = SET_PASSWORD_FAIL;
                                msg.obj = res.getMessage();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Concatenation with "" turns a null message into the text "null";
                            // msg.what stays as obtained.
                            msg.obj = "" + e.getMessage();
                        }
                        msg.sendToTarget();
                    }
                },
                handler,
                "SET_PASSWORD");
    }


    /**
     * Holds the password field and the submit button, which is wired to the activity's onClick.
     */
    class Holder {
        Button btn_set_password;
        EditText et_password;

        Holder from(Activity context, View.OnClickListener clickListener) {
            this.btn_set_password = (Button) context.findViewById(R.id.btn_set_password);
            this.btn_set_password.setOnClickListener(clickListener);
            this.et_password = (EditText) context.findViewById(R.id.et_password);
            return this;
        }

        public String getPassword() {
            return this.et_password.getText().toString();
        }
    }


}
