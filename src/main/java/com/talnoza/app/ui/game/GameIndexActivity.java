/*
 * Lets the user pick a boy or girl baby before opening the baby game. A choice replaces the
 * app-wide BabySetting with a new one that holds only the sex, then sends a babySync request whose
 * body is action 1. When BABY_SYNC_SUCCESS arrives and a sex is set, GameActivity opens and this
 * screen finishes. If a sex is already set when data is initialised, the sync starts at once, so a
 * returning user moves on without choosing again.
 */
package com.talnoza.app.ui.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.talnoza.app.R;
import com.talnoza.app.bean.BabySetting;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.net.bean.EntityRequest;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.DefaultHandler;

import org.json.JSONObject;

public class GameIndexActivity extends BaseActivity implements ActivityContext {

	private Holder holder = new Holder();
	
	@Override
	public View onInitView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_game_index);
		holder.from(this, this);
		return null;
	}

	@Override
	public void onInitListener(View view) {
	}

	@Override
	public void onInitData(View view) {
		headerHolder.getTv_title().setText(getString(R.string.header_title_lmyc));
		
		handler = new DefaultHandler(this,new DefaultHandler.DefaultMessageHandler() {
			@Override
			public boolean handle(Message msg) {
				switch (msg.what) {
				case BABY_SYNC_SUCCESS:
					// The sex is checked again so a reply never opens the game without one.
					if(appContext.getBabySetting().getSex() != null){
						startActivity(new Intent(GameIndexActivity.this, GameActivity.class));
						// Finishing here means Back from the game does not return to the choice
						// screen.
						GameIndexActivity.this.finish();
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		if(appContext.getBabySetting().getSex() != null){
			syncBabySex();
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_btn_girl:
			// A fresh BabySetting drops every earlier field; until the sync replies it holds only
			// the sex.
			BabySetting babySettingGirl = new BabySetting();
			babySettingGirl.setSex(BabySetting.SEX_GIRL);
			
			appContext.setBabySetting(babySettingGirl);
			syncBabySex();
			break;
		case R.id.ll_btn_boy:
			BabySetting babySettingBoy = new BabySetting();
			babySettingBoy.setSex(BabySetting.SEX_BOY);
			
			appContext.setBabySetting(babySettingBoy);
			syncBabySex();
			break;
		default:
			break;
		}
		super.onClick(view);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void syncBabySex(){
		EntityRequest<JSONObject> req = new EntityRequest<JSONObject>();
		JSONObject ent = new JSONObject();
		// JSONObject.put with a fixed key and int value does not throw in practice; any exception
		// is ignored and the request is still sent.
		try {
			ent.put("action", 1);
		} catch (Exception e) {
			e.getMessage();
		}
		req.setEntity(ent);
		
		NetClient.babySync(this, handler, req, "SYNC_BABY_SEX");
	}
	
	class Holder{
		private LinearLayout btn_girl;
		private LinearLayout btn_boy;
		
		void from(Activity activity,View.OnClickListener listener){
			btn_girl = (LinearLayout) activity.findViewById(R.id.ll_btn_girl);
			btn_boy = (LinearLayout) activity.findViewById(R.id.ll_btn_boy);
			
			// With a null listener the two buttons stay unwired.
			if(listener != null){
				btn_girl.setOnClickListener(listener);
				btn_boy.setOnClickListener(listener);
			}
			
		}
	}
}
