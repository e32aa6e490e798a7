/*
 * Hosts four bottom tabs, each backed by a Stack of Fragments in fragmentHost keyed by tab id, and
 * shows the top of the selected tab's stack. The stage and center tabs depend on app state, so
 * onResume rebuilds them when the Fragment class they hold no longer matches what tabFragment
 * would pick. currentTab tracks the tab on screen and is cleared whenever its host is dropped.
 */
package com.talnoza.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.talnoza.app.R;
import com.talnoza.app.ui.afairs.NursingFragment;
import com.talnoza.app.ui.afairs.PostpartumFragment;
import com.talnoza.app.ui.afairs.conceiving.ConceivingFragment;
import com.talnoza.app.ui.afairs.preparing.PreparingFragment;
import com.talnoza.app.ui.center.CenterFragment;
import com.talnoza.app.ui.center.CenterLoginFragment;
import com.talnoza.app.ui.main.MainFragment;
import com.talnoza.app.ui.note.NoteModuleFragment;

import java.util.HashMap;
import java.util.Stack;

/**
 * 启动页: 底部四个标签(首页、用户状态对应的阶段页、论坛、我的)切换顶层Fragment
 */
public class MainActivity extends BaseActivity {

	private static final int[] TABS = {R.id.tab_btn_main, R.id.tab_btn_afairs, R.id.tab_btn_note, R.id.tab_btn_center};

	@Override
	public View onInitView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		for (int id : TABS) {
			findViewById(id).setOnClickListener(this);
		}
		fragmentHost = new HashMap<Integer, Stack<Fragment>>();
		return null;
	}

	@Override
	public void onInitListener(View view) {

	}

	@Override
	public void onInitData(View view) {
		currentTab = null;
		// currentTab is cleared first so that showTab treats startup as a fresh selection.
		showTab(R.id.tab_btn_main);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 登录状态或用户状态改变后, "我的"页和阶段页换成对应的Fragment
		refreshTab(R.id.tab_btn_center);
		refreshTab(R.id.tab_btn_afairs);
	}

	/** 标签已有的页不再是tabFragment所选的类时换掉 */
	private void refreshTab(int tab) {
		Stack<Fragment> host = fragmentHost.get(tab);
		// Compares classes only. For example, after login the center tab still holds
		// CenterLoginFragment while tabFragment returns CenterFragment, so the old page is removed
		// and, if it is visible, shown again with the new one.
		if (host != null && host.peek().getClass() != tabFragment(tab).getClass()) {
			getSupportFragmentManager().beginTransaction().remove(host.peek()).commit();
			fragmentHost.remove(tab);
			if (currentTab == tab) {
				currentTab = null;
				showTab(tab);
			}
		}
	}

	/** 按用户状态选择阶段页 */
	private Fragment stageFragment() {
		Integer status = appContext.getUserStatus();
		// A null status falls back to the nursing page, as does any value other than 1, 2 or 3.
		if (status == null) {
			return new NursingFragment();
		}
		switch (status) {
			case 1:
				return new PreparingFragment();
			case 2:
				return new ConceivingFragment();
			case 3:
				return new PostpartumFragment();
			default:
				return new NursingFragment();
		}
	}

	private Fragment tabFragment(int tab) {
		switch (tab) {
			case R.id.tab_btn_afairs:
				return stageFragment();
			case R.id.tab_btn_note:
				return new NoteModuleFragment();
			case R.id.tab_btn_center:
				return appContext.isLogin() ? new CenterFragment() : new CenterLoginFragment();
			default:
				return new MainFragment();
		}
	}

	private void showTab(int tab) {
		Stack<Fragment> host = fragmentHost.get(tab);
		if (host == null) {
			host = new Stack<Fragment>();
			host.push(tabFragment(tab));
		}
		Fragment fragment = host.peek();
		// A current tab whose host has been removed is treated as if no tab were shown.
		if (currentTab != null && fragmentHost.get(currentTab) == null) {
			currentTab = null;
		}
		showFragment(fragment);
		fragmentHost.put(tab, host);
		currentTab = tab;
		for (int id : TABS) {
			findViewById(id).setSelected(id == tab);
		}
	}

	@Override
	public void onClick(View v) {
		for (int id : TABS) {
			if (v.getId() == id) {
				// Clicking the tab already shown does nothing, and tab clicks never reach
				// super.onClick.
				if (currentTab == null || currentTab != id) {
					showTab(id);
				}
				return;
			}
		}
		super.onClick(v);
	}
}
