/*
 * Base for the app's activities. It holds shared AppContext services, a lazily built loading
 * dialog, the header holder and a per-tab map of fragment stacks that showFragment reads. Each
 * subclass creates its own DefaultHandler, which getHandler exposes to network callbacks. The back
 * button id routes to back(), which finishes the activity.
 */
package com.talnoza.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.talnoza.app.R;
import com.talnoza.app.ui.holder.HeaderHolder;
import com.talnoza.app.util.ActivityContext;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.AppUtils;
import com.talnoza.app.util.DefaultHandler;
import com.talnoza.app.util.HandlerWhat;
import com.talnoza.app.util.Trackable;
import com.talnoza.app.util.ViewLoading;
import com.talnoza.app.view.LoadingDialog;

import java.util.Map;
import java.util.Stack;

/**
 * Activity counterpart of ui/main/BaseFragment: onCreate calls onInitView, binds the common header
 * of the content view, then calls onInitListener and onInitData, in that order.
 */
public abstract class BaseActivity extends FragmentActivity implements ActivityContext, ViewLoading, HandlerWhat,
		View.OnClickListener, Trackable {
	protected String TAG = getClass().getSimpleName();
	/**
	 * Pixels in one dip, set before onInitView so subclasses can use it while building views.
	 */
	protected int dp1;
	protected HeaderHolder headerHolder;
	/**
	 * Container that showFragment adds fragments into; when it is null, showFragment only logs and
	 * returns.
	 */
	protected Integer fragmentsReplaceId = R.id.fl_container;
	protected Integer pageSize = 10;

	protected ImageLoader imageLoader = AppContext.getInstance().getImageLoader();
	protected AppContext appContext = AppContext.getInstance();
	protected ProgressDialog progressDialog = null;
	protected AlertDialog confirmDialog = null;
	protected LoadingDialog loadingDialog = null;
	/**
	 * Key into fragmentHost for the tab now showing. When it is null, showFragment only adds and
	 * shows, with nothing hidden.
	 */
	protected Integer currentTab = 0;

	// 维护所有分页所containFragment
	protected Map<Integer, Stack<Fragment>> fragmentHost = null;

	/**
	 * Stays null until a subclass assigns it, and getHandler returns it as is.
	 */
	protected DefaultHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dp1 = AppUtils.dip2px(this, 1);
		View view = onInitView(savedInstanceState);
		// A holder set by a subclass inside onInitView is kept; otherwise a default one is bound
		// with this activity as its click listener.
		if (headerHolder == null) {
			headerHolder = new HeaderHolder();
			headerHolder.from(this, this);
		}
		onInitListener(view);
		onInitData(view);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	@Override
	public void showLoading() {
		// The dialog is created once and reused by each later call.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.show(this);
	}

	@Override
	public void dismissLoading() {
		// Does nothing if showLoading was never called.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void back() {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Subclasses that override onClick pass the view on to super so the back button still
		// works.
		if (v.getId() == R.id.ll_btn_back) {
			back();
		}
	}

	/**
	 * Same as BaseFragment.showFragment: hides the top fragment of the current tab's stack and shows
	 * the given one in fragmentsReplaceId.
	 */
	public void showFragment(Fragment fragment) {
		if (fragmentsReplaceId == null) {
			Log.d(TAG, "[showFragment] prerequisition: 'fragmentsReplaceId' should not be null!");
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (currentTab == null) {
			ft.add(fragmentsReplaceId, fragment);
		} else {
			// Needs a non-empty stack for currentTab. The old top is hidden and its onStop is
			// called by hand unless it is the fragment being shown.
			Fragment lastFragment = fragmentHost.get(currentTab).peek();
			if (lastFragment != fragment) {
				ft.hide(lastFragment);
				lastFragment.onStop();
			}
			// A fragment that is already added only gets a manual onResume; a new one is added to
			// the container.
			if (!fragment.isAdded()) {
				ft.add(fragmentsReplaceId, fragment);
			} else {
				fragment.onResume();
			}
		}
		ft.show(fragment);
		ft.commit();
	}
}
