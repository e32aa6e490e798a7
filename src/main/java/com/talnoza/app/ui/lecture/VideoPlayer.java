/*
 * Joins a webcast for one lecture as the current app user and shows its video in a GSVideoView,
 * and its chat in a GSChatView when one is given. The constructor builds the join parameters and
 * starts the join at once, passing the anonymous playListener. That listener reports join and
 * error results by posting toast messages to the supplied Handler. Callers call stop() to leave
 * the session and release the Player, and the video-end callback also leaves on its own.
 */
package com.talnoza.app.ui.lecture;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.UserInfo;
import com.gensee.player.OnPlayListener;
import com.gensee.player.Player;
import com.gensee.view.GSChatView;
import com.gensee.view.GSVideoView;
import com.talnoza.app.bean.Lecture;
import com.talnoza.app.bean.User;
import com.talnoza.app.util.AppContext;
import com.talnoza.app.util.DefaultHandler;

public class VideoPlayer {
	
private Handler handler;
private GSVideoView video_view;
private Player mPlayer;

/**
 * Passes a null chat view, so the Player is never given a GSChatView.
 */
public VideoPlayer(GSVideoView video_view, Lecture lecture, Handler handler) {
	this(video_view, null, lecture, handler);
}

public VideoPlayer(GSVideoView video_view, GSChatView chat_view, Lecture lecture, Handler handler) {
	// The listener's onJoin and onErr post their toasts through this handler. Field initializers
	// such as playListener run before this constructor body, so the listener passed to join below
	// is already set.
	this.handler = handler;
	InitParam initParam = new InitParam();
	initParam.setDomain("webcast.example");
	initParam.setNumber(lecture.getWebCastId());
	// The app user is dereferenced directly, so a user must exist before construction.
	// TextUtils.isEmpty below treats both a null nick and an empty nick as missing.
	User user = AppContext.getInstance().getAppUser();
	// use nick if present, otherwise username
	initParam.setNickName(TextUtils.isEmpty(user.getNick()) ? user.getUsername() : user.getNick());
	initParam.setJoinPwd(lecture.getWatchPwd());
	initParam.setServiceType(ServiceType.ST_CASTLINE);
	
	this.video_view = video_view;
	//定义直播功能播放类
	mPlayer = new Player();
	//加入直播并设置动作监听
	mPlayer.join(AppContext.getInstance(), initParam, playListener);
	//GSVideoView设置到Player，用于显示视频数据
	mPlayer.setGSVideoView(this.video_view);
	//默认打开视频
	mPlayer.videoSet(false);
	//默认打开音频
	mPlayer.audioSet(false);
	//如果不为空，则GSChatView设置到Player，用于显示聊天数据
	if (chat_view != null) {
		mPlayer.setGSChatView(chat_view);
	}
}

/**
 * The status values are offsets from JOIN_OK, giving 6 through 12. JOIN_TOO_EARLY, for example, is
 * 6 + 5 = 11, the same number onJoin tests as a literal.
 */
private int JOIN_OK = 6;

int JOIN_CONNECTING = JOIN_OK + 1;

int JOIN_CONNECT_FAILED = JOIN_OK + 2;

int JOIN_CONNECT_TIMEOUT = JOIN_OK + 3;

int JOIN_RTMP_FAILED = JOIN_OK + 4;

int JOIN_TOO_EARLY = JOIN_OK + 5;

int JOIN_LICENSE = JOIN_OK + 6;

/**
 * 直播功能播放动作回调
 */
private OnPlayListener playListener = new OnPlayListener() {
	/**
	 * 直播连接返回动作
	 * 
	 * @param result 返回码
	 *            11:直播未开始
	 */
	@Override
	public void onJoin(int result) {
		// Only result 11 produces a toast, and every other join result is ignored.
		switch (result) {
		case 11:
			String msg = "直播还未开始" ;
			Message tmsg = handler.obtainMessage(DefaultHandler.DEFAULT_TOAST_MESSAGE);
			tmsg.obj = msg;
			tmsg.sendToTarget();
			break;
		default:
			break;
		}
	}

	/**
	 * 直播退出回调
	 * 
	 * @param reason
	 *            退出原因
	 */
	@Override
	public void onLeave(int reason) {
	}

	/**
	 * 直播错误回调
	 * 
	 * @param errCode
	 *            错误码
	 */
	@Override
	public void onErr(int errCode) {
		// Each listed error code is mapped to a user-facing text, and a code that is not listed
		// leaves msg as null.
		String msg = null;
		switch (errCode) {
		case -100: 
			msg = "域名domain不正确";
			break;
		case -103: 
			msg = "直播站点不可用，请联系客服或相关人员";
			break;
		case -104: 
			msg = "网络不可用，请检查网络连接正常后再试";
			break;
		case -101: 
			msg = "直播请求超时，稍后重试";
			break;
		case -107: 
			msg = "initparam参数不全";
			break;
		case -106: 
			msg = "service  错误，请确认是webcast还是training";
			break;
		case -108: 
			msg = "第三方认证失败";
			break;
			
		case 0: 
			msg = "直播编号不存在";
			break;
		case 4: 
			msg = "直播口令错误";
			break;
		case 5: 
			msg = "直播站点登录帐号或登录密码错误";
			break;
		}
		// This is sent for every error, so the handler receives a toast request on each onErr
		// call.
		Message tmsg = handler.obtainMessage(DefaultHandler.DEFAULT_TOAST_MESSAGE);
		tmsg.obj = msg;
		tmsg.sendToTarget();
	}

	/**
	 * 用户进入回调
	 * 
	 * @param info
	 *            进入的用户信息
	 */
	@Override
	public void onUserJoin(UserInfo info) {
	}

	/**
	 * 用户退出回调
	 * 
	 * @param info
	 *            退出的用户信息
	 */
	@Override
	public void onUserLeave(UserInfo info) {
	}

	/**
	 * 用户信息改变回调
	 * 
	 * @param info
	 *            改变的用户信息
	 */
	@Override
	public void onUserUpdate(UserInfo info) {
	}

	/**
	 * 正在重连
	 */
	@Override
	public void onReconnecting() {
	}

	/**
	 * 文档切换回调
	 * 
	 * @param docId
	 *            切换的文档的id
	 * @param docName
	 *            切换的文档的名称
	 */
	@Override
	public void onDocSwitch(int docId, String docName) {
	}

	/**
	 * 视频开始回调
	 */
	@Override
	public void onVideoBegin() {

	}

	/**
	 * 视频结束回调
	 */
	@Override
	public void onVideoEnd() {
		// Ends the session as soon as the video ends, without waiting for stop().
		mPlayer.leave();
		
	}

	/**
	 * 音频电平回调
	 */
	@Override
	public void onAudioLevel(int level) {

	}

	/**
	 * 发布回调
	 * 
	 * @param isPublishing
	 *            是否开启发布
	 */
	@Override
	public void onPublish(boolean isPublishing) {

	}

	/**
	 * 媒体缓冲回调
	 * 
	 * @param isCaching
	 *            是否正在缓冲
	 */
	@Override
	public void onCaching(boolean isCaching) {

	}
};

/**
 * Calls videoSet and audioSet with true, the opposite of the constructor, then leaves before
 * releasing, so the Player is no longer joined when it is freed.
 */
public void stop() {
	mPlayer.videoSet(true);
	mPlayer.audioSet(true);
	//停止播放
	mPlayer.leave();
	//释放播放类
	mPlayer.release(AppContext.getInstance());
}

}
