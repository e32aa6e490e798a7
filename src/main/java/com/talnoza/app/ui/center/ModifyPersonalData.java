/*
 * Edits one field of the signed-in user, chosen by the caller's intent: NAME titles the screen and
 * the prompt, CONTENT becomes the input hint and STATE picks the field. onClick stores the typed
 * text in mContent and, if it is not empty, calls updateUserInfo, which posts the user id plus
 * that field to the update endpoint. On success, the returned user replaces the cached one in
 * appContext, and the handler shows a toast and closes the activity. On failure, the message stays
 * a toast message carrying the error text.
 */
package com.talnoza.app.ui.center;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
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
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPersonalData extends BaseActivity {

    TextView modify_personal_content;
    EditText modify_personal_data;
    Button modify_personal_Submit;
    String NAME;
    String CONTENT;
    String mContent;
    int STATE;


    @Override
    public View onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_modify_personal_data);

        NAME = getIntent().getStringExtra("NAME");
        CONTENT = getIntent().getStringExtra("CONTENT");
        // Defaults to 0 when the extra is missing; any value other than 1, 2 or 3 sends only the
        // id.
        STATE = getIntent().getIntExtra("STATE", 0);

        modify_personal_content = (TextView) findViewById(R.id.modify_personal_content);
        modify_personal_data = (EditText) findViewById(R.id.modify_personal_data);
        modify_personal_Submit = (Button) findViewById(R.id.modify_personal_Submit);
        modify_personal_content.setText("亲," + NAME + "呗～");
        modify_personal_data.setHint(CONTENT);

        modify_personal_Submit.setOnClickListener(this);

        handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean handle(Message msg) {
                switch (msg.what){
                    case UPDATE_USER_INFO_SUCCESS:
                        Toast.makeText(ModifyPersonalData.this,"修改成功",Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
                return true;
            }
        });

        // The layout is set with setContentView above, so no view is returned.
        return null;
    }

    public void updateUserInfo(){
        EntityRequest<JSONObject> req = new EntityRequest<JSONObject>();
        JSONObject ent = new JSONObject();
        req.setEntity(ent);
        try {
            ent.put("id", appContext.getAppUserId());
            // For example, STATE 3 with input "Room 5" sends the entity {"id": <user id>,
            // "deliverAddr": {"detail": "Room 5"}}, while STATE 1 puts the text under "nick"
            // instead.
            if (STATE == 1){
                //修改昵称
                ent.put("nick",mContent);
            } else if (STATE == 2){
                //修改手机号
                ent.put("mobile",mContent);
            }else if (STATE == 3){
                //修改地址
                JSONObject deliverAddr = new JSONObject();
                deliverAddr.put("detail", mContent);
                ent.put("deliverAddr", deliverAddr);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetClient.volleyPost(this, req.toJson(), AppConstants.APIUris.URL_USER_UPDATE, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Starts as a toast message, so any outcome other than success is shown to the
                // user with obj as its text.
                Message msg = handler.obtainMessage(DefaultHandler.DEFAULT_TOAST_MESSAGE);
                try {
                    DefaultResponse<User> res = AppUtils.fromJson(jsonObject, new TypeToken<DefaultResponse<User>>() {
                    }.getType());
                    if (res.getMessage().isSuccess()) {
                        msg.what = UPDATE_USER_INFO_SUCCESS;
                        // The returned user replaces the cached one, so other screens that read
                        // appContext see the new value.
                        appContext.setAppUser(res.getData());

                    } else {
                        msg.obj = res.getMessage().getDesc();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Prefixing "" keeps obj a string even when the exception has no message.
                    msg.obj = "" + e.getMessage();
                }
                msg.sendToTarget();
            }
        }, handler, "QUERY_USER_DETAIL");

    }

    @Override
    public void onInitData(View view) {
        headerHolder.getTv_title().setText(NAME);
    }

    @Override
    public void onInitListener(View view) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.modify_personal_Submit:
                // updateUserInfo reads mContent rather than taking a parameter, so this field must
                // be set before the call.
                mContent = modify_personal_data.getText().toString();
                if (!TextUtils.isEmpty(modify_personal_data.getText())) {
                    updateUserInfo();

                } else {
                    Toast.makeText(ModifyPersonalData.this, "请填写修改内容", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // The base class also receives every click.
        super.onClick(view);
    }
}
