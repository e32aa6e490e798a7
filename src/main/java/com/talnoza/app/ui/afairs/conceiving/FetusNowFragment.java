/*
 * Shows the conceiving "now" page for one selected day, onDate. The page has a calendar, a
 * three-page ViewPager of FetusVPFragment day cards, user tasks, and weight, blood pressure and
 * belly temperature readings. Swiping the pager moves onDate by one day and then snaps back to the
 * middle page, so paging never runs out. On DATE_CHANGED the handler queries the readings, tasks
 * and that day's pregnancy event again. It forwards the date, and later the event, to each page's
 * own handler. onResume queries the readings and the event again for the current onDate.
 */
package com.talnoza.app.ui.afairs.conceiving;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnoza.app.R;
import com.talnoza.app.bean.EquipmentDetectResult;
import com.talnoza.app.bean.PregnantEvent;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.device.DeviceActivity;
import com.talnoza.app.ui.holder.PartPhysicalInfoHolder;
import com.talnoza.app.ui.holder.StatusCalendarHolder;
import com.talnoza.app.ui.holder.UserTaskViewHolder;
import com.talnoza.app.ui.main.BaseFragment;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.DefaultHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FetusNowFragment extends BaseFragment {

	private List<Fragment> fragments = new ArrayList<Fragment>(3);
	private FragmentPagerAdapter adapter_vp = null;
	private ViewPager vp_view_pager_fetus;
	private PartPhysicalInfoHolder partPhysicalInfoHolder = new PartPhysicalInfoHolder();
	private StatusCalendarHolder statusCalendarHolder = null;
	/**
	 * The last selected pager position, starting at the middle page 1. Comparing a new position
	 * with it tells a back swipe from a forward swipe.
	 */
	private Integer vp_position = 1;
	private Date onDate = new Date();
	private PregnantEvent pregnantEvent;
	private UserTaskViewHolder userTaskViewHolder;

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fetus_now, null);
		handler = new DefaultHandler((ActivityContext) getActivity(), new DefaultHandler.DefaultMessageHandler() {

			@SuppressWarnings("unchecked")
			@Override
			public boolean handle(Message msg) {
				switch (msg.what) {
				case SET_CALENDAR_DATE:
					statusCalendarHolder.setPointingDate((Date) msg.obj);
					break;
				case QUERY_USER_TASKS_SUCCESS: //用户任务
					userTaskViewHolder.loadUserTasks((List) msg.obj, onDate);
					break;
				case QUERY_DAY_PREGNANT_EVENT_SUCCESS:
					Log.d(TAG, "QUERY_DAY_PREGNANT_EVENT_SUCCESS");
					pregnantEvent = (PregnantEvent) msg.obj;
					// Each page gets the date through setOnDate. The event is sent only to pages
					// whose handler exists, because that handler is created with the page's view.
					for(Fragment f : fragments){
						FetusVPFragment t = (FetusVPFragment) f;
						t.setOnDate(onDate);
						if(t.getHandler() != null){
							Message m = t.getHandler().obtainMessage(DATE_CHANGED);
							m.obj = pregnantEvent;
							m.sendToTarget();
						}
					}
					break;
				case QUERY_USER_COLLECT_SUCCESS: {
					EquipmentDetectResult edr = (EquipmentDetectResult) msg.obj;
					List<PartPhysicalInfoHolder.DataModel> phyInfo = new ArrayList<PartPhysicalInfoHolder.DataModel>(3);
					// A missing weight or temperature is shown as "0.0", since a float 0 joined to
					// "" prints that way.
					float w = edr.getWeight() == null ? 0 : edr.getWeight();
					float t = edr.getTemperature() == null ? 0 : edr.getTemperature();
					phyInfo.add(PartPhysicalInfoHolder.dataModelInstance(getString(R.string.text_my_weight),
							w + "", ""));
					phyInfo.add(PartPhysicalInfoHolder.dataModelInstance(
							getString(R.string.text_my_blood_pressure),
							edr.getLow() + "-" + edr.getHigh(), ""));
					phyInfo.add(PartPhysicalInfoHolder.dataModelInstance(getString(R.string.text_my_belly_temperature),
							t + "", ""));
					// The holder is bound again on every response, right before its values are
					// set.
					partPhysicalInfoHolder.from(view, FetusNowFragment.this);
					partPhysicalInfoHolder.setValue(phyInfo);
					break;
				}
				case DATE_CHANGED:
					onDate = (Date) msg.obj;
					Log.d(TAG, "onDate:" + onDate.toString());
					//请求用户数据信息（领取宝贝系统，已经记录的宝贝统计数据信息
					NetClient.queryUserCollect(FetusNowFragment.this, onDate);					
					userTaskViewHolder.queryData(onDate);
					for(Fragment f : fragments){
						FetusVPFragment t = (FetusVPFragment) f;
						// Pages get the new Date, which refreshes their days-remaining count.
						Message m = t.getHandler().obtainMessage(DATE_CHANGED);
						m.obj = onDate;
						m.sendToTarget();
					}
					//请求宝贝日志
					NetClient.loadDayPregnantEvent(FetusNowFragment.this, onDate);
					break;
				case FINISH_USER_TASK_SUCCESS:
					userTaskViewHolder.loadUserTasks(onDate);
					break;
				}
				return true;
			}
		});
		
		userTaskViewHolder = new UserTaskViewHolder(this, handler);
		userTaskViewHolder.from(view);
		
		statusCalendarHolder = new StatusCalendarHolder(this);
		statusCalendarHolder.from(view);
		vp_view_pager_fetus = (ViewPager) view.findViewById(R.id.vp_view_pager_fetus);
		
		return view;
	}

	@Override
	public void onResume() {
		//请求用户数据信息（领取宝贝系统，已经记录的宝贝统计数据信息
		NetClient.queryUserCollect(this, onDate);
		// Both requests run on every resume, so the readings and the event follow the current
		// onDate.
		NetClient.loadDayPregnantEvent(this, onDate);
		super.onResume();
	}
	
	/**
	 * 根据现在viewpager的position返回对于Fragment
	 */
	public FetusVPFragment getCurrentFetusVPFragment(){
		// Returns the page whose index is the pager's current item.
		return (FetusVPFragment) fragments.get(vp_view_pager_fetus.getCurrentItem());
	}

	@Override
	public void onInitListener(View view) {

	}

	@Override
	public void onInitData(View view) {

		// The three pages are alike: 0 is the previous day, 1 today's view and 2 the next day.
		// What they show depends on onDate, not on their index.
		fragments.add(new FetusVPFragment());
		fragments.add(new FetusVPFragment());
		fragments.add(new FetusVPFragment());
		adapter_vp = new FragmentPagerAdapter(getFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		};
		vp_view_pager_fetus.setAdapter(adapter_vp);

		vp_view_pager_fetus.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			private int pageIndex;
			private boolean replace = false;

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				if(!replace){
					Calendar c = Calendar.getInstance();
					c.setTime(onDate);
					// From the middle page 1, a swipe to 2 adds one day to onDate and a swipe to 0
					// takes one day away.
					if(vp_position > position){
						c.add(Calendar.DAY_OF_YEAR, -1);
						Log.v(TAG, "==PREV");
					}else if(vp_position < position){
						Log.v(TAG, "==NEXT");
						c.add(Calendar.DAY_OF_YEAR, 1);
						// A forward move past the expected birth day returns early. Then onDate,
						// vp_position, pageIndex and replace all stay as they were.
						if(c.getTime().getTime() > appContext.getAppUser().getExBabyBirthDay().getTime()){
							return;
						}
						
					}
					onDate = c.getTime();
					if(vp_position != position){
						Message msg = handler.obtainMessage(SET_CALENDAR_DATE);
						msg.obj = onDate;
						msg.sendToTarget();
					}
				}
				// The edge pages map back to the middle one. With three pages, position 0 gives
				// 3-2=1, position 2 gives 1, and position 1 stays 1.
				vp_position = position;
				
				pageIndex = position;
				if (position == 0) {
					pageIndex = fragments.size() - 2;
				} else if (position == fragments.size() - 1) {
					pageIndex = 1;
				}
				// replace marks the coming jump back to the middle page as not being a swipe. The
				// next onPageSelected then skips the date shift and clears replace again.
				if(position != pageIndex){
					replace = true;
				}else{
					replace = false;
				}
				Log.d(TAG, "onPageSelected POSITION:" + position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The snap waits until scrolling stops and runs without animation, so the jump
				// back does not look like a swipe.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
		            if (replace) {  
		                vp_view_pager_fetus.setCurrentItem(pageIndex, false);                    
		            }
		        }
			}
		});
		((FetusVPFragment) fragments.get(1)).setOnDate(new Date());
		//第一页放在中间
		vp_view_pager_fetus.setCurrentItem(1);
		
		userTaskViewHolder.queryData(null);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//领取设备
		case R.id.iv_btn_device:
			Intent i = new Intent(getActivity(), DeviceActivity.class);
			// The day is passed as epoch milliseconds in string form.
			if(onDate != null){
				i.putExtra("DATA", String.valueOf(onDate.getTime()));
			}
			startActivity(i);
			break;
		}
	}

}
