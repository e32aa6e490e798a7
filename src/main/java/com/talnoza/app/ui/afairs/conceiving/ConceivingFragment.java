/*
 * Hosts three conceiving tabs in fl_container_conceiving, under a header whose "have baby" button
 * opens a birthday picker. A tab button carries its tab index in its view tag. fragmentInstance
 * creates one Stack per tab in fragmentHost the first time and returns the top of that stack after
 * that, so going back to a tab reuses its fragment. Picking a birthday that is not in the future
 * sets user status 3 and sends it with NetClient.updateUserStatus. On UPDATE_USER_INFO_SUCCESS the
 * app's launch intent is started with FLAG_ACTIVITY_CLEAR_TASK. onInitData must create
 * fragmentHost before any tab is shown.
 */
package com.talnoza.app.ui.afairs.conceiving;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.talnoza.app.R;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.afairs.LectureIndexFragment;
import com.talnoza.app.ui.holder.HeaderConceivingHolder;
import com.talnoza.app.ui.main.BaseFragment;
import com.talnoza.app.ui.pop.DateSelectView;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.DefaultHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.Stack;

public class ConceivingFragment extends BaseFragment {

	private HeaderConceivingHolder headerConceivingHolder = new HeaderConceivingHolder();
	private DateSelectView dateSelectView = null;

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_conceiving, null, false);
		fragmentsReplaceId = R.id.fl_container_conceiving;
 
		handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
			
			@Override
			public boolean handle(Message msg) {
				switch (msg.what) {
				case UPDATE_USER_INFO_SUCCESS:
					// The app is restarted from its launch activity and the current task is
					// cleared, so the screens are rebuilt for the new user status.
					Intent intent=getActivity().getPackageManager()
							.getLaunchIntentForPackage(getActivity().getPackageName());  
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
					break;
				}
				return true;
			}
		});
		
		headerConceivingHolder.from(this, view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("header", "onclicked!");
				if(v.getId() == R.id.tv_btn_have_baby){
					Log.d("func", "onclicked!");
					// The picker is built on the first click and reused after that, so later
					// clicks only show it again.
					if (dateSelectView == null) {
						dateSelectView = new DateSelectView(getString(R.string.text_babybirthday), getActivity(), new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// DateSelectView puts the chosen Date in the clicked view's tag.
								Date d = (Date) v.getTag();
								// The picked day starts at local midnight, so any date up to and
								// including today is accepted and only future days are rejected.
								if(!d.after(new Date())){
									appContext.getAppUser().setBabyBirthDay(d);
									appContext.setUserStatus(3);
									NetClient.updateUserStatus((ActivityContext)getActivity(), handler, TAG);
									dateSelectView.dismiss();
								}else{
									Toast.makeText(getActivity(), "您的日期选择有误！", Toast.LENGTH_LONG).show();
								}
							}
						}, false);
					}
					dateSelectView.showAtLocation(
							(View) getActivity().findViewById(R.id.rl_activity_wraper), Gravity.CENTER, 0, 0);
				}else{
					// Any other header click is handled as a tab button, and its tag is unboxed as
					// the tab index.
					int index = ((Integer)v.getTag()).intValue();
					showFragment(fragmentInstance(index));
					headerConceivingHolder.setTabActive(index);
					currentTab = index;
				}
			}
		});
		return view;
	}

	@Override
	public void onInitListener(View view) {

	}

	@Override
	public void onInitData(View view) {
		// The map has room for the three tabs. It is created again on each onInitData, which drops
		// the fragments cached before.
		fragmentHost = new HashMap<Integer, Stack<Fragment>>(3);
		showFragment(fragmentInstance(currentTab));
	}
	
	public Fragment fragmentInstance(Integer tabIndex){
		Fragment fragment = null;
		if(fragmentHost.containsKey(tabIndex)){
			Stack<Fragment> stack = fragmentHost.get(tabIndex);
			fragment = stack.peek(); 
		}else{
			Stack<Fragment> stack = new Stack<Fragment>();
			fragmentHost.put(tabIndex, stack);
			// An index outside 0 to 2 leaves fragment null, and that null is pushed and returned.
			switch(tabIndex){
			case 0:
				fragment = new FetusNowFragment();
				break;
			case 1:
				fragment = new LectureIndexFragment();
				break;
			case 2://备孕服务
				fragment = new ConceivingServiceFragment();
				break;
			}
			stack.push(fragment);
		}
		return fragment;
	}
	

}
