/*
 * One day card in FetusNowFragment's pager. It shows the expected birth date with its
 * constellation and zodiac, the days remaining from onDate, and the image of that day's pregnancy
 * event. The parent sets onDate before the view exists and later updates the card with
 * DATE_CHANGED messages. Tapping the card opens PregnantEventActivity with the stored event as
 * JSON.
 */
package com.talnoza.app.ui.afairs.conceiving;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnoza.app.R;
import com.talnoza.app.bean.Image;
import com.talnoza.app.bean.PregnantEvent;
import com.talnoza.app.ui.afairs.PregnantEventActivity;
import com.talnoza.app.ui.main.BaseFragment;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.view.CircleImageView;

import java.util.Calendar;
import java.util.Date;

public class FetusVPFragment extends BaseFragment {
	
	private CircleImageView civ_image;
	private TextView tv_birthday;
	private TextView tv_constellation;
	private TextView tv_fetus_day_count;
	private PregnantEvent data;
	private Date onDate = null;
	
	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vp_fetus, null);
		
		civ_image = (CircleImageView) view.findViewById(R.id.img_status);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), PregnantEventActivity.class);
				// The activity gets the last event received through DATE_CHANGED, or null if none
				// has arrived yet.
				i.putExtra("DATA", AppUtils.toJson(data));
				startActivity(i);
			}
		});
		tv_birthday = (TextView) view.findViewById(R.id.tv_birthday);
		tv_constellation = (TextView) view.findViewById(R.id.tv_constellation);
		// The birthday and sign texts are filled only when the user has an expected birth day.
		if(appContext.getAppUser().getExBabyBirthDay() != null){
			Date d =  appContext.getAppUser().getExBabyBirthDay();
			tv_birthday.setText(AppUtils.sdf_time_nyr.format(d));
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			// The zodiac is worked out from the birthday's calendar year alone.
			tv_constellation.setText(AppUtils.getConstellation(d) + " " + AppUtils.getZodiac(c.get(Calendar.YEAR)));
		}
		tv_fetus_day_count = (TextView) view.findViewById(R.id.tv_fetus_day_count);
		// A date set through setOnDate before the view exists shows the count at once. Otherwise
		// the count waits for a Date message.
		if(onDate != null){
			tv_fetus_day_count.setText(AppUtils.birthdayRemain(onDate) + " 天");
		}
		
		handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler() {
			
			@Override
			public boolean handle(Message msg) {
				switch(msg.what){
				case DATE_CHANGED:
					// The one message code carries two kinds of payload, told apart with
					// instanceof. A Date refreshes the count, and a PregnantEvent is stored and
					// its first image loaded.
					if(msg.obj instanceof Date){
						tv_fetus_day_count.setText(AppUtils.birthdayRemain(
								(Date) msg.obj) + " 天");
					}else if(msg.obj instanceof PregnantEvent){
						data = (PregnantEvent) msg.obj;
						if(data.getImageList() != null && data.getImageList().size() > 0){
							Image img = data.getImageList().get(0);
							AppUtils.loadImage(imageLoader, civ_image, img.getPath());
						}
					}
					break;
				}
				return true;
			}
		});
		
		return view;
	}

	@Override
	public void onInitListener(View view) {
		
	}

	@Override
	public void onInitData(View view) {
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Only stores the date, which onInitView reads. It does not refresh a count that is already on
	 * screen.
	 */
	public void setOnDate(Date onDate) {
		this.onDate = onDate;
	}
	
	

}
