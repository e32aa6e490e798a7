/*
 * A full-screen popup over a translucent backdrop for writing a note. A spinner offers the names
 * from the module list passed in, and confirm posts the subject, content, current user ID and the
 * selected module's ID. The spinner is refilled from that same list object each time
 * showAtLocation runs, so modules added to it after construction appear on the next showing. A
 * successful post shows a toast, clears both fields and dismisses the popup; a failed one leaves
 * the input in place.
 */
package com.talnoza.app.ui.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.talnoza.app.R;
import com.talnoza.app.bean.Note;
import com.talnoza.app.bean.NoteModuleBean;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.DefaultResponse;
import com.talnoza.app.net.bean.EntityRequest;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppConstants;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.util.HandlerWhat;

import org.json.JSONObject;

import java.util.List;

/**
 * Bottom popup to write a note: the module is picked from the given list (which may grow after the
 * popup is built), then subject and content are posted to ADDRESS_APP_I_WANT_TO_POST.
 */
public class NoteModuleSelectView<T extends Activity & ActivityContext> extends PopupWindow {

    private T activity;
    /**
     * The caller's list itself, not a copy. Spinner positions match list positions because the
     * adapter is rebuilt from this list in order.
     */
    private List<NoteModuleBean> modules;
    private Spinner sp_module;
    private EditText et_subject, et_content;
    private ArrayAdapter<String> adapter;
    private DefaultHandler handler;

    public NoteModuleSelectView(T activity, List<NoteModuleBean> modules) {
        super(activity);
        this.activity = activity;
        this.modules = modules;
        View popView = LayoutInflater.from(activity).inflate(R.layout.pop_note_module_select, null);
        sp_module = (Spinner) popView.findViewById(R.id.sp_module);
        et_subject = (EditText) popView.findViewById(R.id.et_subject);
        et_content = (EditText) popView.findViewById(R.id.et_content);
        // Starts empty and is filled in showAtLocation.
        adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_module.setAdapter(adapter);

        setContentView(popView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT in both directions, with a black background at alpha 0x66, dims the whole
        // screen around the form.
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable is needed so the EditTexts inside the popup can take keyboard input.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0x66000000));

        ((Button) popView.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((Button) popView.findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
        // Only SUBMIT_SUCCESS is acted on. The fields are cleared so the next opening starts
        // blank.
        handler = new DefaultHandler(activity, new DefaultHandler.DefaultMessageHandler() {
            @Override
            public boolean handle(Message msg) {
                if (msg.what == HandlerWhat.SUBMIT_SUCCESS) {
                    Toast.makeText(NoteModuleSelectView.this.activity, "发帖成功", Toast.LENGTH_SHORT).show();
                    et_subject.setText("");
                    et_content.setText("");
                    dismiss();
                }
                return true;
            }
        });
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Clearing first stops module names from being added again each time the popup is shown.
        adapter.clear();
        for (NoteModuleBean m : modules) {
            adapter.add(m.getName());
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    private void post() {
        // With no selection this is -1 (INVALID_POSITION), and the list may have changed since the
        // popup was shown. The range check below then leaves out the "module" field instead of
        // throwing.
        int pos = sp_module.getSelectedItemPosition();
        EntityRequest<JSONObject> req = new EntityRequest<JSONObject>();
        try {
            JSONObject note = new JSONObject();
            note.put("subject", et_subject.getText().toString().trim());
            note.put("content", et_content.getText().toString().trim());
            note.put("user", new JSONObject().put("id", AppContext.getInstance().getAppUserId()));
            if (pos >= 0 && pos < modules.size()) {
                note.put("module", new JSONObject().put("id", modules.get(pos).getId()));
            }
            req.setEntity(note);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure puts the server's description in obj and leaves what unset, so the popup stays
        // open with its input kept.
        NetClient.volleyPost(activity, req.toJson(), AppConstants.APIUris.ADDRESS_APP_I_WANT_TO_POST, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Message msg = handler.obtainDefaultMessage();
                try {
                    DefaultResponse<Note> res = AppUtils.fromJson(jsonObject, new TypeToken<DefaultResponse<Note>>() {
                    }.getType());
                    if (res.getMessage().isSuccess()) {
                        msg.what = HandlerWhat.SUBMIT_SUCCESS;
                        // The created note is passed in obj, although the handler here checks only
                        // what.
                        msg.obj = res.getData();
                    } else {
                        msg.obj = res.getMessage().getDesc();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                msg.sendToTarget();
            }
        }, handler, "CREATE_NOTE");
    }
}
