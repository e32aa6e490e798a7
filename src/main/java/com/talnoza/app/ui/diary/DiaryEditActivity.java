/*
 * Lets the user write a diary entry or, when a Diary arrives as JSON under "DATA", edit or delete
 * it. onInitView parses the extra, onInitData fills the form, and onClick picks an endpoint for
 * submit. submit posts the entry, and its answer comes back through the handler, which on success
 * toasts and closes the screen. Whether entity is null decides the title, the endpoint and whether
 * an id and images are sent.
 */
package com.talnoza.app.ui.diary;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.talnoza.app.R;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.bean.Diary;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.EntityRequest;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 写日记; 由 DiaryActivity 以 "DATA" 传入一篇日记时为编辑, 可保存修改或删除
 */
public class DiaryEditActivity extends BaseActivity {
    private EditText et_content;
    private ImageView iv_img;
    private Button btn_delete;

    /**
     * Null for a new entry. It is set once in onInitView and then read by onInitData, onClick and
     * submit.
     */
    private Diary entity;

    @Override
    public View onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_diary_edit);
        et_content = (EditText) findViewById(R.id.et_content);
        iv_img = (ImageView) findViewById(R.id.iv_img);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        // The listener is attached in both modes, but the button only becomes visible in
        // onInitData when an entry is being edited.
        btn_delete.setOnClickListener(this);
        if (getIntent().hasExtra("DATA")) {
            entity = AppUtils.fromJson(getIntent().getStringExtra("DATA"), new TypeToken<Diary>() {
            }.getType());
        }
        // Returns null; the layout is already set as the content view above.
        return null;
    }

    @Override
    public void onInitListener(View view) {
        handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
                    // Both success values share one action: obj holds the text passed to submit as
                    // done. A failed request never sets these values, so it ends here without
                    // closing the screen.
                    case SUBMIT_SUCCESS:
                    case DEL_SUCCESS:
                        AppUtils.toast(msg.obj.toString());
                        finish();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onInitData(View view) {
        headerHolder.getTv_title().setText(entity == null ? "写日记" : "编辑日记");
        headerHolder.getTv_func().setText("保存");
        headerHolder.getTv_func().setVisibility(View.VISIBLE);
        if (entity != null) {
            et_content.setText(entity.getContent());
            btn_delete.setVisibility(View.VISIBLE);
            // Only the first image is shown, but submit sends the whole images list back
            // unchanged.
            if (entity.getImages() != null && entity.getImages().size() > 0) {
                iv_img.setVisibility(View.VISIBLE);
                AppUtils.loadImage(imageLoader, iv_img, entity.getImages().get(0).getPath());
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_func:
                // Whitespace-only text counts as empty. The text actually sent at submit is not
                // trimmed.
                if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    Toast.makeText(this, "日记内容不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    submit(entity == null ? AppConstants.APIUris.URL_NEW_DIARYS : AppConstants.APIUris.URL_UPDATE_DIARYS,
                            SUBMIT_SUCCESS, "保存成功");
                }
                break;
            case R.id.btn_delete:
                // Delete skips the empty-content check and sends the same body as a save,
                // including id and content.
                submit(AppConstants.APIUris.URL_DEL_DIARYS, DEL_SUCCESS, "删除成功");
                break;
            default:
                break;
        }
        // Runs for every click, after the local handling above.
        super.onClick(view);
    }

    /**
     * what is the message code the handler gets on success, and done is the text it then shows.
     */
    private void submit(String url, final int what, final String done) {
        EntityRequest<JSONObject> req = new EntityRequest<JSONObject>();
        JSONObject ent = new JSONObject();
        req.setEntity(ent);
        try {
            // A new entry sends only content and user. An edit also carries the id and the
            // existing images.
            if (entity != null) {
                ent.put("id", entity.getId());
                if (entity.getImages() != null) {
                    // Converts the Diary's image list to JSON with Gson and back into a JSONArray
                    // so it nests inside the body.
                    ent.put("images", new JSONArray(AppUtils.toJson(entity.getImages())));
                }
            }
            ent.put("content", et_content.getText().toString());
            ent.put("user", new JSONObject().put("id", appContext.getAppUserId()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        showLoading();
        NetClient.volleyPost(this, req.toJson(), url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                dismissLoading();
                Message msg = handler.obtainDefaultMessag();
                try {
                    DefaultResponse<Diary> res = AppUtils.fromJson(jsonObject,
                            new TypeToken<DefaultResponse<Diary>>() {
                            }.getType());
                    // Only success sets what. Otherwise the message keeps the code
                    // obtainDefaultMessag gave it and carries the server's description.
                    if (res.getMessage().isSuccess()) {
                        msg.what = what;
                        msg.obj = done;
                    } else {
                        msg.obj = res.getMessage().getDesc();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A response that cannot be parsed sends the exception text as obj instead.
                    msg.obj = e.getMessage();
                }
                msg.sendToTarget();
            }
        }, handler, "SUBMIT_DIARY");
    }
}
