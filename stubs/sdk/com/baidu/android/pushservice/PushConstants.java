package com.baidu.android.pushservice;

/**
 * Stand-in for the Baidu push SDK's PushConstants (com.baidu.android.pushservice): the login
 * type of startWork, and the broadcasts the push service sends to the app's receiver
 * (com.baidu.frontia.api.FrontiaPushMessageReceiver) with their extras. A run or test sends a
 * push message as the service would:
 * new Intent(ACTION_MESSAGE).setPackage(app) with EXTRA_PUSH_MESSAGE_STRING (and EXTRA_EXTRA).
 */
public class PushConstants {

	public static final int LOGIN_TYPE_API_KEY = 0;

	/** 透传消息: EXTRA_PUSH_MESSAGE_STRING, EXTRA_EXTRA */
	public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
	/** 方法的结果: EXTRA_METHOD, EXTRA_ERROR_CODE, EXTRA_APP_ID, EXTRA_USER_ID, EXTRA_CHANNEL_ID, EXTRA_REQUEST_ID */
	public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
	/** 通知被点击: EXTRA_NOTIFICATION_TITLE, EXTRA_NOTIFICATION_CONTENT, EXTRA_EXTRA */
	public static final String ACTION_RECEIVER_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

	public static final String EXTRA_PUSH_MESSAGE_STRING = "message_string";
	public static final String EXTRA_EXTRA = "extra_extra_custom_content";
	public static final String EXTRA_NOTIFICATION_TITLE = "notification_title";
	public static final String EXTRA_NOTIFICATION_CONTENT = "notification_content";

	public static final String EXTRA_METHOD = "method";
	public static final String METHOD_BIND = "method_bind";
	public static final String EXTRA_ERROR_CODE = "error_msg";
	public static final String EXTRA_APP_ID = "app_id";
	public static final String EXTRA_USER_ID = "user_id";
	public static final String EXTRA_CHANNEL_ID = "channel_id";
	public static final String EXTRA_REQUEST_ID = "request_id";
}
