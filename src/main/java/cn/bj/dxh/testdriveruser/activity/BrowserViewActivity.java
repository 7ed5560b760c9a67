/*
 * Shows a car model's web page in a WebView and offers one action button whose role depends on the
 * "bookingAble" intent extra. onCreate builds the page address from the intent's car model, city
 * and test-drive type ids, and getView, init and the click handlers then share these through
 * fields. In booking mode the button checks login, posts a heat stat, resolves a city and calls
 * check, which asks the server for car info before opening BookingCarActivity. Otherwise it posts
 * the heat stat and, on success, shows a popup. onResume reloads the stored user that the booking
 * path reads, and returning from booking closes this screen.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bj.dxh.testdriveruser.Config;
import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.Log;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.TDriverApplication;
import cn.bj.dxh.testdriveruser.bean.City;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.controler.ServerCallBack;
import cn.bj.dxh.testdriveruser.controler.ServerDataControler;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.net.HttpCallBack;
import cn.bj.dxh.testdriveruser.net.HttpController;
import cn.bj.dxh.testdriveruser.utils.DialogUtils;
import cn.bj.dxh.testdriveruser.utils.FileUtils;
import cn.bj.dxh.testdriveruser.utils.MyDialog;
import cn.bj.dxh.testdriveruser.utils.ParametersUtils;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;

import java.io.File;

public class BrowserViewActivity extends BaseActivity implements OnClickListener{
    private ProgressBar pb;
	private WebView webView;
	private TextView title;
	private ImageButton back;
	private Button bookingCar,rightBtn;
	private MyDialog progressDialog;
	private User user;
	/**
	 * Created on the main thread so the JavaScript bridge, whose calls arrive on a WebView thread,
	 * can post UI work back to it.
	 */
	private Handler mHandler=new Handler();
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show);
		// getView must run first: it reads bookingType and binds bookingCar, which setListener
		// uses. The intent must carry "bookingAble" because getView calls equals on it.
		getView();
		id = getIntent().getStringExtra("carModelId");
		cityId=getIntent().getStringExtra("CityId");
		testDriverTypeId=getIntent().getStringExtra("testDriverTypeId");
		carModelName=getIntent().getStringExtra("carModelName");
		// Each token is replaced by an intent value, for example "#1" by a testDriverTypeId of
		// "5". String.replace throws on a null replacement, so the carModelId, CityId and
		// testDriverTypeId extras are all required.
		url = "http://wx.carportal.example/wechat/web/cartype/#3?testdrivetypeid=#1&cityid=#4&appid=#2".replace("#1", testDriverTypeId).replace("#2", "APP_ID_PLACEHOLDER").replace("#3", id).replace("#4", cityId);
		// init loads url into the WebView, so url has to be built before this call.
		init();
		if(TextUtils.isEmpty(url)){
			onBackPressed();
		}
		setListener();
	}
	
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed here so a request still pending at teardown does not leave its
		// window attached to a destroyed activity.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
	private void clearCache() {
		 webView.clearCache(true);  
		 webView.clearCache(true);  
		 webView.clearCache(true); 
	     webView.clearHistory();
	     webView.clearFormData(); 
	     FileUtils.deleteFile(context.getCacheDir());  
	     context.getApplicationContext().deleteDatabase("webView.db");  
	     context.getApplicationContext().deleteDatabase("webViewCache.db");  
	       CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(context);
	       cookieSyncMngr.startSync();
	       CookieManager cookieManager=CookieManager.getInstance();
	       cookieManager.removeSessionCookie();
	}
	private void setListener(){
		bookingCar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every path below dismisses this dialog, either directly or in a server callback.
				progressDialog.show();
				if(bookingType.equals("1")){
					// user is loaded in onResume. A null user or empty token sends the user to
					// LoginActivity, and the next onResume picks up the new login.
					if(user==null||TextUtils.isEmpty(user.getToken())){
						Toast.makeText(context, R.string.login_need_text, Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
						Intent intent = new Intent(BrowserViewActivity.this,LoginActivity.class);
						startActivity(intent);
						return;
					}
					// The heat stat post is not awaited. Its callbacks only log and dismiss, and
					// the city check below starts at once.
					ServerDataControler.postRequest("http://app.carportal.example/userapp/json/testdriverstats",ParametersUtils.getHotParam(testDriverTypeId), new ServerCallBack() {
						@Override
						public void onSuccess(Object response) {
							progressDialog.dismiss();
							Log.i("==", "response="+response);
						}
						@Override
						public void onFail(String response) {
							progressDialog.dismiss();
							Log.i("==", "热度提交失败");
						}
					});
					// The application's changed city wins over the stored local city. For example,
					// stored "10" and changed "20" give "20". If both are empty, booking stops
					// with a toast.
					String cityId = SharedPreferencesUtils.getLocalCityId(context);
					City city=((TDriverApplication)getApplication()).getChangeCity();
					if (city!=null&&!TextUtils.isEmpty(city.getId())) {
						cityId=city.getId();
					}
					if(TextUtils.isEmpty(cityId)){
						Toast.makeText(context, R.string.booking_car_location_faild , Toast.LENGTH_LONG).show();
						progressDialog.dismiss();
						return;
					}else{
						check(id, cityId);
					}
				}else{
					// In non-booking mode the button only posts the heat stat, and the popup
					// appears only if that succeeds.
					RefreshHot();
				}
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	/**
	 * Same stat request as the booking path. Success dismisses the dialog and shows the popup, and
	 * failure only dismisses and logs.
	 */
	protected void RefreshHot() {
		ServerDataControler.postRequest("http://app.carportal.example/userapp/json/testdriverstats",ParametersUtils.getHotParam(testDriverTypeId), new ServerCallBack() {
			@Override
			public void onSuccess(Object response) {
				progressDialog.dismiss();
				showPop();
				Log.i("==", "response="+response);
			}
			@Override
			public void onFail(String response) {
				progressDialog.dismiss();
		    	Log.i("==", "热度提交失败");
			}
		});
	}
	/**
	 * Swaps which of the two title-bar buttons acts as bookingCar. Booking mode uses right_btn
	 * with the booking label, otherwise right_long_btn with the registration label. The other
	 * button is hidden.
	 */
	private void getView() {
		bookingType = getIntent().getStringExtra("bookingAble");
		title=(TextView) findViewById(R.id.title_content);
		back=(ImageButton) findViewById(R.id.left_btn);
		activityLayout=(LinearLayout) findViewById(R.id.browser_view_activity_layout);
		title.setText(context.getString(R.string.browser_view_title));
		if(bookingType.equals("1")){
			bookingCar=(Button) findViewById(R.id.right_btn);
			rightBtn=(Button) findViewById(R.id.right_long_btn);
			bookingCar.setText(context.getString(R.string.browser_view_booking_car));
		}else{
			rightBtn=(Button) findViewById(R.id.right_btn);
			bookingCar=(Button) findViewById(R.id.right_long_btn);
			bookingCar.setText(context.getString(R.string.browser_view_registration));
		}
		rightBtn.setVisibility(View.GONE);
		bookingCar.setVisibility(View.VISIBLE);
	}
	private String carModelName;
	private String id;
	private int status;
	private String url,testDriverTypeId,bookingType,cityId;
	private LinearLayout activityLayout;
	private Context context=this;
	@SuppressLint("SetJavaScriptEnabled")
    private void init() {
    	pb=(ProgressBar)findViewById(R.id.pb);
    	pb.setMax(100);
        webView = (WebView) findViewById(R.id.webview);
        // JavaScript is needed because the page calls back into the app through the "demo" bridge
        // below.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom( true );
        webView.getSettings().setBuiltInZoomControls( true ); 
        webView.setWebChromeClient(new WebChClient());
        // LOAD_NO_CACHE makes each load fetch the page from the network instead of a cached copy.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
        // Page script can call demo.clickAndroid(type). Because that call runs off the UI thread,
        // the share dialog is posted through mHandler, with the type prefixed to the share text.
        webView.addJavascriptInterface(new Object() {   
            @JavascriptInterface
            public void clickAndroid(final String type) {  
                	mHandler.post(new Runnable() {
						@Override
						public void run() {
							DialogUtils.sharePop(BrowserViewActivity.this,type+" 试驾分享");
						}
					});
            }  
         }, "demo");  
        webView.loadUrl(url);
        // The dialog is created here, before setListener runs, so it exists by the time any button
        // click can show it.
        progressDialog = new MyDialog(this);
    }
	/**
	 * Keeps link navigation inside the given WebView by loading the URL itself and returning true.
	 */
	private class WebViClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	private class WebChClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        	// newProgress runs from 0 to 100, matching pb's max. The bar is hidden at 100 and
        	// shown otherwise, and status goes from 0 to 1 on the first complete load.
        	pb.setProgress(newProgress);
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
	            if (status == 0) {
                    status = 1;
                }
			} else {
				pb.setVisibility(View.VISIBLE);
			}
            super.onProgressChanged(view, newProgress);
        }
    }
	private void check(String carModelId,String cityId) {
		Log.i("==", "预约检测cityId=="+cityId);
		// user is non-null here, because check is only reached after the token test in the booking
		// click handler.
		ServerDataControler.getCarInfo(user.getToken(),carModelId,null,null,cityId,new ServerCallBack() {

			@Override
			public void onSuccess(Object response) {
				Intent intent = new Intent(context,BookingCarActivity.class);
				intent.putExtra("carModelId", id);
				intent.putExtra("testDriverTypeId", testDriverTypeId);
				intent.putExtra("url", url);
				// START_BOOK_CODE lets onActivityResult recognise this launch and close this
				// screen when booking returns.
				startActivityForResult(intent, Constant.START_BOOK_CODE);
				progressDialog.dismiss();
			}

			@Override
			public void onFail(String response) {
				// Every branch shows the tip looked up from Constant.ERROR_TIP by the response
				// code, so an empty response is looked up under the empty string.
				if(response.equals("0000000")||"".equals(response)){
					Toast.makeText(context, Constant.ERROR_TIP.get(response), Toast.LENGTH_LONG).show();
				}else if(response.equals("1001004")||response.equals("1000004")){// these codes drop the stored user and local files
					Toast.makeText(context, Constant.ERROR_TIP.get(response), Toast.LENGTH_LONG).show();
					DBUtil.deleteUser(context);
					FileUtils.deleteFile(new File(Config.BASE_FILE_DIR));
				}else{
					Toast.makeText(context, Constant.ERROR_TIP.get(response), Toast.LENGTH_LONG).show();
				}
				progressDialog.dismiss();
			}
		});
		Log.i("==", "PUSH检测cityId=="+cityId);
		// Runs alongside the car-info check, sending the stored push user and channel ids with the
		// account and model name. Both callbacks only log, so a failure does not affect booking.
		HttpController.getInstance().exePost(ParametersUtils.getPushParam(SharedPreferencesUtils.getBDUserid(context),SharedPreferencesUtils.getChannelId(context),user.getAccount(),carModelName), "http://app.carportal.example/userapp/json/appuserbindinfo", new HttpCallBack() {
			@Override
			public void onSuccess(String response) {
				Log.i("==", "Push message onBind response=" + response);
			}
			@Override
			public void onFail(String response) {
				Log.i("==", "Push message onBind response=" + response);
			}
		});
	}
	private PopupWindow genderPop;
	/**
	 * Builds a full-screen, focusable popup anchored to activityLayout, with the car model name
	 * inserted into the success text.
	 */
	protected void showPop() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.pop_booking_car_success,null);
		ImageView imageTop = (ImageView) view.findViewById(R.id.vote_image_top);
		RelativeLayout imageBottom=(RelativeLayout) view.findViewById(R.id.pop_bottom);
		Button determine=(Button) view.findViewById(R.id.pop_determine);
		Button share=(Button) view.findViewById(R.id.pop_share);
		TextView popText=(TextView) view.findViewById(R.id.booking_car_pop_bottom_text);
		imageTop.setBackgroundResource(R.drawable.booking_car_vote_success_top);
		imageBottom.setBackgroundResource(R.drawable.booking_car_vote_success_bottom);
		String sAgeFormat = getResources().getString(R.string.booking_car_vote_success);
		String sFinalAge = String.format(sAgeFormat,carModelName);
		popText.setText(sFinalAge);
		genderPop = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// PopupWindow needs a background drawable for touches outside it and the back key to
		// dismiss it on older Android versions.
		genderPop.setBackgroundDrawable(new BitmapDrawable());
		genderPop.setFocusable(true);
		genderPop.showAtLocation(activityLayout,Gravity.FILL, 0, 0);
		determine.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				genderPop.dismiss();
				// Confirming closes the popup and then leaves the activity.
				onBackPressed();
			}
		});
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared text is the page url followed by an invitation message.
				DialogUtils.sharePop(BrowserViewActivity.this, url+"小伙伴们快来一起参与吧，这样我们就能体验一款新车了。");
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's own history. The default handling, which closes
		// the activity, runs only when there is nothing to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		finish();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume so a login finished in LoginActivity is seen by the next booking
		// click.
		user = DBUtil.getUser(context);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result from BookingCarActivity, including cancel, closes this screen, because
		// resultCode is not checked.
		if(Constant.START_BOOK_CODE==requestCode){
			finish();
		}
	}
}
