/*
 * Handles push-service events. On bind it records the push user and channel ids, stores them and
 * posts them with the logged-in account to the server. On each message it builds a PushMessage,
 * shows a status-bar notification and saves the message to the local database. Tag, unbind and
 * notification-click events are logged and passed to updateContent, and unbind also clears the
 * bound flag. sendNotify reads the context field, so onMessage must set that field before calling
 * it; the field holds the context of the latest callback.
 */
package cn.bj.dxh.testdriveruser.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import cn.bj.dxh.testdriveruser.Config;
import cn.bj.dxh.testdriveruser.Log;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.activity.IndividualCenterBrowser;
import cn.bj.dxh.testdriveruser.activity.MainActivity;
import cn.bj.dxh.testdriveruser.bean.PushMessage;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.net.HttpCallBack;
import cn.bj.dxh.testdriveruser.net.HttpController;
import cn.bj.dxh.testdriveruser.utils.FileUtils;
import cn.bj.dxh.testdriveruser.utils.ParametersUtils;
import cn.bj.dxh.testdriveruser.utils.PushUtils;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TestDriverPushMessageReceiver extends FrontiaPushMessageReceiver {
	/** TAG to Log */
	public static final String TAG = "TestDriverPushMessageReceiver";
	public static final String NOTIFY = "1";
	/**
	 * Static, so it keeps the id from the latest onBind call and can be read without a receiver
	 * instance.
	 */
	public static String userId = "";
	/**
	 * Set by onBind and onMessage; sendNotify relies on it having been set first.
	 */
	private Context context;
	/**
	 * @see com.baidu.frontia.api.FrontiaPushMessageReceiver #onBind(android.content
	 *      .Context, int, java.lang.String, java.lang.String,
	 *      java.lang.String, java.lang.String)
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid,
			String userId, String channelId, String requestId) {
		context.getApplicationContext().getApplicationInfo();
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		
		Log.i("==", responseString);
		// Appending "" turns a null userId into the text "null" instead of storing null.
		TestDriverPushMessageReceiver.userId = userId+"";
		this.context = context;

		FileUtils.writeToLogFile(Config.LOG_FILE_NAME, "push responseString "+responseString);
		// Error code 0 marks a successful bind; only then is the bound flag set, while the ids
		// below are stored and posted whatever the code.
		if (errorCode == 0) {
			// 绑定成功
			PushUtils.setBind(context, true);
		}
		
		updateContent(context, responseString);
		
		// Stays empty when no user is stored or the account is blank, and the bind post still goes
		// out without a phone number.
		String phoneNumber = "";
		User user = DBUtil.getUser(context);
		if(user!=null && !TextUtils.isEmpty(user.getAccount())){
			phoneNumber = user.getAccount();
		}
		// Stored before the post, so the ids are kept even when the server call fails.
		SharedPreferencesUtils.setBDUserid(context, userId);
		SharedPreferencesUtils.setChannelId(context, channelId);
		// Both callbacks only log the outcome; a failed registration is not retried here.
		HttpController.getInstance().exePost(ParametersUtils.getPushParam(userId,channelId , phoneNumber, ""), "http://app.carservice.example/userapp/json/appuserbindinfo", new HttpCallBack() {
			
			@Override
			public void onSuccess(String response) {
				Log.i(TAG, "Push message onBind response="+response);
				FileUtils.writeToLogFile(Config.LOG_FILE_NAME, "push onBind "+ response);
			}
			
			@Override
			public void onFail(String response) {
				FileUtils.writeToLogFile(Config.LOG_FILE_NAME, "push onBind "+ response);
				Log.i(TAG, "Push message onBind response="+response);
			}
		});
	}

	/**
	 * @see com.baidu.frontia.api.FrontiaPushMessageReceiver #onMessage(android.content
	 *      .Context, java.lang.String, java.lang.String)
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		String messageString = "透传消息 message=\"" + message
				+ "\" customContentString=" + customContentString;
		Log.i(TAG, "push onMessage:" + message);
		this.context = context;
		FileUtils.writeToLogFile(Config.LOG_FILE_NAME, "push onMessage "+ message);
		// The notification is shown before the message is stored in the database.
		PushMessage push = new PushMessage(message);
		sendNotify(push);
		DBUtil.addPushMassage(context, push);
		// 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				String myvalue = null;
				if (!customJson.isNull("mykey")) {
					myvalue = customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		updateContent(context, messageString);
	}
	/**
	 * 发送通知栏通知
	 * @param msg
	 */
	@SuppressLint("NewApi")
	private void sendNotify(PushMessage msg) {
		// No notification is shown unless a stored user has a non-empty token, which the web page
		// URLs below carry.
		User user = DBUtil.getUser(context);
		if(user ==null || TextUtils.isEmpty(user.getToken())){
			return;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(0);
		Intent intent =new Intent(context, IndividualCenterBrowser.class);
		String skiptype = msg.getSkiptype();
		// Switching on a String throws NullPointerException when skiptype is null. Types 1 to 3
		// open the in-app browser on a fixed page with the token in place of #1, type 100 opens
		// the URL sent in the message, and any other type opens MainActivity.
		switch(skiptype){
		case "1"://test drive
			intent.putExtra("source", "testDrive");
			intent.putExtra("url", "http://wx.carservice.example/wechat/web/usertestdriveinfos?token=#1&appid=#2".replace("#1", user.getToken()).replace("#2", "101002001"));
			break;
		case "2"://welfare
			intent.putExtra("source", "welfare");
			// This URL has no #2 placeholder, so the second replace leaves it unchanged.
			intent.putExtra("url", "http://wx.carservice.example/wechat/web/usercoupons?token=#1".replace("#1", user.getToken()).replace("#2", "101002001"));
			break;
		case "3"://activities
			intent.putExtra("source", "activities");
			intent.putExtra("url", "http://wx.carservice.example/wechat/web/exhibitions?pageindex=0&pagesize=10&token=#1&appid=#2".replace("#1", user.getToken()).replace("#2", "101002001"));
			break;
		case "100"://url skip
			intent.putExtra("source", "7");
			intent.putExtra("url", msg.getSkipurl());
			break;
		default:
			intent =new Intent(context, MainActivity.class);
			break;
		}


		// With request code 0 and FLAG_UPDATE_CURRENT, a matching earlier PendingIntent is reused
		// and its extras are overwritten with this message's target.
		PendingIntent pi =PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder=new Notification.Builder(context);
		builder.setContentIntent(pi)
		.setSmallIcon(R.drawable.icon)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
		.setWhen(System.currentTimeMillis())
		.setAutoCancel(true)
		.setTicker("【踢轮胎消息通知】")
		.setAutoCancel(true)
		.setContentTitle(msg.getTitle())
		.setContentText(msg.getDesc());
		Notification notification = builder.getNotification();
		// Id 1 is reused for every push, so each new message replaces the previous notification.
		nm.notify(1, notification);
	}

	/**
	 * @see com.baidu.frontia.api.FrontiaPushMessageReceiver #onNotificationClicked(android.content.Context, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void onNotificationClicked(Context context,
			String title, String description, String customContentString) {
		// Only logs the click and passes the text to updateContent; it opens no screen.
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;
		Log.d(TAG, notifyString);

		// 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				customJson = new JSONObject(customContentString);
				String myvalue = null;
				if (!customJson.isNull("mykey")) {
					myvalue = customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		updateContent(context, notifyString);
	}

	/**
	 * @see com.baidu.frontia.api.FrontiaPushMessageReceiver #onSetTags(android
	 *      .content.Context, int, java.util.List, java.util.List,
	 *      java.lang.String)
	 */
	@Override
	public void onSetTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		// Tag results are only logged and passed on; failed tags are not retried.
		String responseString = "onSetTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);

		updateContent(context, responseString);
	}

	/**
	 * @see com.baidu.frontia.api.FrontiaPushMessageReceiver #onDelTags(android
	 *      .content.Context, int, java.util.List, java.util.List,
	 *      java.lang.String)
	 */
	@Override
	public void onDelTags(Context context, int errorCode,
			List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode
				+ " sucessTags=" + sucessTags + " failTags=" + failTags
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);

		updateContent(context, responseString);
	}

	/**
	 * @see com.baidu.frontia.api.FrontiaPushMessageReceiver #onListTags(android
	 *      .content.Context, int, java.util.List, java.lang.String)
	 */
	@Override
	public void onListTags(Context context, int errorCode, List<String> tags,
			String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags="
				+ tags;
		Log.d(TAG, responseString);
		updateContent(context, responseString);
	}

	/**
	 * @see com.baidu.frontia.api.FrontiaPushMessageReceiver #onUnbind(android
	 *      .content.Context, int, java.lang.String)
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		Log.d(TAG, responseString);
		// A successful unbind (code 0) clears the bound flag that onBind set.
		if (errorCode == 0) {
			// 解绑定成功
			PushUtils.setBind(context, false);
		}
		updateContent(context, responseString);
	}

	/**
	 * Starts from the cached push log text, adds a newline only when that text is non-empty, then
	 * appends an HH-mm-ss time stamp, ": " and the content.
	 */
	private void updateContent(Context context, String content) {
		Log.d(TAG, "updateContent");
		String logText = "" + PushUtils.logStringCache;
		if (!logText.equals("")) {
			logText += "\n";
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH-mm-ss");
		logText += sDateFormat.format(new Date());
		logText += ": ";
		logText += content;
	}
}
