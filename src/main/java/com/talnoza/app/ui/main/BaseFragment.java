/*
 * Base for the app's fragments: onCreateView runs a fixed sequence in which the subclass inflates
 * its layout, shared header holders are bound to that view, and the subclass then wires listeners
 * and loads data. Loading, back navigation and the handler are delegated to or exposed for the
 * host activity, which must implement ActivityContext and Trackable for the casts to succeed.
 * showFragment switches child fragments inside a container, using a per-tab stack map that
 * subclasses fill.
 */
package com.talnoza.app.ui.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.talnoza.app.R;
import com.talnoza.app.ui.holder.HeaderHolder;
import com.talnoza.app.ui.holder.HeaderHolder2;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.util.HandlerWhat;
import com.talnoza.app.util.Trackable;
import com.talnoza.app.view.LoadingDialog;

import java.util.Map;
import java.util.Stack;

public abstract class BaseFragment extends Fragment implements ActivityContext, HandlerWhat, View.OnClickListener, Trackable {
protected String TAG = getClass().getSimpleName();
/**
 * Pixel size of one dp for the current activity. It is set at the start of onCreateView, so
 * onInitView and the later hooks can use it.
 */
protected int dp1;
protected HeaderHolder headerHolder;
protected HeaderHolder2 headerHolder2;
protected Integer fragmentsReplaceId = null;
protected Integer pageSize = PAGE_SIZE_DEFAULT;

protected ImageLoader imageLoader = AppContext.getInstance()
		.getImageLoader();
protected AppContext appContext = AppContext.getInstance();
protected ProgressDialog progressDialog = null;
protected AlertDialog confirmDialog = null;
protected LoadingDialog loadingDialog = null;
protected Integer currentTab = 0;

// 维护所有分页所containFragment
protected Map<Integer, Stack<Fragment>> fragmentHost = null;

/**
 * Never assigned here; subclasses set it, otherwise getHandler returns null.
 */
protected DefaultHandler handler;

@Override
public void showLoading( ) {
	((ActivityContext) getActivity()).showLoading();
}

@Override
public void dismissLoading() {
	// Skips the call when the fragment is detached; showLoading has no such check and needs an
	// attached activity.
	if (getActivity() != null) {
		((ActivityContext) getActivity()).dismissLoading();
	}
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
	dp1 = AppUtils.dip2px(getActivity(), 1);

	// The subclass inflates first. A subclass that assigns its own header holders inside
	// onInitView keeps them, because the checks below only fill null fields.
	View view = onInitView(inflater, container, savedInstanceState);

	// 通用头部赋值。如果子类已赋值则不再替换
	if (headerHolder == null) {
		headerHolder = new HeaderHolder();
		headerHolder.from(view, this);
	}

	if (headerHolder2 == null) {
		headerHolder2 = new HeaderHolder2();
		headerHolder2.from(view, this);
	}

	onInitListener(view);
	onInitData(view);

	return view;
}

/**
 * 设置相关点击事件或其他会话跟踪次数及showAction动画
 */
public abstract void onInitListener(View view);

/**
 * 从内存缓存及网络获取数据并赋值
 */
public abstract void onInitData(View view);

/**
 * 加载layout布局资源
 */
public abstract View onInitView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState);

@Override
public void back() {
	Trackable activity = (Trackable) getActivity();
	activity.back();
}

@Override
public void onClick(View v) {
	// Only the shared back button is handled; subclasses override this to add their own ids.
	switch (v.getId()) {
	case R.id.ll_btn_back:
		back();
		break;

	default:
		break;
	}
}

public static final int PAGE_SIZE_DEFAULT = 10;

public ProgressDialog getProgressDialog() {
	return progressDialog;
}

/**
 * prerequisition: 'fragmentsReplaceId' should not be null!
 */
public void showFragment(Fragment fragment) {
	if (fragmentsReplaceId == null) {
		Log.d(TAG, "[showFragment] prerequisition: 'fragmentsReplaceId' should not be null!");
	} else {
	    FragmentTransaction ft = this.getFragmentManager().beginTransaction();  
	    // First time set, replace id only
	    if (currentTab == null) {
	    	ft.add(fragmentsReplaceId, fragment);
	    } 
	    // Switch fragment by currentTab
	    else {
		    Stack<Fragment> stack = null;
			// Needs fragmentHost set and a non-empty stack for currentTab; a missing entry or an
			// empty stack throws. The shown fragment is not pushed here, so callers keep the stack
			// current.
			stack = fragmentHost.get(currentTab);
			Fragment lastFragment = stack.peek();
			// Fragment instance removal from UI
			ft.hide(lastFragment);
			// Hiding and showing alone do not stop or resume a fragment, so these lifecycle
			// callbacks are called directly.
			lastFragment.onStop();
			// Fragment instance initiated and added to UI
			if (! fragment.isAdded()) {
				ft.add(fragmentsReplaceId, fragment);
			} else {
				fragment.onResume();
			}
	    }
	    ft.show(fragment);
	    ft.commit();
	}
	
}

@Override
public Handler getHandler() {
	return handler;
}
}
