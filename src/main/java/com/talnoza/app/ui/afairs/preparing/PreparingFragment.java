/*
 * Drives the preparing-stage home screen. onInitView inflates the layout, binds the view holders
 * and builds a DefaultHandler whose message cases refresh the memo text, the body readings and the
 * task list, then fills the five pager pages. onInitData fills the header and memo, attaches an
 * adapter over those pages and starts the first task query. It reads the pager, holder and task
 * holder that onInitView assigns, so it relies on onInitView having run first. The selected day
 * lives in onDate, which DATE_CHANGED replaces and which the device button and resume queries
 * reuse.
 */
package com.talnoza.app.ui.afairs.preparing;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnoza.app.R;
import com.talnoza.app.bean.EquipmentDetectResult;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.device.DeviceActivity;
import com.talnoza.app.ui.holder.PartPhysicalInfoHolder;
import com.talnoza.app.ui.holder.StatusCalendarHolder;
import com.talnoza.app.ui.holder.UserTaskViewHolder;
import com.talnoza.app.ui.knowledge.KnowledgeActivity;
import com.talnoza.app.ui.main.BaseFragment;
import com.talnoza.app.ui.pop.DateSelectView;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.util.listener.CirclePageChangeListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PreparingFragment extends BaseFragment {
	
	private AskViewPager2 vp_view_pager = null;
	/**
	 * Shared by the pager, its adapter and the page-change listener, so all three see the same
	 * five pages.
	 */
	private List<AskView> views = new ArrayList<AskView>();
	private PagerAdapter vp_adapter = null;
	
	private PreparingFragment.Holder holder = new Holder();
	private StatusCalendarHolder statusCalendarHolder = null;

	private DateSelectView dateSelectView = null;
	
	private EquipmentDetectResult edr;
	
	private PartPhysicalInfoHolder partPhysicalInfoHolder = new PartPhysicalInfoHolder();
	private List<PartPhysicalInfoHolder.DataModel> phyInfo;
	
	private UserTaskViewHolder userTaskViewHolder;

	private CirclePageChangeListener circlePageChangeListener = null;
	
	/**
	 * Starts as the current moment; only a DATE_CHANGED message replaces it.
	 */
	private Date onDate = new Date();
	
	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_preparing, container, false); 
		statusCalendarHolder = new StatusCalendarHolder(this);
		statusCalendarHolder.from(view); 
		
		vp_view_pager = (AskViewPager2) view.findViewById(R.id.vp_view_pager_preparing);
		vp_view_pager.setViews(views);
		
		holder.from(view, this);
		
		handler = new DefaultHandler((ActivityContext) getActivity(), new DefaultHandler.DefaultMessageHandler() {
			
			@Override
			public boolean handle(Message msg) {
				switch (msg.what) {
				case 12:
					msg.what = DefaultHandler.DEFAULT_TOAST_MESSAGE;
					appContext.setUserStatus(1);
					break;
					
				case QUERY_USER_TASKS_SUCCESS:
					userTaskViewHolder.loadUserTasks((List) msg.obj, onDate);
					break;
					
				case QUERY_USER_COLLECT_SUCCESS:
					edr = (EquipmentDetectResult) msg.obj;
					
					// Holds three rows in fixed order: weight, blood pressure, temperature.
					phyInfo = new ArrayList<PartPhysicalInfoHolder.DataModel>(3);
					
					// A null weight or temperature shows as "0.0", because float 0 plus "" prints
					// that way; 52.5 shows as "52.5".
					float w = edr.getWeight() == null ? 0 : edr.getWeight();
					phyInfo.add(PartPhysicalInfoHolder.dataModelInstance(getString(R.string.text_my_weight), w + "", ""));
					
					// Low and high are joined without a null check, so 70 and 110 give "70-110".
					phyInfo.add(PartPhysicalInfoHolder.dataModelInstance(getString(R.string.text_my_blood_pressure),
							edr.getLow() + "-" + edr.getHigh(), ""));
					
					w = edr.getTemperature() == null ? 0 : edr.getTemperature();
					phyInfo.add(PartPhysicalInfoHolder.dataModelInstance(getString(R.string.text_my_belly_temperature),
							w+ "", ""));
					
					// Rebinds the holder to the view captured in onInitView on every reading
					// result, then replaces its values.
					partPhysicalInfoHolder.from(view, PreparingFragment.this);
					partPhysicalInfoHolder.setValue(phyInfo);
					break;
					
				// A new day reloads both the readings and the tasks for that day, then recomputes
				// the memo.
				case DATE_CHANGED:
					onDate = (Date) msg.obj;
					NetClient.queryUserCollect(PreparingFragment.this, onDate);

					userTaskViewHolder.queryData(onDate);
					
					Log.d(TAG, "DATE_CHANGED: " + String.valueOf(onDate));
					
					// A result below zero leaves the memo as it was, so text from an earlier day
					// can remain.
					int d = AppUtils.periodDayRemain(onDate);
					if(d > -1){
						holder.tv_memo.setText(String.format(getString(R.string.memo_period_day), d));
					}
					
					// Runs after the period memo, so when true it overwrites it; it takes no date,
					// so onDate does not affect it.
					if(AppUtils.isAptToPregnant()){
						holder.tv_memo.setText(getString(R.string.memo_to_pregnant_today));
					}
					
					break;
					
				case UPDATE_USER_INFO_SUCCESS:
					// relaunch the app from its launcher activity
					Intent i = getActivity().getPackageManager()
		                    .getLaunchIntentForPackage(getActivity().getPackageName());
					// The clear-task flag makes the relaunch replace the activities in the current
					// task.
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				    startActivity(i);
					break;
					
				case FINISH_USER_TASK_SUCCESS:
					// Reloads tasks for the day already selected rather than for today.
					userTaskViewHolder.loadUserTasks(onDate);
					break;

				default:
					break;
				}
				return true;
			}
		});
		
		// Built after the handler because it receives it; created earlier, it would hold null.
		userTaskViewHolder = new UserTaskViewHolder(this, handler);
		userTaskViewHolder.from(view);
		
		// a view made again refills the list instead of adding five more pages
		views.clear();
		// Pages at index 3 and 4 repeat those at 0 and 1, and onInitData opens the pager on index
		// 1.
		AskView v = new AskView(getActivity());
		v.setTitle("知识库");
		v.setDesc("知识库查阅");
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), KnowledgeActivity.class));
			}
		});
		views.add(v);
		
		v = new AskView(getActivity());
		v.setTitle("问达人");
		v.setDesc("育儿达人帮你忙\n进入论坛板块");
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Casts the host activity to a click listener and hands it the note tab button, as
				// if that tab were tapped; a host that is not a listener throws
				// ClassCastException.
				View.OnClickListener listener = (View.OnClickListener) getActivity();
				listener.onClick(getActivity().findViewById(R.id.tab_btn_note));
			}
		});
		views.add(v);
		
		v = new AskView(getActivity());
		v.setTitle("问医生");
		v.setDesc("专业医生来解答\n进入私人问答页面");
		// This page opens nothing itself and uses the shared not-yet-available click handler.
		v.setOnClickListener(AppUtils.developingNoticeClick);
		views.add(v);
		
		v = new AskView(getActivity());
		v.setTitle("知识库");
		v.setDesc("知识库查阅");
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), KnowledgeActivity.class);
				startActivity(intent);
			}
		});
		views.add(v);
		
		v = new AskView(getActivity());
		v.setTitle("问达人");
		v.setDesc("育儿达人帮你忙\n进入论坛板块");
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				View.OnClickListener listener = (View.OnClickListener) getActivity();
				listener.onClick(getActivity().findViewById(R.id.tab_btn_note));
			}
		});
		views.add(v);
		
		return view;
	}

	@Override
	public void onInitListener(View view) {}

	@Override
	public void onInitData(View view) {
		// Applies the same memo rules as DATE_CHANGED, but for today.
		int d = AppUtils.periodDayRemain(new Date());
		if(d > -1){
			holder.tv_memo.setText(String.format(getString(R.string.memo_period_day), d));
		}
		
		if(AppUtils.isAptToPregnant()){
			holder.tv_memo.setText(getString(R.string.memo_to_pregnant_today));
		}
		
		headerHolder.getTv_title().setText(getString(R.string.header_title_preparing));
		headerHolder.getLl_btn_back().setVisibility(View.GONE);
		headerHolder.getTv_func().setText(getString(R.string.header_func_text_pregnant));
		headerHolder.getTv_func().setVisibility(View.VISIBLE);
		
		// Each page view is its own key, so isViewFromObject compares identity and destroyItem
		// looks the view up by position in the list.
		vp_adapter = new PagerAdapter() {
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}
			
			@Override
			public int getCount() {
				return views.size();
			}
			
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		
		vp_view_pager.setAdapter(vp_adapter);
		vp_view_pager.setCurrentItem(1);
		
		// The listener's page index is what the arrow buttons step from.
		circlePageChangeListener = new CirclePageChangeListener<List<AskView>>(vp_view_pager, views);
		vp_view_pager.setOnPageChangeListener(circlePageChangeListener);
		
		userTaskViewHolder.queryData(null);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_btn_setting:
			startActivity(new Intent(getActivity(), CalendarActivity.class));
			break;

		case R.id.iv_arrow_right:
			// Moves one page right of the listener's current index, for example from 1 to 2.
			vp_view_pager.setCurrentItem(circlePageChangeListener.getPageIndex() + 1);
			break;
			
		case R.id.iv_arrow_left:
			vp_view_pager.setCurrentItem(circlePageChangeListener.getPageIndex() - 1);
			break;
			
		case R.id.tv_func:
			// Built once on the first tap and reused, so it keeps its state between openings.
			if(dateSelectView == null){
				dateSelectView = new DateSelectView(getString(R.string.text_ex_babybirthday), 
						getActivity(), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Date d = (Date) v.getTag();
						// accept only today or a later day, compared as local dates
						if(AppUtils.sdf_default.format(d).compareTo(AppUtils.sdf_default.format(new Date())) >= 0){
							// Stores the birthday and status 2 locally before sending the update;
							// only an accepted date closes the picker, and a rejected one leaves
							// it open with a toast.
							appContext.getAppUser().setExBabyBirthDay(d);
							appContext.setUserStatus(2);
							NetClient.updateUserStatus((ActivityContext) PreparingFragment.this.getActivity(),
									handler, TAG);
							dateSelectView.dismiss();
						}else{
							Toast.makeText(getActivity(), "您的日期选择有误！", Toast.LENGTH_LONG).show();
						}
					}
				}, false);
			}
			dateSelectView.showAtLocation((View) getActivity().findViewById(R.id.rl_activity_wraper),
					Gravity.CENTER, 0, 0);
			break;
			
		case R.id.iv_btn_device:
			Intent i = new Intent(getActivity(), DeviceActivity.class);
			if(onDate != null){
				// Sends the selected day as epoch milliseconds in string form under the key
				// "DATA".
				i.putExtra("DATA", String.valueOf(onDate.getTime()));
			}
			startActivity(i);
			break;

		default:
			break;
		}
		// Runs after the local cases for every id, including ones matched above.
		super.onClick(view);
	}
	
	@Override
	public void onResume() {
		Log.d(TAG, "onResume [query]");
		// Each resume re-queries readings for the selected day rather than for today.
		NetClient.queryUserCollect(this, onDate);
		super.onResume();
	}

	/**
	 * Finds the memo, settings and arrow views and routes their clicks to the fragment's onClick;
	 * the scroll view is found but gets no listener.
	 */
	class Holder{
		TextView tv_btn_setting, tv_memo;
		ScrollView sv_wraper;
		ImageView iv_arrow_left, iv_arrow_right;
		void from(View view, View.OnClickListener listener){
			sv_wraper = (ScrollView) view.findViewById(R.id.sv_wraper);
			tv_btn_setting = (TextView) view.findViewById(R.id.tv_btn_setting);
			tv_memo = (TextView) view.findViewById(R.id.tv_memo);
			tv_btn_setting.setOnClickListener(listener);
			
			iv_arrow_right = (ImageView) view.findViewById(R.id.iv_arrow_right);
			iv_arrow_left = (ImageView) view.findViewById(R.id.iv_arrow_left);
			iv_arrow_right.setOnClickListener(listener);
			iv_arrow_left.setOnClickListener(listener);
		}
	}
	
}
