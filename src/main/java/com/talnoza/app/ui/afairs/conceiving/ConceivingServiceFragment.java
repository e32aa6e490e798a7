/*
 * Third tab of ConceivingFragment (index 2), which only inflates its layout and wires no listeners
 * or data.
 */
package com.talnoza.app.ui.afairs.conceiving;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnoza.app.R;
import com.talnoza.app.ui.main.BaseFragment;

public class ConceivingServiceFragment extends BaseFragment {

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout_ attributes on the XML root are not applied.
		View view = inflater.inflate(R.layout.fragment_conceiving_service, null);
		return view;
	}

	@Override
	public void onInitListener(View view) {
		
	}

	@Override
	public void onInitData(View view) {

	}

}
