/*
 * Registration screen. It checks the mobile number and both password fields, then reuses
 * LoginActivity.submit with the register URL. A successful sign-up therefore also stores the
 * returned user and login state like a login does. The handler toasts and finishes only on
 * REGISTER_SUCCESS.
 */
package com.talnoza.app.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talnoza.app.R;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;


public class RegisterActivity extends BaseActivity {
    private Holder holder;
    /**
     * Same value as LoginActivity's code; each activity posts to its own handler, so the two never
     * meet.
     */
    private final int REGISTER_SUCCESS = 100;

    @Override
    public View onInitView(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_register);
        this.holder = new Holder().from(this, this);
        return null;
    }

    @Override
    public void onInitListener(View view) {

    }

    @Override
    public void onInitData(View view) {
        this.headerHolder.getTv_title().setText("注册");
        // Built in onInitData, before any click can submit, because submit takes its message from
        // this handler.
        this.handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    case REGISTER_SUCCESS:
                        AppUtils.toast("注册成功！");
                        RegisterActivity.this.finish();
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
            case R.id.btn_register:
                if (this.validate()) {
                    this.execute();
                }
                break;
            default:
                break;
        }
        // Passes the view on so the back button is still handled.
        super.onClick(view);
    }

    /**
     * Checks run in order and stop at the first failure with a single toast. The mobile must match
     * the pattern, the password must be 6 to 20 characters inclusive (5 fails, 20 passes), and the
     * repeat must match it exactly.
     */
    private boolean validate() {
        String pwd = this.holder.getPassword();
        if (!AppUtils.ptn_mobile.matcher(this.holder.getMobile()).matches()) {
            Toast.makeText(this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (pwd.length() < 6 || pwd.length() > 20) {
            Toast.makeText(this, "请输入6～20位的字符串密码！", Toast.LENGTH_SHORT).show();
            return false;
        } else if (!pwd.equals(this.holder.getPasswordAgain())) {
            Toast.makeText(this, "两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void execute() {
        // The plain password is passed in; submit hashes it together with the mobile before
        // sending.
        LoginActivity.submit(this, AppConstants.APIUris.USER_REGISTER, this.holder.getMobile(), this.holder.getPassword(),
                REGISTER_SUCCESS, "REGISTER");
    }

    /**
     * Looks up the three fields and the register button, and wires only the button to the
     * activity.
     */
    class Holder {
        EditText et_mobile;
        EditText et_password;
        EditText et_password_again;
        Button btn_register;

        Holder from(Activity context, View.OnClickListener clickListener) {
            this.et_mobile = (EditText) context.findViewById(R.id.et_mobile);
            this.et_password = (EditText) context.findViewById(R.id.et_password);
            this.et_password_again = (EditText) context.findViewById(R.id.et_password_again);
            this.btn_register = (Button) context.findViewById(R.id.btn_register);
            this.btn_register.setOnClickListener(clickListener);
            return this;
        }

        String getMobile() {
            return this.et_mobile.getText().toString();
        }

        String getPassword() {
            return this.et_password.getText().toString();
        }

        String getPasswordAgain() {
            return this.et_password_again.getText().toString();
        }
    }
}
