/*
 * Writes a new diary, or edits one passed in as JSON. Its pictures are kept in one ordered list
 * that mixes already uploaded Image entries with newly taken or picked Bitmaps. showImages
 * rebuilds the whole strip from that list after every add or delete, and adds a final slot that
 * opens ImageSelectView; the chosen picture returns through onActivityResult. Saving copies the
 * list and uploads each Bitmap on a worker thread. Only when every upload returns a path does it
 * post the content, image paths, user ID and, when editing, the diary ID. A successful save or
 * delete shows a toast and closes the screen.
 */
package com.talnoza.app.ui.diary;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.talnoza.app.R;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.bean.Diary;
import com.talnoza.app.bean.Image;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.EntityRequest;
import com.talnoza.app.ui.pop.ImageSelectView;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.view.EditableImageView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 写日记; 由 DiaryActivity 以 "DATA" 传入一篇日记时为编辑, 可保存修改或删除.
 * 图片一张一格, 空格拍照或从相册选图, 长按后点删除按钮移除; 保存时先上传新图片
 */
public class DiaryEditActivity extends BaseActivity {
    private EditText et_content;
    private LinearLayout ll_images;
    private Button btn_delete;
    private ImageSelectView imageSelectView;
    /** 日记的图片, 按位置: 已有的为 Image, 新加的为 Bitmap */
    private final List<Object> images = new ArrayList<Object>();

    /**
     * Null when writing a new diary. When set, it picks the edit title, shows the delete button,
     * adds "id" to each request and selects the update endpoint instead of the create one.
     */
    private Diary entity;

    @Override
    public View onInitView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_diary_edit);
        et_content = (EditText) findViewById(R.id.et_content);
        ll_images = (LinearLayout) findViewById(R.id.ll_images);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        btn_delete.setOnClickListener(this);
        // The existing images go into the list first, so saved pictures keep their positions ahead
        // of any Bitmaps added later.
        if (getIntent().hasExtra("DATA")) {
            entity = AppUtils.fromJson(getIntent().getStringExtra("DATA"), new TypeToken<Diary>() {
            }.getType());
            if (entity.getImages() != null) {
                images.addAll(entity.getImages());
            }
        }
        return null;
    }

    @Override
    public void onInitListener(View view) {
        // Save and delete share one outcome: the done text in obj is toasted and the activity
        // finishes. Failures have no matching case, so the screen stays open with its input.
        handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean handle(Message msg) {
                switch (msg.what) {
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
        }
        showImages();
    }

    /** 每张图片一格, 序号即其在日记中的位置; 最后一格为空, 点开选图 */
    private void showImages() {
        // Every slot is rebuilt because removing an item shifts the ones after it; the rebuild
        // keeps each slot's index equal to its list position.
        ll_images.removeAllViews();
        // The loop runs one past the end. With 2 images, i = 0 and 1 show pictures and i = 2
        // becomes the add slot.
        for (int i = 0; i <= images.size(); i++) {
            EditableImageView slot = new EditableImageView(this);
            slot.setIndex(i);
            slot.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(80 * dp1, 80 * dp1);
            lp.rightMargin = 8 * dp1;
            ll_images.addView(slot, lp);
            if (i == images.size()) {
                slot.setImageResource(R.drawable.img_add_image);
                slot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker popup is created on first use and reused afterwards.
                        if (imageSelectView == null) {
                            imageSelectView = new ImageSelectView(DiaryEditActivity.this);
                        }
                        imageSelectView.show(v);
                    }
                });
            } else if (images.get(i) instanceof Bitmap) {
                slot.setImageBitmap((Bitmap) images.get(i));
            } else {
                AppUtils.loadImage(imageLoader, slot, ((Image) images.get(i)).getPath());
            }
            slot.setOnImageDeleteListener(new EditableImageView.OnImageDeleteListener() {
                @Override
                public void onDelete(View view) {
                    // The slot's stored index picks the item to drop, and the redraw that follows
                    // renumbers the remaining slots.
                    images.remove(((EditableImageView) view).getIndex());
                    showImages();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the list unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        Object picture = null;
        try {
            if (requestCode == ImageSelectView.TAKE_PICTURE) {
                // The camera result is read from the "data" extra of the returned intent.
                picture = data.getExtras().get("data");
            } else if (requestCode == ImageSelectView.RESULT_LOAD_IMAGE) {
                // A gallery pick returns a content URI, which is decoded into a Bitmap through the
                // content resolver.
                InputStream in = getContentResolver().openInputStream(data.getData());
                picture = BitmapFactory.decodeStream(in);
                in.close();
            }
        } catch (Exception e) {
            // Any failure to read the picture is logged and leaves picture null, so nothing is
            // added.
            Log.e(TAG, "image", e);
        }
        // The type check also rejects a null result or an extra that is not a Bitmap.
        if (picture instanceof Bitmap) {
            images.add(picture);
            showImages();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_func:
                // Blank or whitespace-only text blocks saving, even when pictures have been added.
                if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
                    Toast.makeText(this, "日记内容不能为空！", Toast.LENGTH_SHORT).show();
                } else {
                    uploadAndSubmit();
                }
                break;
            case R.id.btn_delete:
                // Delete sends the same body as a save, but without images; entity's id tells the
                // server which diary to remove.
                submit(AppConstants.APIUris.URL_DEL_DIARYS, DEL_SUCCESS, "删除成功", null);
                break;
            default:
                break;
        }
        super.onClick(view);
    }

    /** 新图片逐张上传到图片服务器(后台线程), 都成功后以全部图片的路径保存日记; 有一张失败则提示, 不保存 */
    private void uploadAndSubmit() {
        showLoading();
        // The copy gives the worker thread a fixed list to iterate, so changes to images on the UI
        // thread during upload cannot disturb the loop.
        final List<Object> all = new ArrayList<Object>(images);
        new Thread() {
            @Override
            public void run() {
                final List<Image> kept = new ArrayList<Image>();
                for (Object o : all) {
                    // Pictures that are already uploaded pass through unchanged. Each Bitmap
                    // becomes a new Image holding the path the server returned.
                    Image img = o instanceof Image ? (Image) o : null;
                    if (img == null) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        ((Bitmap) o).compress(Bitmap.CompressFormat.JPEG, 90, out);
                        // The Bitmap is compressed as JPEG at quality 90 and uploaded
                        // synchronously on this worker thread; a null path means the upload
                        // failed.
                        String path = NetClient.fileUpload(AppConstants.APIUris.FILE_UPLOAD, "diary.jpg", out.toByteArray());
                        if (path == null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoading();
                                    Toast.makeText(DiaryEditActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Stops at the first failure. Pictures uploaded earlier in this
                            // attempt are not saved to the diary, and because images still holds
                            // them as Bitmaps, they are uploaded again on the next save.
                            return;
                        }
                        img = new Image();
                        img.setPath(path);
                    }
                    // kept follows the strip's order, so the diary stores its pictures in the
                    // order shown.
                    kept.add(img);
                }
                // submit reads views and starts a network request, so it is posted back to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        submit(entity == null ? AppConstants.APIUris.URL_NEW_DIARYS : AppConstants.APIUris.URL_UPDATE_DIARYS,
                                SUBMIT_SUCCESS, "保存成功", kept);
                    }
                });
            }
        }.start();
    }

    /**
     * Builds the entity {id, images, content, user:{id}}. "id" is included only when editing, and
     * "images" only when imgs is non-null, so a delete sends none. On success, what and done are
     * passed on to the handler; otherwise obj gets the server's description or the exception
     * message.
     */
    private void submit(String url, final int what, final String done, List<Image> imgs) {
        EntityRequest<JSONObject> req = new EntityRequest<JSONObject>();
        JSONObject ent = new JSONObject();
        req.setEntity(ent);
        try {
            if (entity != null) {
                ent.put("id", entity.getId());
            }
            if (imgs != null) {
                ent.put("images", new JSONArray(AppUtils.toJson(imgs)));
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
                // Closes the loading indicator as soon as the server answers, whatever the result.
                dismissLoading();
                Message msg = handler.obtainDefaultMessage();
                try {
                    DefaultResponse<Diary> res = AppUtils.fromJson(jsonObject,
                            new TypeToken<DefaultResponse<Diary>>() {
                            }.getType());
                    if (res.getMessage().isSuccess()) {
                        msg.what = what;
                        msg.obj = done;
                    } else {
                        msg.obj = res.getMessage().getDesc();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.obj = e.getMessage();
                }
                msg.sendToTarget();
            }
        }, handler, "SUBMIT_DIARY");
    }
}
