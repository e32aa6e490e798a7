/*
 * Compares a server-supplied UpdateInfo with the installed package's versionCode and, when the
 * server's is higher, shows a dialog whose confirm button opens the download URL through
 * ACTION_VIEW. Missing info, version code or URL, or a failed package lookup, ends the check
 * without any message.
 */
package com.talnoza.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 版本检查: 服务端版本号大于已安装版本时提示下载更新
 */
public class UpdateManager {

	private Context context;
	private UpdateInfo info;

	public UpdateManager(Context context, UpdateInfo info) {
		this.context = context;
		this.info = info;
	}

	public void checkUpdateInfo() {
		if (info == null || info.versionCode == null || TextUtils.isEmpty(info.url)) {
			return;
		}
		int current;
		try {
			current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return;
		}
		// Strictly greater: server 2 against installed 1 shows the dialog, while an equal code
		// shows nothing.
		if (info.versionCode > current) {
			new AlertDialog.Builder(context)
					.setTitle("发现新版本" + (info.versionName == null ? "" : " " + info.versionName))
					.setMessage(TextUtils.isEmpty(info.description) ? "是否下载更新？" : info.description)
					.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)));
						}
					})
					.setNegativeButton("以后再说", null)
					.show();
		}
	}

	/** 服务端返回的最新版本: {"versionCode":2,"versionName":"1.1","url":"http://...apk","description":"..."} */
	public static class UpdateInfo {
		private Integer versionCode;
		private String versionName;
		private String url;
		private String description;
	}
}
