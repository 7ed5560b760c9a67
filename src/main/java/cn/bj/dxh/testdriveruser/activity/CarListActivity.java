/*
 * Shows a paged grid of car models fetched from the server, with the first model pulled out into a
 * larger header view, and lets a logged-in user either book a test drive or vote for each model.
 * initData requests a page, and its callbacks post codes 1, 2 or 3 to handler, which hides the
 * dialog and calls refreshData or initHeader to rebuild the views. Each grid cell and the header
 * call loadHot, which caches the popularity count and bookable flag per test-drive type in hotMap.
 * The click handlers read that cache to choose between check (booking) and a vote request. City
 * and brand pickers return through onActivityResult, which resets pageNum and the list before
 * reloading.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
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
import cn.bj.dxh.testdriveruser.bean.CarModel;
import cn.bj.dxh.testdriveruser.bean.City;
import cn.bj.dxh.testdriveruser.bean.User;
import cn.bj.dxh.testdriveruser.controler.ServerCallBack;
import cn.bj.dxh.testdriveruser.controler.ServerDataControler;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.net.HttpCallBack;
import cn.bj.dxh.testdriveruser.net.HttpController;
import cn.bj.dxh.testdriveruser.utils.DialogUtils;
import cn.bj.dxh.testdriveruser.utils.FileUtils;
import cn.bj.dxh.testdriveruser.utils.GPSUtils;
import cn.bj.dxh.testdriveruser.utils.MyDialog;
import cn.bj.dxh.testdriveruser.utils.NetUtils;
import cn.bj.dxh.testdriveruser.utils.ParametersUtils;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;
import cn.bj.dxh.testdriveruser.utils.Utils;
import cn.bj.dxh.testdriveruser.view.PullToRefreshView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 车型列表
 */
public class CarListActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	public static final int INDEX = 1;
	private static Boolean isExit = false;
	private Context context;
	private LinearLayout activityLayout;
	private RelativeLayout adLayout; // 广告条
	private DisplayImageOptions options;
	/**
	 * Zero-based page index sent to getCarModels. Page 0 shows the loading dialog and makes
	 * refreshData rebuild the header and adapter, while later pages are only appended.
	 */
	private int pageNum = 0;
	/**
	 * Built at field initialisation with the activity as its context. It is shown while loads or
	 * booking checks run, and dismissed by handler, check and onDestroy.
	 */
	MyDialog myDialog = new MyDialog(this);
	private LinearLayout choiceCity;
	private TextView city;
	private TextView brand;
	private PullToRefreshView mPullToRefreshView;
	private GridView gridView;
	private Button reload;
	private PopupWindow genderPop;
	/**
	 * All models loaded so far across pages. The adapter reads this field directly, and on page 0
	 * its first element moves into the header.
	 */
	private List<CarModel> carModelList = new ArrayList<CarModel>();
	/**
	 * Brand filter passed to getCarModels. It starts null and is set from the brand picker's
	 * result.
	 */
	private String brandId;
	private User user;
	private RelativeLayout headLayout;
	private RelativeLayout dataError;
	/**
	 * Model shown in the header view. It is replaced only when the list is non-empty, so otherwise
	 * it keeps its previous value.
	 */
	private CarModel headCarModel;
	/**
	 * True once a model request has been sent with the network available. While it is false, a
	 * header click reloads data instead of booking or voting.
	 */
	private boolean isJump;
	private List<String> ids = new ArrayList<String>();
	private String TAG = "MainActivity";
	/**
	 * Cache keyed by test-drive type id, each value holding the strings "hotNum" and "bookingAble"
	 * parsed in loadHot. A missing entry makes the click handlers treat the model as not bookable.
	 */
	private HashMap<String, HashMap<String, String>> hotMap = new HashMap<String, HashMap<String, String>>();
	/**
	 * Server callbacks post here instead of touching views, so view changes run on the thread that
	 * built the handler. what 1 means a page loaded, 2 means the request failed with an error code
	 * under data key "error", and 3 means there is no network.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage ( Message msg )
		{
			super.handleMessage(msg);
			if (myDialog != null)
			{
				myDialog.dismiss();
			}
			switch (msg.what)
			{
			case 1:
				dataError.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				refreshData();
				break;
			case 2:
				// The server's error code is looked up in Constant.ERROR_TIP to get the toast
				// text.
				Toast.makeText(context, Constant.ERROR_TIP.get(msg.getData().getString("error")), Toast.LENGTH_SHORT).show();

				// Still refreshes, so earlier pages stay shown and the footer spinner is
				// completed. Only an empty list swaps in the error layout.
				refreshData();
				if (carModelList == null || carModelList.size() == 0)
				{
					dataError.setVisibility(View.VISIBLE);
					mPullToRefreshView.setVisibility(View.GONE);
				}
				break;
			case 3:
				Toast.makeText(context, R.string.index_data_error, Toast.LENGTH_SHORT).show();
				dataError.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
				// Cleared so a header click retries initData. The header is rebuilt even with no
				// data, so it shows the placeholder image.
				isJump = false;
				initHeader();
				break;
			default:
				if (myDialog != null)
				{
					myDialog.dismiss();
				}
				break;
			}
		}
	};

	@Override
	public void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_list);
		context = this;
		headLayout = (RelativeLayout) findViewById(R.id.index_head_layout);
		// Tapping the top bar behaves like the back key.
		headLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick ( View v )
			{
				onBackPressed();
			}
		});
		// initData runs before dataError is looked up. This works because handler messages are
		// queued and handled only after onCreate returns.
		initData();
		initView();
		dataError = (RelativeLayout) findViewById(R.id.data_error);
		// Location lookup starts only when the saved city id or the saved city name is missing.
		if (TextUtils.isEmpty(SharedPreferencesUtils.getLocalCityId(context)) || TextUtils.isEmpty(SharedPreferencesUtils.getLocalCity(context)))
		{
			GPSUtils.initLocal(context);
		}
	}

	/**
	 * Requests page pageNum of models for brandId and appends any returned models to carModelList
	 * before posting 1, so an empty page leaves existing items untouched. Each call, including
	 * footer loads, also starts a thread for FileUtils.checkErrorLog and calls Utils.checkVersion.
	 * Without a network it posts 3 at once and isJump stays false.
	 */
	private void initData ()
	{
		if (pageNum == 0)
		{
			myDialog.show();
		}
		isJump = false;
		if (NetUtils.isNetworkAvailable(context))
		{
			// Set before the response arrives, so it marks a sent request rather than a successful
			// one.
			isJump = true;
			ServerDataControler.getCarModels(brandId, pageNum, new ServerCallBack() {
				@Override
				public void onSuccess ( Object response )
				{
					List<CarModel> carModelDatas = (List<CarModel>) response;
					if (carModelDatas != null && carModelDatas.size() > 0)
					{
						for (CarModel carModel : carModelDatas)
						{
							carModelList.add(carModel);
						}
					}
					handler.sendEmptyMessage(1);
				}

				@Override
				public void onFail ( String response )
				{
					Message message = Message.obtain();
					message.what = 2;
					message.getData().putString("error", response);
					handler.sendMessage(message);

				}
			});
			new Thread() {
				public void run ()
				{
					FileUtils.checkErrorLog(context);
				}
			}.start();
			Utils.checkVersion(this, null);
		} else
		{
			Log.d(TAG, "没有网络连接");
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Finds the views and wires the city and brand pickers, the reload button and grid item
	 * clicks. The displayed city prefers the city chosen in this session, held on the application,
	 * over the saved local city.
	 */
	public void initView ()
	{
		activityLayout = (LinearLayout) findViewById(R.id.activity_car_layout);
		adLayout = (RelativeLayout) findViewById(R.id.event_layout);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		reload = (Button) findViewById(R.id.car_list_reload);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// The loading, empty-URI and failure states all show the same placeholder. Images are
		// cached in memory only and decoded as RGB_565.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.load_image).showImageForEmptyUri(R.drawable.load_image)
				.showImageOnFail(R.drawable.load_image).cacheInMemory(true).cacheOnDisk(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		gridView = (GridView) findViewById(R.id.gridmain);
		city = (TextView) findViewById(R.id.index_head_city_name);
		City changeCity = ((TDriverApplication) getApplication()).getChangeCity();
		if (changeCity != null && !TextUtils.isEmpty(changeCity.getId()))
		{
			city.setText(changeCity.getName());
		} else if (!TextUtils.isEmpty(SharedPreferencesUtils.getLocalCity(context)))
		{
			city.setText(SharedPreferencesUtils.getLocalCity(context));
		}
		choiceCity = (LinearLayout) findViewById(R.id.index_head_city);
		choiceCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick ( View view )
			{
				// Both pickers open CheckCityActivity and differ only in the "city_brand_judge"
				// extra and the request code. onActivityResult tells their answers apart by result
				// code.
				Intent intent = new Intent(context, CheckCityActivity.class);
				intent.putExtra("city_brand_judge", "1");
				startActivityForResult(intent, Constant.INDEX_CITY_REQ_CODE);

			}
		});

		brand = (TextView) findViewById(R.id.index_head_brank);

		brand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick ( View view )
			{
				Intent intent = new Intent(context, CheckCityActivity.class);
				intent.putExtra("city_brand_judge", "2");
				startActivityForResult(intent, 100);

			}
		});

		reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick ( View v )
			{
				initData();

			}
		});

		/**
		 * 添加点击事件，发送预约试驾
		 */
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// Books or votes for the tapped model. bookingAble comes from hotMap via the type id
			// stored in the cell's ViewHolder, and stays "0" until loadHot has filled that entry,
			// so a tap before the count loads takes the vote path. Users without a stored token
			// are sent to login first.
			@Override
			public void onItemClick ( AdapterView<?> parent, View view, int position, long id )
			{

				final ViewHolder holder = (ViewHolder) view.getTag();
				final String carModeId = carModelList.get(position).getId();
				final String carModelName = carModelList.get(position).getName();
				String bookingAble = "0";
				if (hotMap.get(holder.testDriveTypeId) != null && !TextUtils.isEmpty(hotMap.get(holder.testDriveTypeId).get("bookingAble")))
				{
					bookingAble = hotMap.get(holder.testDriveTypeId).get("bookingAble");
				}

				final String testDriverTypeId = carModelList.get(position).getTestDriveTypeId();
				user = DBUtil.getUser(context);
				String cityId = SharedPreferencesUtils.getLocalCityId(context);
				if (user == null || TextUtils.isEmpty(user.getToken()))
				{
					Toast.makeText(context, R.string.login_need_text, Toast.LENGTH_LONG).show();
					myDialog.dismiss();
					Intent intentT = new Intent(CarListActivity.this, LoginActivity.class);
					startActivity(intentT);
				} else
				{
					// For a bookable model, the session's chosen city overrides the saved one
					// before check runs. With neither city set, only a toast is shown.
					if (bookingAble.equals("1"))
					{
						City city = ((TDriverApplication) getApplication()).getChangeCity();
						if (city != null && !TextUtils.isEmpty(city.getId()))
						{
							cityId = city.getId();
						}
						if (TextUtils.isEmpty(cityId))
						{
							Toast.makeText(context, R.string.booking_car_location_faild, Toast.LENGTH_LONG).show();
							myDialog.dismiss();
						} else
						{
							check(carModeId, cityId, testDriverTypeId, carModelName);
						}

					} else
					{
						// A model already recorded as voted in preferences just shows the success
						// popup again, without a second request.
						if (!TextUtils.isEmpty(SharedPreferencesUtils.getVoteCarModleId(context, carModeId)))
						{
							showVotePop(carModelName);
						} else
						{
							String token = "";
							if (user != null)
							{
								if (user.getToken() != null)
								{
									token = user.getToken();
								}
							}
							// The user token is substituted into the "#1" placeholder, and an
							// absent token leaves it empty.
							String url = "http://app.cartrial.example/userapp/json/votereserve?token=#1".replace("#1", token);
							ServerDataControler.postRequest(url, ParametersUtils.getHotParam(testDriverTypeId, cityId, carModeId), new ServerCallBack() {
								@Override
								public void onSuccess ( Object response )
								{
									// The vote is recorded locally only after the server accepts
									// it, so a failed vote can be retried.
									showVotePop(carModelName);
									SharedPreferencesUtils.setVoteCarModleId(context, carModeId);
									Log.i("==", "response=" + response);
								}

								@Override
								public void onFail ( String response )
								{
									// A literal "null" reply is replaced by a fixed code so
									// ERROR_TIP has a key to look up.
									if (response.equals("null"))
									{
										response = "1000002";
									}
									Toast.makeText(context, Constant.ERROR_TIP.get(response), Toast.LENGTH_SHORT).show();
									Log.i("==", "response=" + response);
								}
							});
						}

					}
				}
			}

		});

	}

	/**
	 * Asks the server for car info with the user's token before opening the booking screen. It
	 * then separately posts the push registration, which binds the device's push ids and the
	 * user's account to this model name. The two requests are independent, so the binding is sent
	 * whether or not the check passes. Callers must already have confirmed that user holds a
	 * token.
	 */
	private void check ( final String carModelId, final String cityId, final String testDriverTypeId, final String carModelName )
	{
		Log.i("==", "预约检测cityId==" + cityId);
		myDialog.show();
		// On success the booking page URL is built by replacing "#1" to "#4" with the type id, app
		// id, model id and city id, and BookingCarActivity is started for a result.
		ServerDataControler.getCarInfo(user.getToken(), carModelId, null, null, cityId, new ServerCallBack() {
			@Override
			public void onSuccess ( Object response )
			{
				Intent intent = new Intent(context, BookingCarActivity.class);
				intent.putExtra("carModelId", carModelId);
				intent.putExtra("testDriverTypeId", testDriverTypeId);
				String url = "http://wx.cartrial.example/wechat/web/cartype/#3?testdrivetypeid=#1&cityid=#4&appid=#2".replace("#1", testDriverTypeId).replace("#2", "YOUR_APP_ID").replace("#3", carModelId).replace("#4", cityId);
				intent.putExtra("url", url);
				startActivityForResult(intent, Constant.START_BOOK_CODE);
				myDialog.dismiss();
			}

			@Override
			public void onFail ( String response )
			{
				if (response.equals("0000000") || "".equals(response))
				{
					Toast.makeText(context, Constant.ERROR_TIP.get(response), Toast.LENGTH_LONG).show();
				}
				// 当返回1001004或1000004时，删除用户信息
				else if (response.equals("1001004") || response.equals("1000004"))
				{
					Toast.makeText(context, Constant.ERROR_TIP.get(response), Toast.LENGTH_LONG).show();
					// Removes the stored user and deletes the whole Config.BASE_FILE_DIR tree.
					DBUtil.deleteUser(context);
					FileUtils.deleteFile(new File(Config.BASE_FILE_DIR));
				} else
				{
					Toast.makeText(context, Constant.ERROR_TIP.get(response), Toast.LENGTH_LONG).show();
				}
				// Reached after each failure branch, so the dialog shown at the start does not
				// stay up.
				myDialog.dismiss();
			}
		});
		Log.i("==", "PUSH检测cityId==" + cityId);
		HttpController.getInstance().exePost(
				ParametersUtils.getPushParam(SharedPreferencesUtils.getBDUserid(context), SharedPreferencesUtils.getChannelId(context), user.getAccount(), carModelName),
				"http://app.cartrial.example/userapp/json/appuserbindinfo", new HttpCallBack() {

					@Override
					public void onSuccess ( String response )
					{
						Log.i("==", "Push message onBind response=" + response);
					}

					@Override
					public void onFail ( String response )
					{
						Log.i("==", "Push message onBind response=" + response);
					}
				});
	}

	/**
	 * Shows a full-screen guide popup until the user presses its confirm button, which is the only
	 * action that clears the preference flag. Because it is called from the ImageAdapter
	 * constructor, it can reappear on every page-0 refresh until confirmed.
	 */
	protected void showPop ()
	{

		if (SharedPreferencesUtils.isCarListFirst(context))
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View pop = inflater.inflate(R.layout.pop_driver_test, null);
			Button determine = (Button) pop.findViewById(R.id.pop_determine);

			genderPop = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			genderPop.setBackgroundDrawable(new BitmapDrawable());
			genderPop.setFocusable(true);
			genderPop.showAtLocation(activityLayout, Gravity.FILL, 0, 0);
			determine.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick ( View v )
				{

					SharedPreferencesUtils.setIsCarListFirst(context, false);
					genderPop.dismiss();
				}
			});
		}
	}

	/**
	 * Builds a fresh full-screen popup for a successful vote, inserting carModelName into the
	 * booking_car_vote_success string. It is stored in genderPop, replacing the earlier reference.
	 * Its confirm button dismisses it, and share opens DialogUtils.sharePop.
	 */
	protected void showVotePop ( String carModelName )
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pop = inflater.inflate(R.layout.pop_booking_car_success, null);
		ImageView imageTop = (ImageView) pop.findViewById(R.id.vote_image_top);
		RelativeLayout imageBottom = (RelativeLayout) pop.findViewById(R.id.pop_bottom);
		Button determine = (Button) pop.findViewById(R.id.pop_determine);
		Button share = (Button) pop.findViewById(R.id.pop_share);
		TextView popText = (TextView) pop.findViewById(R.id.booking_car_pop_bottom_text);
		imageTop.setBackgroundResource(R.drawable.booking_car_vote_success_top);
		imageBottom.setBackgroundResource(R.drawable.booking_car_vote_success_bottom);
		String sAgeFormat = getResources().getString(R.string.booking_car_vote_success);
		String sFinalAge = String.format(sAgeFormat, carModelName);
		popText.setText(sFinalAge);
		genderPop = new PopupWindow(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		genderPop.setBackgroundDrawable(new BitmapDrawable());
		genderPop.setFocusable(true);
		if (!genderPop.isShowing())
		{

			genderPop.showAtLocation(activityLayout, Gravity.FILL, 0, 0);

			determine.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick ( View v )
				{

					genderPop.dismiss();
				}
			});
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick ( View v )
				{
					DialogUtils.sharePop(CarListActivity.this, "http://wx.cartrial.example/wechat/web/testdrivetypes小伙伴们快来一起参与吧，这样我们就能体验一款新车了。");
				}
			});
		}
	}

	/**
	 * Fills textView with the popularity text for test-drive type id, and shows isBooking only
	 * when the type is not bookable. A cached hotMap entry is used directly; otherwise the count
	 * is requested for the current city and cached on success. The orange span starts at character
	 * 2 and covers the number, e.g. hotNum "125" colours characters 2 to 5, so the format strings
	 * must place the number there.
	 */
	private void loadHot ( String id, TextView textView, ImageView isBooking )
	{
		if (hotMap.get(id) != null)
		{
			String hot;
			if (hotMap.get(id).get("bookingAble").equals("1"))
			{
				hot = getResources().getString(R.string.hot);
				isBooking.setVisibility(View.GONE);
			} else
			{
				hot = getResources().getString(R.string.registration);
				isBooking.setVisibility(View.VISIBLE);
			}
			hot = String.format(hot, hotMap.get(id).get("hotNum"));
			SpannableString ss = new SpannableString(hot);
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9900")), 2, 2 + hotMap.get(id).get("hotNum").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(ss);
		} else
		{
			String cityId = SharedPreferencesUtils.getLocalCityId(context);
			City city = ((TDriverApplication) getApplication()).getChangeCity();
			if (city != null && !TextUtils.isEmpty(city.getId()))
			{
				cityId = city.getId();
			}
			// Without any city, no request is made and the cell keeps whatever text it had.
			if (TextUtils.isEmpty(cityId))
			{
				Toast.makeText(context, R.string.booking_car_location_faild, Toast.LENGTH_LONG).show();
				myDialog.dismiss();
			} else
			{
				ServerDataControler.getModelHotByIds(id, cityId, new ServerCallBack() {

					@Override
					public void onSuccess ( Object response )
					{
						@SuppressWarnings("unchecked")
						List<String> tempLs = (List<String>) response;
						Log.i(TAG, "----" + tempLs.toString() + "  id=" + id);
						if (tempLs != null && tempLs.size() > 0)
						{
							HashMap<String, String> tempMap = new HashMap<String, String>();
							String hotNum = "0";
							String bookingAble = "0";
							// 返回格式为 "热度;是否可预约"
							try
							{
								// The first reply entry has the form "hotNum;bookingAble", so
								// "125;1" gives hotNum "125" and bookingAble "1". Without a ';'
								// the substring call throws and both values stay "0".
								hotNum = tempLs.get(0).substring(0, tempLs.get(0).indexOf(";"));
								bookingAble = tempLs.get(0).substring(tempLs.get(0).indexOf(";") + 1, tempLs.get(0).length());
							} catch (Exception e)
							{
								e.printStackTrace();
							}
							tempMap.put("hotNum", hotNum);
							tempMap.put("bookingAble", bookingAble);
							// Cached even when parsing failed, so that type is not requested again
							// until the city changes clears hotMap.
							hotMap.put(id, tempMap);

							if (bookingAble.equals("1"))
							{
								String hot = getResources().getString(R.string.hot);
								hot = String.format(hot, hotNum);
								SpannableString ss = new SpannableString(hot);
								ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9900")), 2, 2 + hotNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								textView.setText(ss);
								isBooking.setVisibility(View.GONE);
							} else
							{
								String hot = getResources().getString(R.string.registration);
								hot = String.format(hot, hotNum);
								SpannableString ss = new SpannableString(hot);
								ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9900")), 2, 2 + hotNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								textView.setText(ss);
								isBooking.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public void onFail ( String response )
					{
						// On failure nothing is cached, and "0" is shown with the string used for
						// bookable types, colouring the single character at index 2. The next bind
						// requests again.
						String hot = getResources().getString(R.string.hot);
						hot = String.format(hot, 0);
						SpannableString ss = new SpannableString(hot);
						ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9900")), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						textView.setText(ss);
					}
				});
			}
		}
	}

	/**
	 * Moves to the next page. refreshData then notifies the existing adapter and ends the footer
	 * spinner instead of rebuilding.
	 */
	@Override
	public void onFooterRefresh ( PullToRefreshView view )
	{
		pageNum += 1;
		initData();
	}

	/**
	 * Pulling down starts no request and leaves the list as it is.
	 */
	@Override
	public void onHeaderRefresh ( PullToRefreshView view )
	{
	}

	/**
	 * Cached child views of one grid cell, stored as the cell's tag. testDriveTypeId is kept so
	 * the item click can look up hotMap for the model shown.
	 */
	static class ViewHolder {
		ImageView imageView;
		ProgressBar progressBar;
		TextView hot;
		TextView indexItemBrand;
		ImageView isBooking;
		String testDriveTypeId;
	}

	/**
	 * Grid adapter over the activity's carModelList field rather than the list passed in, so
	 * appending to that field and calling notifyDataSetChanged is enough for later pages.
	 */
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		ImageAdapter ( List<CarModel> carModelList )
		{
			inflater = LayoutInflater.from(context);
			showPop();
		}

		public int getCount ()
		{
			return carModelList.size();
		}

		public Object getItem ( int position )
		{
			return null;
		}

		public long getItemId ( int position )
		{
			return position;
		}

		// 填充布局
		public View getView ( final int position, View view, ViewGroup parent )
		{

			// Each bind reloads the image and calls loadHot, which goes to the server only for
			// types not yet in hotMap. The type id is saved on the holder for the item click
			// handler.
			final ViewHolder holder;
			// 复用view，减少通过的R.layout.item_grid_image进行实例化
			if (view == null)
			{
				view = inflater.inflate(R.layout.item_grid_image, parent, false);
				holder = new ViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
				holder.hot = (TextView) view.findViewById(R.id.hot);
				holder.indexItemBrand = (TextView) view.findViewById(R.id.index_item_brand);
				holder.isBooking = (ImageView) view.findViewById(R.id.is_booking);
				view.setTag(holder);

			} else
			{
				holder = (ViewHolder) view.getTag();
			}
			ImageLoader.getInstance().displayImage(carModelList.get(position).getSmallImgUrl(), holder.imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted ( String imageUri, View view )
				{
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(0);
				}

				@Override
				public void onLoadingFailed ( String imageUri, View view, FailReason failReason )
				{
					holder.progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete ( String imageUri, View view, Bitmap loadedImage )
				{
					holder.progressBar.setVisibility(View.GONE);
				}
			}, new ImageLoadingProgressListener() {
				@Override
				public void onProgressUpdate ( String imageUri, View view, int current, int total )
				{
					// Progress is shown as a percentage, e.g. 512 of 2048 bytes gives 25.
					holder.progressBar.setProgress(Math.round(100.0f * current / total));
				}
			});
			loadHot(carModelList.get(position).getTestDriveTypeId(), holder.hot, holder.isBooking);
			holder.indexItemBrand.setText(carModelList.get(position).getName());
			holder.testDriveTypeId = carModelList.get(position).getTestDriveTypeId();

			return view;

		}
	}

	/**
	 * 刷新数据
	 */
	private void refreshData ()
	{
		// On page 0 the header takes the first model before it is removed from the list, so the
		// grid does not repeat it: [A, B, C] shows A in the header and B, C in a new adapter.
		// Later pages are appended below with no removal.
		if (pageNum == 0)
		{
			initHeader();
			if (carModelList.size() > 0)
			{
				carModelList.remove(0);
			}
			gridView.setAdapter(new ImageAdapter(carModelList));
		} else
		{
			((ImageAdapter) gridView.getAdapter()).notifyDataSetChanged();
			mPullToRefreshView.onFooterRefreshComplete(); // 通知刷新完成
		}
	}

	/**
	 * Inflates a grid-cell layout into index_head_view, removing whatever was there, and fills it
	 * from the first model. Clicking the image repeats the grid's book-or-vote choice for
	 * headCarModel, but reloads data instead when isJump is false or no model is set. It also
	 * posts the type id to the stats endpoint.
	 */
	private void initHeader ()
	{
		final View view = LayoutInflater.from(context).inflate(R.layout.item_grid_image, null, false);
		final ViewHolder holder = new ViewHolder();
		holder.imageView = (ImageView) view.findViewById(R.id.image);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
		holder.hot = (TextView) view.findViewById(R.id.hot);
		holder.indexItemBrand = (TextView) view.findViewById(R.id.index_item_brand);
		holder.isBooking = (ImageView) view.findViewById(R.id.is_booking);
		view.setTag(holder);
		RelativeLayout rlhead = (RelativeLayout) findViewById(R.id.index_head_view);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		rlhead.removeAllViews();
		rlhead.addView(view);
		if (carModelList.size() > 0)
		{
			headCarModel = carModelList.get(0);
			holder.indexItemBrand.setText(headCarModel.getName());
		}

		// An absent model passes "", which displays the placeholder configured for empty URIs.
		ImageLoader.getInstance().displayImage(headCarModel == null ? "" : headCarModel.getSmallImgUrl(), holder.imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted ( String imageUri, View view )
			{
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress(0);
			}

			@Override
			public void onLoadingFailed ( String imageUri, View view, FailReason failReason )
			{
				holder.progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete ( String imageUri, View view, Bitmap loadedImage )
			{
				holder.progressBar.setVisibility(View.GONE);
			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate ( String imageUri, View view, int current, int total )
			{
				holder.progressBar.setProgress(Math.round(100.0f * current / total));
			}
		});
		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick ( View v )
			{
				Log.i(TAG, "isJump=======" + isJump);
				user = DBUtil.getUser(context);
				if (user == null || TextUtils.isEmpty(user.getToken()))
				{
					Toast.makeText(context, R.string.login_need_text, Toast.LENGTH_LONG).show();
					myDialog.dismiss();
					Intent intentT = new Intent(CarListActivity.this, LoginActivity.class);
					startActivity(intentT);
				} else
				{
					// While isJump is false, for instance after a start without network, a tap
					// retries initData instead.
					if (isJump)
					{
						Intent intent = new Intent(context, BrowserViewActivity.class);
						if (headCarModel == null)
						{
							initData();
						} else
						{
							final String cmid = headCarModel.getId();
							String bookingAble = "0";
							Log.i("==", "--headCarModel.getTestDriveTypeId()==" + headCarModel.getTestDriveTypeId());
							if (hotMap.get(headCarModel.getTestDriveTypeId()) != null && !TextUtils.isEmpty(hotMap.get(headCarModel.getTestDriveTypeId()).get("bookingAble")))
							{
								bookingAble = hotMap.get(headCarModel.getTestDriveTypeId()).get("bookingAble");
							}

							final String testDriverTypeId = headCarModel.getTestDriveTypeId();
							final String carModelName = headCarModel.getName();
							if (bookingAble.equals("1"))
							{
								if (user == null || TextUtils.isEmpty(user.getToken()))
								{
									Toast.makeText(context, R.string.login_need_text, Toast.LENGTH_LONG).show();
									myDialog.dismiss();
									Intent intentT = new Intent(CarListActivity.this, LoginActivity.class);
									startActivity(intentT);
								} else
								{
									// The stats post is fire-and-forget, and booking continues
									// regardless of its result.
									ServerDataControler.postRequest("http://app.cartrial.example/userapp/json/testdriverstats", ParametersUtils.getHotParam(testDriverTypeId), new ServerCallBack() {
										@Override
										public void onSuccess ( Object response )
										{
											Log.i("==", "response=" + response);
										}

										@Override
										public void onFail ( String response )
										{
											Log.i("==", "热度提交失败");
										}
									});
									String cityId = SharedPreferencesUtils.getLocalCityId(context);
									City city = ((TDriverApplication) getApplication()).getChangeCity();
									if (city != null && !TextUtils.isEmpty(city.getId()))
									{
										cityId = city.getId();
									}
									if (TextUtils.isEmpty(cityId))
									{
										Toast.makeText(context, R.string.booking_car_location_faild, Toast.LENGTH_LONG).show();
										myDialog.dismiss();
									} else
									{
										check(cmid, cityId, testDriverTypeId, carModelName);
									}
								}
							} else
							{
								if (!TextUtils.isEmpty(SharedPreferencesUtils.getVoteCarModleId(context, cmid)))
								{
									showVotePop(carModelName);
								} else
								{
									// Here the stats post doubles as the vote. The popup and the
									// local voted flag follow only its success, and a failure is
									// silent.
									ServerDataControler.postRequest("http://app.cartrial.example/userapp/json/testdriverstats", ParametersUtils.getHotParam(testDriverTypeId), new ServerCallBack() {
										@Override
										public void onSuccess ( Object response )
										{
											showVotePop(carModelName);
											SharedPreferencesUtils.setVoteCarModleId(context, cmid);
										}

										@Override
										public void onFail ( String response )
										{
										}
									});
								}
							}
						}
					} else
					{
						initData();
					}
				}
			}
		});
		// Without a model, no popularity request is made and the text keeps the layout's default.
		if (headCarModel != null)
		{
			loadHot(headCarModel.getTestDriveTypeId(), holder.hot, holder.isBooking);
		}

	}

	@Override
	protected void onDestroy ()
	{
		// Dismissed before the activity goes away so the dialog does not outlive its window.
		if (myDialog != null)
		{
			myDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult ( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The city change is stored on the application so other screens see it. The cached
		// popularity is dropped because counts are fetched per city, and the list restarts from
		// page 0.
		if (Constant.INDEX_CITY_RES_CODE == resultCode)
		{
			City changeCity = (City) data.getSerializableExtra("city");
			((TDriverApplication) getApplication()).setChangeCity(changeCity);
			((TDriverApplication) getApplication()).setEatery(null);
			city.setText(changeCity.getName());
			if (hotMap != null)
			{
				hotMap.clear();
			}
			if (carModelList != null)
			{
				carModelList.clear();
			}
			pageNum = 0; // 换城市后从第一页重新加载
			initData();
		} else if (Constant.INDEX_BRAND_RES_CODE == resultCode)
		{

			// A brand change keeps hotMap, since counts are keyed by test-drive type and fetched
			// per city, not per brand.
			brandId = data.getExtras().getString("brandid");
			String brandName = data.getExtras().getString("brandname");
			brand.setText(brandName);
			carModelList.clear();
			pageNum = 0; // 换品牌后从第一页重新加载
			initData();

		}
	}

	@Override
	protected void onResume ()
	{
		super.onResume();
		TDriverApplication application = (TDriverApplication) getApplication();
		// The application's exit flag makes this activity finish on its next resume, and the flag
		// is then cleared.
		if (application.getExit())
		{
			finish();
			application.setExit(false);
		}
	}
}
