/*
 * Login screen that validates a mobile number against AppUtils.ptn_mobile and a non-empty
 * password, then posts them through submit. submit's reply listener stores the user and login
 * state in the app context and sends LOGIN_SUCCESS, after which this activity's DefaultHandler
 * shows a toast and closes the screen. The register and retrieve-password links start their own
 * activities, and Holder binds the views and routes their clicks back to onClick.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.talnoza.app.R;
import com.talnoza.app.bean.User;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.EntityRequest;
import com.talnoza.app.util.AppConstant;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.util.Utils;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
    private Holder holder;
    /**
     * The what value for a successful login; it is passed to submit as successWhat and matched
     * only in this activity's handler.
     */
    private final int LOGIN_SUCCESS = 100;

    @Override
    public View onInitView(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_login);
        this.holder = new Holder().from(this, this);
        return null;
    }

    @Override
    public void onInitListener(View view) {

    }

    @Override
    public void onInitData(View view) {
        this.headerHolder.getTv_title().setText("登录");
        // The handler must exist before any submit, because submit's listener and volleyPost's
        // error path both use a.handler.
        this.handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    case LOGIN_SUCCESS:
                        AppUtils.toast("登录成功！");
                        LoginActivity.this.finish();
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
            case R.id.btn_login:
                if (this.validate()) {
                    this.execute();
                }
                break;
            case R.id.tv_btn_register:
                this.startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tv_btn_retrieve_password:
                this.startActivity(new Intent(this, RetrievePasswordActivity.class));
                break;
            default:
                break;
        }
        // super.onClick runs for every click, including the three handled above.
        super.onClick(view);
    }

    private boolean validate() {
        // The mobile is checked first, and the password only when the number is valid, so at most
        // one toast appears.
        if (!AppUtils.ptn_mobile.matcher(this.holder.getMobile()).matches()) {
            Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(this.holder.getPassword())) {
            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void execute() {
        submit(this, AppConstants.APIUris.URL_LOGIN, this.holder.getMobile(), this.holder.getPassword(), LOGIN_SUCCESS, "LOGIN");
    }

    /**
     * Sends the mobile and MD5(password + mobile) to url; on success keeps the returned user, the password and the
     * login state, and sends successWhat to the activity's handler. Register uses it too.
     */
    static void submit(final BaseActivity a, String url, String mobile, String password, final int successWhat, String tag) {
        EntityRequest<JSONObject> req = new EntityRequest<>();
        JSONObject ent = new JSONObject();
        req.setEntity(ent);
        // The hashed string is the password followed by the mobile, so the same password gives
        // different hashes for different numbers; this hash is what gets sent and stored.
        final String pwd = Utils.MD5(password + mobile);
        try {
            ent.put("mobile", mobile);
            ent.put("password", pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Goes through volleyPost, which also adds userId when one is stored and turns network
        // errors into toasts on a.handler.
        NetClient.volleyPost(a, req.toJson(), url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The message keeps its default what unless the server reports success, so
                        // failures reach the handler with only obj set.
                        Message msg = a.handler.obtainDefaultMessage();
                        try {
                            Log.v(a.TAG, jsonObject.toString());
                            DefaultResponse<User> res = AppUtils.fromJson(jsonObject, new TypeToken<DefaultResponse<User>>() {
                            }.getType());
                            if (res.getMessage().isSuccess()) {
                                // The user, the hashed password and the login flag are all stored
                                // before successWhat is sent, so the handler already sees a
                                // logged-in state.
                                a.appContext.setAppUser(res.getData());
                                a.appContext.setProperty(AppConstant.PK_PASSWORD, pwd);
                                a.appContext.setLogin();
                                msg.what = successWhat;
                            } else {
                                msg.obj = res.getMessage().getDesc();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // The "" prefix keeps obj a non-null String even when the exception
                            // has no message.
                            msg.obj = "" + e.getMessage();
                        }
                        msg.sendToTarget();
                    }
                },
                a.handler,
                tag);
    }

    /**
     * Looks up views on the given activity and sets the same listener on the three clickable ones;
     * from must run after setContentView, as it does in onInitView.
     */
    class Holder {
        EditText et_mobile;
        EditText et_password;
        Button btn_login;
        TextView tv_btn_register;
        TextView tv_btn_retrieve_password;

        Holder from(Activity context, View.OnClickListener clickListener) {
            this.et_mobile = (EditText) context.findViewById(R.id.et_mobile);
            this.et_password = (EditText) context.findViewById(R.id.et_password);
            this.btn_login = (Button) context.findViewById(R.id.btn_login);
            this.btn_login.setOnClickListener(clickListener);
            this.tv_btn_register = (TextView) context.findViewById(R.id.tv_btn_register);
            this.tv_btn_register.setOnClickListener(clickListener);
            this.tv_btn_retrieve_password = (TextView) context.findViewById(R.id.tv_btn_retrieve_password);
            this.tv_btn_retrieve_password.setOnClickListener(clickListener);
            return this;
        }

        String getMobile() {
            return this.et_mobile.getText().toString();
        }

        String getPassword() {
            return this.et_password.getText().toString();
        }
    }
}
