/*
 * Shows a grid of doctors loaded from the network and opens a full-screen popup with a doctor's
 * photo and introduction when a cell is tapped. onInitView sets up the grid, the message handler
 * and the adapter, and onInitData sets the title and starts NetClient.queryDoctors. When a
 * QUERY_DOCTOR_SUCCESS message arrives, its list is appended to dataList and the adapter is
 * notified. Each cell carries its Doctor as a view tag, and one shared click listener reads that
 * tag back to fill a single reused DoctorDisplayPop.
 */
package com.talnoza.app.ui.doctor;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.talnoza.app.R;
import com.talnoza.app.bean.Doctor;
import com.talnoza.app.net.NetClient;
import com.talnoza.app.ui.BaseActivity;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class DoctorsActivity extends BaseActivity {
	
	private GridView gv_doctors;
	
	/**
	 * Results are only appended; nothing in this class clears the list, so each success message
	 * adds its doctors after those already shown.
	 */
	private List<Doctor> dataList = new ArrayList<Doctor>();
	private BaseAdapter adapter = null;
	/**
	 * Created on the first click and then reused for every later one.
	 */
	private DoctorDisplayPop doctorDisplayPop;
	
	@Override
	public View onInitView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_doctors);
		gv_doctors = (GridView) findViewById(R.id.gv_doctors);
		gv_doctors.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		handler = new DefaultHandler(this, new DefaultHandler.DefaultMessageHandler(){
			@SuppressWarnings("unchecked")
			@Override
			public boolean handle(Message msg) {
				switch (msg.what) {
				case QUERY_DOCTOR_SUCCESS:
					List<Doctor> list = (List<Doctor>) msg.obj;
					// A null or empty result leaves the grid as it is and skips the adapter
					// notification.
					if(list != null && list.size() > 0){
						dataList.addAll(list);
						adapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		
		adapter = new BaseAdapter(){
			@Override
			public int getCount() {
				return dataList.size();
			}
			@Override
			public Object getItem(int position) {
				// Always null; a cell's Doctor travels on its view tag, not through the adapter.
				return null;
			}
			@Override
			public long getItemId(int position) {
				return 0;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder = null;
				if(convertView != null){
					holder = (Holder)convertView.getTag();
				}
				
				// A recycled view is reused only if it carries a Holder tag. The click listener is
				// attached once, when the cell is inflated, and stays valid because setValue
				// refreshes the doctor tag it reads.
				if (convertView == null || holder == null) {
					convertView = LayoutInflater.from(DoctorsActivity.this).inflate(R.layout.gi_doctor, null);
					holder = new Holder();
					holder.from(convertView);
					convertView.setTag(holder);
					
					convertView.setOnClickListener(doctorClick);
				}
				
				holder.setValue(dataList.get(position));
					
				return convertView;
			}
			
			class Holder{
				View view;
				CircleImageView civ_image;
				TextView tv_doctor_name;
				TextView tv_hospital;
				
				void from(View view){
					this.view = view;
					civ_image = (CircleImageView) view.findViewById(R.id.civ_image);
					tv_doctor_name = (TextView) view.findViewById(R.id.tv_doctor_name);
					tv_hospital = (TextView) view.findViewById(R.id.tv_hospital);
				}
				
				void setValue(Doctor doctor){
					// Rewritten on every bind, so a recycled cell's click opens the doctor it
					// shows now, not the one it was built for.
					view.setTag(R.id.tag_extra, doctor);
					
					if(doctor.getImage() != null && doctor.getImage().getPath() != null){
						AppUtils.loadImage(imageLoader,civ_image,doctor.getImage().getPath());
					} else{
						// Setting the default image here also clears a photo left on a recycled
						// cell.
						civ_image.setImageResource(R.drawable.img_user_default);
					}
					
					tv_doctor_name.setText(doctor.getName());
					
					// A null title counts as empty, and an empty title hides the line with GONE so
					// it takes no space.
					String title = "";
					if(doctor.getTitle() != null){
						title = doctor.getTitle();
					}
					if(!TextUtils.isEmpty(title)){
						tv_hospital.setText(title);
						tv_hospital.setVisibility(View.VISIBLE);
					} else{
						tv_hospital.setVisibility(View.GONE);
					}
					
				}
				
			}
			
			
		};
		
		gv_doctors.setAdapter(adapter);
		
		return null;
	}

	@Override
	public void onInitListener(View view) {
		
	}

	@Override
	public void onInitData(View view) {
		headerHolder.getTv_title().setText(getString(R.string.header_title_doctors));
		
		NetClient.queryDoctors(this);
	}
	
	private View.OnClickListener doctorClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Doctor doctor = (Doctor) v.getTag(R.id.tag_extra);
			
			if(doctorDisplayPop == null){
				doctorDisplayPop = new DoctorDisplayPop(DoctorsActivity.this);
			}
			
			// Stays null when the doctor has no image path; the popup's string overload then shows
			// the default picture.
			String img = null;
			if(doctor.getImage() != null && doctor.getImage().getPath() != null){
				 img = doctor.getImage().getPath();
			}
			doctorDisplayPop.show(findViewById(R.id.ll_activity_wraper)
					,img
					,doctor.getIntroduce());
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
	}

}
