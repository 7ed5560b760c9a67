/*
 * Shows a web page inside this screen for one of several sections chosen by the "source" extra,
 * loading the "url" extra into a WebView. onCreate reads both extras, getView sets the title and
 * decides whether to load, and loadWeb turns on JavaScript and registers a bridge whose callbacks
 * run on the main thread through mHandler to open other screens, share text or finish. Every
 * onResume wipes WebView cache, history, form data, cache files and session cookies, then reloads
 * the page. When the login screen started by the bridge returns RESULT_OK, onActivityResult
 * rewrites appid and token in url and loads it again.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.utils.DialogUtils;
import cn.bj.dxh.testdriveruser.utils.FileUtils;

/**
 * 
 * @Description: 我的模块非原生页面
 * @FileName IndividualCenterBrowser.java
 *
 */
public class IndividualCenterBrowser extends BaseActivity{
	private Context context;
	private WebView webview;
	/**
	 * Page address: starts as the "url" extra, may be replaced by the "z" bridge command with a
	 * same-host address, and is rewritten after login; isSameHost checks bridge calls against it.
	 */
	private String url;
	/**
	 * Built during construction on the main thread, so runnables posted from bridge callbacks,
	 * which WebView runs on a background thread, execute on the main thread where views and
	 * activities may be used.
	 */
	private Handler mHandler = new Handler();
	private ImageButton back;
	private TextView title;
	private PopupWindow genderPop;
	/**
	 * getView switches on this value, so it must be non-null; a String switch on null throws
	 * NullPointerException.
	 */
	private String source;
	private Button rightBtn;

	private LinearLayout browserLayout;
	private ImageView bottomImage;
	boolean notShowSoft;
	/**
	 * Set the first time shouldOverrideUrlLoading installs the keyboard listener, so the listener
	 * is added only once.
	 */
	private boolean keyboardControlled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_individual_center_browser);
		// ADJUST_RESIZE shrinks the window when the keyboard opens; STATE_HIDDEN keeps the
		// keyboard closed when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		context=this;
		// getExtras() is dereferenced directly, so the starting intent must carry extras.
		url = getIntent().getExtras().getString("url");
		source = getIntent().getStringExtra("source");

		// getView assigns back, so it must run before setListener attaches the click listener.
		getView();
		setListener();
	}
	private void setListener() {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so the first load started by getView is
		// followed at once by a cache wipe and a reload.
		clearCache();
		webview.reload();
	}

	/** * 清除WebView缓存 */
	private void clearCache() {
		//清理Webview缓存数据
		webview.clearCache(true);
		webview.clearCache(true);
		webview.clearCache(true);
		//WebView 清除历史记录
		webview.clearHistory();
		webview.clearFormData();
		//删除history db files
		FileUtils.deleteFile(context.getCacheDir());
		context.getApplicationContext().deleteDatabase("webView.db");
		context.getApplicationContext().deleteDatabase("webViewCache.db");
		//清除cookie
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
	}

	/**
	 * 获取控件
	 */
	private void getView() {
		back=(ImageButton) findViewById(R.id.left_btn);
		title=(TextView) findViewById(R.id.title_content);

		// Its token decides loading for activities, ticket, welfare and testDrive: an empty token
		// shows an error toast and loads nothing.
		User user = DBUtil.getUser(context);

		bottomImage = (ImageView) findViewById(R.id.botton_iamge);
		webview = (WebView) findViewById(R.id.webview);
		webview.setWebViewClient(new WebViClient());
		browserLayout = (LinearLayout) findViewById(R.id.browser_layout);
		// Each case sets the title, and most call loadWeb; "message" also deletes stored push
		// messages first; an unknown source falls to default, behaving like "7".
		switch (source) {
			case"message":
				title.setText(R.string.individual_center_messages);
				DBUtil.deletePushMassage(this);
				loadWeb();
				break;
			case"activities":
				title.setText(R.string.individual_center_activities);
				if (!TextUtils.isEmpty(user.getToken())) {
					loadWeb();
				} else {
					Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
				}
				break;
			case"ticket":
				title.setText(R.string.individual_center_tickets);
				if (!TextUtils.isEmpty(user.getToken())) {
					loadWeb();
				} else {
					Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
				}
				break;
			case"welfare":
				title.setText(R.string.individual_center_welfare);
				if (!TextUtils.isEmpty(user.getToken())) {
					loadWeb();
				} else {
					Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
				}
				break;
			case"agreement":
				title.setText(R.string.individual_center_agreement);
				loadWeb();
				break;
			case"opinion":
				title.setText(R.string.individual_center_opinion);
				loadWeb();
				break;
			case"testDrive":
				rightBtn=(Button) findViewById(R.id.right_long_btn);
				rightBtn.setText(R.string.want_test);
				rightBtn.setVisibility(View.VISIBLE);
				title.setText(R.string.individual_center_testdriver);
				rightBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, CarListActivity.class);
						startActivity(intent);
					}
				});
				if (!TextUtils.isEmpty(user.getToken())) {
					loadWeb();
				} else {
					Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
				}
				break;
			case"shake":
				title.setText(R.string.shake_title);
				loadWeb();
				break;
			case "mumber":
				title.setText(R.string.capture_title_alert_oteher);
				loadWeb();
				break;
			case "event":
				title.setText(R.string.capture_title_alert_event);
				loadWeb();
				break;
			case "item":
				title.setText(R.string.capture_title_alert_item);
				loadWeb();
				break;
			case "other":
				title.setText(R.string.capture_title_alert_oteher);
				loadWeb();
				break;
			case "7":
				title.setText(R.string.main_event);
				loadWeb();
				break;
			default:
				title.setText(R.string.main_event);
				loadWeb();
				break;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWeb(){
		// Cache mode is LOAD_NO_CACHE, so every load goes to the network.
		WebSettings webSettings = webview.getSettings();//得到webview设置
		// 让webview支持JavaScript脚本
		webSettings.setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViClient());
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Exposed to page script under the name "demo", so a page calls demo.clickAndroid(type);
		// the first character of type chooses the action and the rest carries data.
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void clickAndroid(String type) {//点击js的类型
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 只有本页面所在主机的网页才能调用
						if (!isSameHost(webview.getUrl(), url)) {
							return;
						}
						final String tempType = type.substring(0, 1);
						switch (tempType) {
							case "1"://填写驾照认证信息
								Intent i = new Intent(context,DriverLicenseActivity.class);
								startActivity(i);
								break;
							case "2"://填写身份认证信息
								Intent intent = new Intent(context,IdentityAuthenticationActivity.class);
								startActivity(intent);
								break;
							case "3"://提交成功
								Intent identityIntent = new Intent(context,IdentityAuthenticationActivity.class);
								Toast.makeText(context,R.string.individual_center_opinion_success,Toast.LENGTH_LONG).show();
								finish();
								break;
							case "4"://提交失败
								Intent intent1 = new Intent(context,IdentityAuthenticationActivity.class);
								Toast.makeText(context,R.string.individual_center_opinion_faild,Toast.LENGTH_LONG).show();
								break;
							case "5"://服务评价分享
								String[] args = type.split(";");
								if(args == null || args.length != 3){
									return;
								}
								String shareUrl = args[1];
								String carName=args[2];
								if(TextUtils.isEmpty(shareUrl))
									shareUrl = "http://wx.testdrive.example/wechat/web/testdrivetypes";
								if(TextUtils.isEmpty(carName))
									DialogUtils.sharePop(IndividualCenterBrowser.this, shareUrl+"我刚刚体验了好试车提供的#1上门试车服务，感觉棒棒哒！".replace("#1", ""));
								DialogUtils.sharePop(IndividualCenterBrowser.this, shareUrl+"我刚刚体验了好试车提供的#1上门试车服务，感觉棒棒哒！".replace("#1", carName));
								break;
							case "6":
								// Cases 6 and 7 share everything after the first character:
								// "6hello" shares "hello".
								DialogUtils.sharePop(IndividualCenterBrowser.this, type.substring(1));
								break;
							case "7":
								DialogUtils.sharePop(IndividualCenterBrowser.this, type.substring(1));
								break;
							case "8":
								finish();
								break;
							case "9":
								Intent shakes = new Intent(context, ShakeActivity.class);
								startActivity(shakes);
								IndividualCenterBrowser.this.finish();
								break;
							case "y":
								// "y;123" opens the reward screen with ordercarid "123".
								String[] args1 = type.split(";");
								Intent reward=new Intent(IndividualCenterBrowser.this, RewardActivity.class);
								reward.putExtra("ordercarid", args1[1]);
								startActivity(reward);
								break;
							case "z":
								String[] value = type.split(";");
								DBUtil.deleteUser(context);
								Intent in = new Intent(IndividualCenterBrowser.this, LoginActivity.class);
								if (value.length > 1 && isSameHost(value[1], url)) {
									url = value[1];
								}
								IndividualCenterBrowser.this.startActivityForResult(in,1);
								break;
						}
					}
				});
			}
		}, "demo");
		webview.loadUrl(url);

	}

	private boolean isSameHost(String target, String base) {
		if (TextUtils.isEmpty(target) || TextUtils.isEmpty(base)) {
			return false;
		}
		Uri t = Uri.parse(target);
		Uri b = Uri.parse(base);
		String host = t.getHost();
		String scheme = t.getScheme();
		if (host == null || !host.equalsIgnoreCase(b.getHost())) {
			return false;
		}
		return "https".equalsIgnoreCase(scheme)
				|| (scheme != null && scheme.equalsIgnoreCase(b.getScheme()));
	}

	/**
	 * Full-screen popup over browserLayout; its text formats carName into a string resource,
	 * "determine" dismisses it and goes back, "share" shares url plus a fixed suffix.
	 */
	protected void showPop(String carName ,String url) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View pop = inflater.inflate(R.layout.pop_booking_car_success,null);
		Button determine = (Button) pop.findViewById(R.id.pop_determine);
		Button share = (Button) pop.findViewById(R.id.pop_share);

		TextView popText = (TextView) pop.findViewById(R.id.booking_car_pop_bottom_text);
		ImageView popTop = (ImageView) pop.findViewById(R.id.vote_image_top);
		RelativeLayout popBottom = (RelativeLayout) pop.findViewById(R.id.pop_bottom);
		//将文本和图片组合
		popTop.setBackgroundResource(R.drawable.test_car_pop_success);
		popBottom.setBackgroundResource(R.drawable.test_car_pop_bottom);

		String sAgeFormat = getResources().getString(R.string.booking_car_pop_success_tip);
		String sFinalAge = String.format(sAgeFormat, carName);
		popText.setText(sFinalAge);

		// Kept in a field so the click listeners can dismiss it.
		genderPop = new PopupWindow(pop,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		genderPop.setBackgroundDrawable(new BitmapDrawable());
		genderPop.setFocusable(true);
		genderPop.showAtLocation(browserLayout, Gravity.FILL, 0, 0);

		determine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				genderPop.dismiss();
				onBackPressed();
			}
		});
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.sharePop(IndividualCenterBrowser.this, url + " 好试车分享");
			}
		});
	}
	/**
	 * 控制键盘显示的布局
	 *
	 * @param root 总视图
	 * @param scrollToView 要显示的位置的视图
	 */
	private void controlKeyboardLayout(final View root, final View scrollToView) {

		// Runs on every layout pass of root, so it tracks each keyboard open and close.
		root.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				Rect rect = new Rect();

				// 获取root在窗体的可视区域
				root.getWindowVisibleDisplayFrame(rect);

				// 获取root在窗体的不可视区域高度(被其他View遮挡的区域高度)
				int rootInvisibleHeight = root.getRootView().getHeight()
						- rect.bottom;

				// 若不可视区域高度大于100，则键盘显示
				if (rootInvisibleHeight > 100) {

					int[] location = new int[2];

					// 获取scrollToView相对于rootView的坐标
					scrollToView.getLocationInWindow(location);

					// 计算root滚动高度，使scrollToView在可见区域的底部
					int srollHeight = (location[1] + scrollToView.getHeight())
							- rect.bottom;
					// Example: root view height 1920, rect.bottom 1100 gives 820 hidden, over 100,
					// so the keyboard counts as shown; scrollToView at y 1500 with height 100
					// gives 1600 - 1100 = 500, scrolling its bottom edge to the visible bottom.
					root.scrollTo(0, srollHeight);

				} else {

					// 键盘隐藏
					root.scrollTo(0, 0);
				}
			}
		});
	}
	/**
	 * 自定义WebViewClient
	 *
	 */
	private class WebViClient extends WebViewClient {
		/**
		 * Loads every link inside this WebView and returns true. loadUrl itself does not pass
		 * through here, so the keyboard listener is installed at the first link navigation whose
		 * URL lacks the "/wechat/web/unpowered" path; indexOf > 0 ignores a match at position 0.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.indexOf("/wechat/web/unpowered") > 0) {
				notShowSoft = true;
			} else {
				notShowSoft = false;
				// 监听只加一次
				if (!keyboardControlled) {
					keyboardControlled = true;
					controlKeyboardLayout(browserLayout, bottomImage);
				}
			}
			view.loadUrl(url);
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load, so such pages never show.
			handler.cancel(); // 拒绝无效证书
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK acts; any other result leaves the page as it is.
		switch (resultCode) {
			case RESULT_OK:
				String token = "";
				User user = DBUtil.getUser(context);
				if(!TextUtils.isEmpty(user.getToken())){
					token = user.getToken();
				}
				// 换上新的appid和token，页面原有的其他参数保留
				url = url.replaceAll("(?<=[?&])(appid|token)=[^&]*&?", "").replaceAll("[?&]$", "");
				// Adds "&" when a query remains, else "?"; token is empty when the stored user has
				// none.
				url = url + (url.contains("?") ? "&" : "?") + "appid=" + "YOUR_APP_ID" + "&token=" + token;
				webview.loadUrl(url);
				break;
			default:
				break;
		}
	}
}
