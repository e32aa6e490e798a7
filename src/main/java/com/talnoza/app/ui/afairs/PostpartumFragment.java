/*
 * Hosts three tabs in fl_container_postpartum. Header tabs carry their integer index as a tag; a
 * tap shows that tab's fragment, marks it active and stores it in currentTab. fragmentHost maps
 * each tab index to a Stack whose top fragment is what gets shown; each stack is created with its
 * fragment on first request. onInitData must create the map before the first fragmentInstance
 * call.
 */
package com.talnoza.app.ui.afairs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnoza.app.R;
import com.talnoza.app.ui.afairs.postpartum.BabyNowFragment;
import com.talnoza.app.ui.afairs.postpartum.PostpartumServiceFragment;
import com.talnoza.app.ui.device.DeviceActivity;
import com.talnoza.app.ui.holder.HeaderPostpartumHolder;
import com.talnoza.app.ui.main.BaseFragment;

import java.util.HashMap;
import java.util.Stack;

public class PostpartumFragment extends BaseFragment
{
	private HeaderPostpartumHolder headerPostpartumHolder = new HeaderPostpartumHolder();

	@Override
	public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_postpartum, null, false);
		// The container id from this layout is assigned before any tab fragment is shown.
		fragmentsReplaceId = R.id.fl_container_postpartum;
		headerPostpartumHolder.from(this, view, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				int index = (Integer) v.getTag();
				showFragment(fragmentInstance(index));
				headerPostpartumHolder.setTabActive(index);
				currentTab = index;
			}
		});
		return view;
	}

	/**
	 * A known index returns the top of its stack, so the same instance is reused. A new index 0, 1
	 * or 2 gets a fresh BabyNowFragment, LectureIndexFragment or PostpartumServiceFragment pushed
	 * onto a new stack; any other index pushes and returns null.
	 */
	public Fragment fragmentInstance(Integer tabIndex)
	{
		Fragment fragment = null;
		if (fragmentHost.containsKey(tabIndex))
		{
			Stack<Fragment> stack = fragmentHost.get(tabIndex);
			fragment = stack.peek();
		}
		else
		{
			Stack<Fragment> stack = new Stack<Fragment>();
			fragmentHost.put(tabIndex, stack);
			switch (tabIndex)
			{
			case 0:
				fragment = new BabyNowFragment();
				break;
			case 1:
				fragment = new LectureIndexFragment();
				break;
			case 2:
				fragment = new PostpartumServiceFragment();
				break;
			}
			stack.push(fragment);
		}
		return fragment;

	}

	@Override
	public void onInitData(View view)
	{
		// The map is rebuilt on each onInitData, so tab fragments are recreated, starting with the
		// one for currentTab.
		fragmentHost = new HashMap<Integer, Stack<Fragment>>(3);
		showFragment(fragmentInstance(currentTab));
	}

	@Override
	public void onInitListener(View view)
	{

	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.iv_btn_device:
			startActivity(new Intent(getActivity(), DeviceActivity.class));
			break;
		}
		super.onClick(view);
	}
}
