/*
 * Collects a mobile number, requests an SMS captcha for it and, once the typed captcha checks out,
 * stores a new User named by that number and opens SetPasswordActivity. The captcha button runs
 * validate and then captcha, which starts a one-minute countdown, records the request time and
 * number, and sends a signed Volley GET whose callbacks post Messages to the DefaultHandler built
 * in onInitData. The reset button depends on state left by that flow: mobilePass from validate,
 * and captchaMobile, captcha_trans_time and captchaMd5 from captcha. So while ESCAPE_CAPTCHA is
 * false, reset succeeds only after a captcha request has succeeded for the same number.
 */
package com.talnoza.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.talnoza.app.R;
import com.talnoza.app.bean.User;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.EntityRequest;
import com.talnoza.app.ui.holder.HeaderHolder;
import com.talnoza.app.ui.pop.MessageDialogView;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.util.Utils;

import java.util.Date;

import org.json.JSONObject;

public class RetrievePasswordActivity extends BaseActivity {


    /**
     * Message codes handled in onInitData: success becomes a toast, and fail opens a dialog
     * showing msg.obj.
     */
    private final int CAPTCHA_ACQUIRED_SUCCESS = 100;
    private final int CAPTCHA_ACQUIRED_FAIL = 101;

    private HeaderHolder headerHolder = null;
    /**
     * Formatted time of the last captcha request; it goes into both the request signature and the
     * hash compared in onClick.
     */
    private String captcha_trans_time = null;
    private Holder holder = null;
    /**
     * Result of the latest validate call; reset re-runs validate instead of proceeding while this
     * is false.
     */
    private boolean mobilePass = false;
    /**
     * Hash returned as data by the last successful captcha request; while it is null, the hash
     * comparison in onClick cannot match.
     */
    private String captchaMd5 = null;
    private String captchaMobile = null;
    private MessageDialogView messageDialog;
    /**
     * When true, the captcha request and both captcha checks on reset are skipped.
     */
    private boolean ESCAPE_CAPTCHA = false;



    @Override
    public View onInitView(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_retrieve_password);
        this.headerHolder = new HeaderHolder();
        this.headerHolder.from(this);
        this.holder = new Holder().from(this, this);
        // 60 000 ms in total with a 1 000 ms tick, so the captcha button stays locked for about a
        // minute after each request.
        captchaCountDownTimer = new CaptchaCountDownTimer(60 * 1000, 1 * 1000);
        return null;
    }


    @Override
    public void onInitListener(View view) {

    }

    @Override
    public void onInitData(View view) {
        // Captcha callbacks post here; for success, msg.what is rewritten to DEFAULT_TOAST_MESSAGE
        // with fixed text in msg.obj, and every code returns true.
        this.handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    case CAPTCHA_ACQUIRED_SUCCESS:
                        msg.what = DefaultHandler.DEFAULT_TOAST_MESSAGE;
                        msg.obj = "短信发送成功，请注意接收！";
                        break;
                    case CAPTCHA_ACQUIRED_FAIL:
                        messageDialog = new MessageDialogView(RetrievePasswordActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        messageDialog.getBtn_confirm().setText("确定");
                        // The dialog body is msg.obj, so a fail message must carry a non-null obj
                        // or toString throws.
                        messageDialog.show(findViewById(R.id.ll_activity_wraper), "提示", msg.obj.toString());
                        break;
                    default:
                        break;
                }

                return true;
            }
        });
        this.headerHolder.getTv_title().setText(this.getString(R.string.header_title_retrieve_password));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_captcha:
                // validate runs first so mobilePass reflects the current field, and a request is
                // sent only for a number matching AppUtils.ptn_mobile.
                this.validate();
                if (mobilePass && !ESCAPE_CAPTCHA) {
                    this.captcha();
                }
                break;
            case R.id.btn_reset_password:
                appContext.hideSoftInput(view.getWindowToken());
                // An unvalidated or invalid number is validated again only to show its toast; this
                // click never proceeds, even if the number is now valid, and it skips
                // super.onClick.
                if (!mobilePass) {
                    this.validate();
                    return;
                }
                if (!ESCAPE_CAPTCHA && TextUtils.isEmpty(this.holder.getCaptcha())) {
                    Toast.makeText(this, "请输入验证码！", Toast.LENGTH_LONG).show();
                    break;
                } else if (!ESCAPE_CAPTCHA && (!this.holder.getMobile().equals(this.captchaMobile) || !Utils.MD5(String.format("%s&%s&%s", this.holder.getCaptcha(), "YOUR_SIGN_SALT", this.captcha_trans_time)).equals(this.captchaMd5))) {
                    Toast.makeText(this, "验证码不正确！", Toast.LENGTH_LONG).show();
                    break;
                } else {
                    if (mobilePass) {
                        // Replaces the app user with a User holding only the mobile as username,
                        // which SetPasswordActivity reads to build its reset request.
                        appContext.setAppUser(new User());
                        appContext.getAppUser().setUsername(this.holder.getMobile());
                        this.startActivity(new Intent(RetrievePasswordActivity.this, SetPasswordActivity.class));
                    }
                    break;
                }
            default:
                break;
        }
        // Reached on every path except the early return for an unvalidated number.
        super.onClick(view);
    }


    /**
     * Sets mobilePass and toasts the reason when the field is empty or fails AppUtils.ptn_mobile.
     */
    private void validate() {
        if (TextUtils.isEmpty(this.holder.getMobile())) {
            Toast.makeText(this, "请输入您的手机号！", Toast.LENGTH_LONG).show();
            mobilePass = false;
        } else if (!AppUtils.ptn_mobile.matcher(this.holder.getMobile()).matches()) {
            Toast.makeText(this, "手机号码格式不正确！", Toast.LENGTH_LONG).show();
            mobilePass = false;
        } else {
            mobilePass = true;
        }
    }


    private void captcha() {

        // The countdown starts before the request is sent, so the button stays locked for the
        // minute even if the request fails.
        captchaCountDownTimer.start();


        // An empty body; the GET carries its parameters in the URL.
        JSONObject jsonObject = new JSONObject();
        Log.v(TAG, jsonObject.toString());

        // One timestamp is used for the URL, the signature and the later hash check, and the
        // number is captured now, so edits made after the request are detected on reset.
        this.captcha_trans_time = AppUtils.sdf_trans_time.format(new Date());
        this.captchaMobile = this.holder.getMobile();
        String sign = EntityRequest.getRequestSign(this.captcha_trans_time);

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                String.format(AppConstants.APIUris.URL_SEND_SMS_CAPTCHA, this.holder.getMobile(), this.captcha_trans_time, sign),
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Message msg = handler.obtainDefaultMessage();
                        try {
                            Log.v(TAG, jsonObject.toString());
                            DefaultResponse<String> res = AppUtils.fromJson(jsonObject, new TypeToken<DefaultResponse<String>>() {
                            }.getType());
                            // On failure, msg.what keeps whatever obtainDefaultMessage set and obj
                            // carries the response message.
                            if (res.getMessage().isSuccess()) {
                                captchaMd5 = res.getData();
                                msg.what = CAPTCHA_ACQUIRED_SUCCESS;
                            } else {
                                msg.obj = res.getMessage();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg.obj = e.getMessage();
                        }
                        msg.sendToTarget();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Message msg = handler.obtainDefaultMessage();
                        // A missing connection gets fixed text; other errors pass their own
                        // message, which may be null.
                        if (volleyError instanceof NoConnectionError) {
                            msg.obj = "网络连接错误，请检查网络！";
                        } else {
                            volleyError.printStackTrace();
                            msg.obj = volleyError.getMessage();
                        }
                        msg.sendToTarget();
                    }
                }
        );
        AppContext.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from touching the button after the activity is gone.
        captchaCountDownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Locks the captcha button while counting and restores its label and clickability when the
     * time runs out.
     */
    class CaptchaCountDownTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CaptchaCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            holder.btn_captcha.setText("获取验证码");
            holder.btn_captcha.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            holder.btn_captcha.setClickable(false);
            // Shows whole seconds remaining; for example, 45 300 ms left gives 45 300 / 1000 = 45.
            holder.btn_captcha.setText("(" + millisUntilFinished / 1000 + ")秒后重新获取");
        }
    }

    private CaptchaCountDownTimer captchaCountDownTimer;

    /**
     * Looks up the screen's inputs and buttons once and reads the two text fields as plain
     * strings.
     */
    class Holder {
        EditText et_mobile;
        EditText et_captcha;
        Button btn_captcha;
        Button btn_reset_password;

        String getMobile() {
            return this.et_mobile.getText().toString();
        }

        String getCaptcha() {
            return this.et_captcha.getText().toString();
        }

        /**
         * Both buttons are wired to the given listener, which is the activity's onClick.
         */
        Holder from(Activity context, View.OnClickListener clickListener) {
            this.et_mobile = ((EditText) context.findViewById(R.id.et_mobile));
            this.et_captcha = ((EditText) context.findViewById(R.id.et_captcha));
            this.btn_captcha = (Button) context.findViewById(R.id.btn_captcha);
            this.btn_captcha.setOnClickListener(clickListener);
            this.btn_reset_password = (Button) context.findViewById(R.id.btn_reset_password);
            this.btn_reset_password.setOnClickListener(clickListener);
            return this;
        }

    }
}
