/*
 * Gathers everything needed for one test-drive booking and posts it as a single order: the car's
 * color and power from the server, start and end places, a date and time slot, who will drive, the
 * purpose, and a diner count when a restaurant is part of the route. onCreate reads the model id
 * from the intent and binds the views. initData then resolves city and coordinates, fetches the
 * car and the restaurant list, and chains getValidDate and one getUsedTime call per date to fill
 * days, allDays and times for the picker. Child screens report back through onActivityResult; a
 * color or power change clears car and reruns initData. The submit button validates the form, may
 * first upload a recorded voice file on a worker thread, and then calls submit().
 */
package cn.bj.dxh.testdriveruser.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bj.dxh.testdriveruser.Config;
import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.Log;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.TDriverApplication;
import cn.bj.dxh.testdriveruser.bean.Car;
import cn.bj.dxh.testdriveruser.bean.City;
import cn.bj.dxh.testdriveruser.bean.Eatery;
import cn.bj.dxh.testdriveruser.bean.JsonBaseBean;
import cn.bj.dxh.testdriveruser.controler.ServerCallBack;
import cn.bj.dxh.testdriveruser.controler.ServerDataControler;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.dialog.DateTimePickerDialog;
import cn.bj.dxh.testdriveruser.utils.DialogUtils;
import cn.bj.dxh.testdriveruser.utils.FileUtils;
import cn.bj.dxh.testdriveruser.utils.MyDialog;
import cn.bj.dxh.testdriveruser.utils.NetUtils;
import cn.bj.dxh.testdriveruser.utils.ParametersUtils;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;
import cn.bj.dxh.testdriveruser.utils.SystemBarTintManager;
import cn.bj.dxh.testdriveruser.utils.TimeUtils;
import cn.bj.dxh.testdriveruser.utils.Utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.util.TextUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingCarActivity extends Activity {
	private String TAG = "BookingCarActivity";
	private ImageButton bookingCarBack;
	private Context context;
	private TextView own;
	private String carDetailUrl;
	private ImageView color;
	private TextView powerType;
	private TextView carBrand;
	private TextView dateCurrent;
	private TextView testRide;
	private TextView useText;
	private TextView startPlace;
	private TextView endPlace;
	private TextView agreement;
	private Button submit;
	// 备注
	private String useRemarks;
	private RelativeLayout activityLayout;
	private RelativeLayout colorImage;
	private RelativeLayout powerTypeImage;
	private RelativeLayout dateCurrentImage;
	private RelativeLayout testRideImage;
	private RelativeLayout useTextImage;
	private RelativeLayout startPlaceImage;
	private RelativeLayout endPlaceImage;
	private RelativeLayout bookingCarLayout;
	private RelativeLayout timeCurrentImage;
	private TextView timeCurrent;
	private String time;
	private String currentLongitude;
	private String currentLatitude;
	private String startLongitude;
	private String startLatitude;
	private String endLongitude;
	private String endLatitude;
	private String startName;
	private String endName;
	private String powerId;
	private String colorId;
	private String carModelId;
	private String use;
	private String useId;
	private String testDriverTime;
	/**
	 * Defaults to "1"; the RISDRESCODE result sets "1" when the returned flag is true and "0" when
	 * it is false, so a booking made without visiting that screen sends "1".
	 */
	private String testDriver = "1";
	/**
	 * "1" means the user books for themselves; the FORWHORESCode result switches it to "0" and
	 * fills realName, phone, verificationCode, authenticationCard and userId.
	 */
	private String whoId = "1";
	private String cityId;
	private String phone;
	private String realName;
	private String verificationCode;

	private String authenticationCard;

	private String soundId;
	private RelativeLayout titleLayout;
	private String token;
	private MyDialog progressDialog;
	/**
	 * Display labels for the picker, one per date. Each is the date with its first five characters
	 * dropped plus a weekday, or the full-day string when that date is booked out.
	 */
	private String[] days;
	/**
	 * Raw date strings from the server, at the same index as days and times.
	 */
	private String[] allDays;// 所有日期
	/**
	 * One list of occupied-slot maps per date, replaced by the getInvalidTime responses.
	 * showTimerDialog pads it with empty lists up to INVALID_DAYS entries.
	 */
	private List<List<Map<String, String>>> times = new ArrayList<List<Map<String, String>>>();
	private List<List<Map<String, String>>> allTimes1 = new ArrayList<List<Map<String, String>>>();
	private PopupWindow genderPop;
	/**
	 * Number of slot lists the picker dialog is given. If fewer dates arrive, showTimerDialog adds
	 * empty lists to reach this count.
	 */
	private final int INVALID_DAYS = 7;
	private TextView bookingUseTip;
	private TextView bookinAboutCarTip;
	private TextView bookinTimeTip;
	private Car car;
	private ArrayList<Eatery> eateryList;
	private Eatery eatery;
	private String userId;
	private String testDriverTypeId;
	private boolean isGetDay;
	private String eateryName = "";
	private String eateryId = "";
	private TextView foodPersons;
	private ImageView reduce;
	private ImageView addition;
	/**
	 * "0" when no restaurant is involved; submit sets "1" for a restaurant start and "2" for a
	 * restaurant end.
	 */
	private String isFood = "0";
	private boolean isEateryStart;// 是否选择了餐厅作为起点
	private boolean isEateryEnd;// 是否选择了餐厅作为终点
	/**
	 * Compared with the size of a date's occupied-slot list: 4 or more entries turn that date's
	 * label into the full-day string.
	 */
	private int carOneDayUseTimes = 4;// 车辆单日可预约此车型最大同时（时间没有冲突）预约数量
	private String ImagePath;
	/**
	 * City returned by the map screen after a start pick. The end-place picker passes it on in
	 * preference to the app or stored city.
	 */
	private String selectedCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_booking_car);
		context = this;
		// From KitKat on, the status bar is made translucent and tinted with the title color.
		// Older versions instead give the title bar a fixed 48dp height with no top margin.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 激活状态栏
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活导航栏设置
			tintManager.setStatusBarTintEnabled(true);
			// 设置一个颜色给系统栏
			tintManager.setStatusBarTintResource(R.color.title_background);
		} else {
			titleLayout = (RelativeLayout) findViewById(R.id.booking_car_title);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, Utils.Dp2Px(
							context, 48));
			lp2.topMargin = 0;
			titleLayout.setLayoutParams(lp2);
		}
		// The launching intent must carry extras, because getExtras() is dereferenced directly.
		// The model id and test-drive type id are later sent with the car request and with the
		// order.
		carModelId = getIntent().getExtras().getString("carModelId");
		testDriverTypeId = getIntent().getExtras().getString("testDriverTypeId");
		carDetailUrl =getIntent().getExtras().getString("url");
		Log.i(TAG, "carModelId=" + carModelId);
		// Created before initData, because initData shows it straight away.
		progressDialog = new MyDialog(this);
		// getView must run first: initData and setListener both use the bound views and would fail
		// on null fields otherwise.
		getView();
		initData();
		setListener();
		// Runs last so the first-use guide image is added above the already-built screen.
		initTeaching();
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void initTeaching() {
		// The guide image is added as its own full-screen window and is removed only when tapped.
		// The preference is cleared right after adding it, so it appears once even if the activity
		// closes before the tap.
		if (SharedPreferencesUtils.isBookingFirst(context)) {
			final WindowManager windowManager = getWindowManager();
			final ImageView img = new ImageView(this);
			// 加载要添加的View
			WindowManager.LayoutParams params1 = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			img.setLayoutParams(params1);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setImageResource(R.drawable.booking_guide);
			// 设置参数
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_PHONE;
			params.format = PixelFormat.RGBA_8888;
			params.gravity = Gravity.FILL;
			windowManager.addView(img, params);
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 移除
					windowManager.removeView(img);
				}
			});
			SharedPreferencesUtils.setIsBookingFirst(context, false);
		}
	}

	protected void onDestroy() {
		// Dismissing here keeps the dialog's window from outliving the activity, because several
		// network callbacks may still be pending.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void initData() {
		// Stays visible until getValidDate's callback or the car request's failure dismisses it.
		progressDialog.show();
		// An empty token is not rejected here; the submit handler detects it and opens the login
		// dialog.
		token = DBUtil.getUser(context).getToken();
		City city = ((TDriverApplication) getApplication()).getChangeCity();
		eatery = ((TDriverApplication) getApplication()).getEatery();
		// With no city chosen in the app, the stored local city is used. If its id or name is
		// missing, initLocal starts an asynchronous location fix whose listener fills coordinates,
		// city id and start address later; otherwise the stored coordinates and address are read
		// now.
		if (city == null || TextUtils.isEmpty(city.getId())) {
			cityId = SharedPreferencesUtils.getLocalCityId(context);
			if (TextUtils.isEmpty(cityId)
					|| TextUtils
							.isEmpty(SharedPreferencesUtils.getLocalCity(context))) {
				initLocal();
			} else {
				currentLongitude = SharedPreferencesUtils.getLon(context);
				currentLatitude = SharedPreferencesUtils.getLat(context);
				startName = SharedPreferencesUtils.getLocalAddress(context);
			}

			// The start label shows the stored address, or the city name when no address is
			// stored. The exception is a restaurant carried in from the app: when its startOrEnd
			// is 1 it becomes the start; any other value makes it the end.
			if (eatery == null) {
				if (TextUtils.isEmpty(SharedPreferencesUtils
						.getLocalAddress(context))) {
					startPlace.setText(SharedPreferencesUtils
							.getLocalCity(context));
				} else {
					startPlace.setText(SharedPreferencesUtils
							.getLocalAddress(context));
				}
			} else if (eatery.getStartOrEnd() == 1) {
				startPlace.setText(eatery.getName());
				isEateryStart = true;
			} else {
				endPlace.setText(eatery.getName());
				endPlace.setTextSize(13);
				isEateryEnd = true;
				if (TextUtils.isEmpty(SharedPreferencesUtils
						.getLocalAddress(context))) {
					startPlace.setText(SharedPreferencesUtils
							.getLocalCity(context));
				} else {
					startPlace.setText(SharedPreferencesUtils
							.getLocalAddress(context));
				}
			}
		} else {
			// A city chosen in the app supplies the coordinates and a fallback name, and a
			// reverse-geocode of those coordinates then fills the start label with a street
			// address.
			cityId = city.getId();
			currentLongitude = city.getLon();
			currentLatitude = city.getLat();
			startName = city.getName();

			// 创建GeoCoder实例对象
			GeoCoder mSearch = GeoCoder.newInstance();
			OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
				public void onGetGeoCodeResult(GeoCodeResult result) {
					if (result == null
							|| result.error != SearchResult.ERRORNO.NO_ERROR) {
						// 详细地址检索失败
						Toast.makeText(context, "抱歉，未能找到结果",
								Toast.LENGTH_LONG).show();
					} else {
						// 获取详细地址信息检索成功
						String strInfo = String.format("纬度：%f 经度：%f",
								result.getLocation().latitude,
								result.getLocation().longitude);
						Toast.makeText(context, strInfo, Toast.LENGTH_LONG)
								.show();
					}
				}

				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
					if (result == null
							|| result.error != SearchResult.ERRORNO.NO_ERROR) {
						// 详细地址检索失败
						Toast.makeText(context, "抱歉，未能找到结果",
								Toast.LENGTH_LONG).show();
					} else {
						// 获取反向地址信息检索成功
						String address = result.getAddress();
						// 只查到国家时显示城市名
						if ("中国".equals(address)) {
							startPlace.setText(startName);
						} else {
							startPlace.setText(result.getAddress());
						}
					}
				}
			};
			mSearch.setOnGetGeoCodeResultListener(listener);
			// Float.valueOf throws NumberFormatException if the city's latitude or longitude
			// string is null or not numeric. Float keeps only about seven significant digits of
			// each coordinate.
			LatLng ptCenter = new LatLng(
					Float.valueOf(currentLatitude).floatValue(),
					Float.valueOf(currentLongitude).floatValue());
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
		}

		// Two independent requests start here: car details, which then chains the date requests,
		// and the city's restaurant list.
		if (NetUtils.isNetworkAvailable(context)) {
			Log.i(TAG, "cityId==" + cityId + "  powerId=" + powerId
					+ "  colorId=" + colorId);
			Log.i("==", "获得车辆信息");
			// On the first load powerId and colorId are still null; the reply fills them from the
			// car it returns.
			ServerDataControler.getCarInfo(token, carModelId, powerId, colorId,
					cityId, new ServerCallBack() {

						@Override
						public void onSuccess(Object response) {
							car = (Car) response;
							Log.i(TAG, "car_ID=" + car.getId());
							// Color.parseColor throws IllegalArgumentException if the server's
							// color string is not a format it accepts.
							color.setBackgroundColor(Color.parseColor(car.getColor()));
							powerType.setText(car.getPower());
							powerId = car.getPowerId();
							colorId = car.getColorId();
							carBrand.setText(car.getCarName());
							// Dates can only be asked for after car is set, because getValidDate
							// and getUsedTime both use car.getId().
							getValidDate();
						}

						@Override
						public void onFail(String response) {
							Toast.makeText(context,
									Constant.ERROR_TIP.get(response),
									Toast.LENGTH_LONG).show();
							if (car != null) {
								color.setBackgroundColor(Color.parseColor(car
										.getColor()));
								powerType.setText(car.getPower());
							}
							progressDialog.dismiss();
						}
					});

			ServerDataControler.getEaterys(token, cityId,
					new ServerCallBack() {

						@Override
						public void onSuccess(Object response) {
							// Kept for the map screen ("foods") and for matching restaurant names
							// in onActivityResult; it stays null after a failure.
							eateryList = (ArrayList<Eatery>) response;
						}

						@Override
						public void onFail(String response) {
							eateryList = null;
						}
					});
		} else {
			Toast.makeText(context, R.string.index_data_error,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void getValidDate() {
		if (NetUtils.isNetworkAvailable(context)) {
			ServerDataControler.getValidDate(token, car.getId(),
					new ServerCallBack() {

						@Override
						public void onSuccess(Object response) {
							List<String> dates = (List<String>) response;
							// The three structures are rebuilt together. times gets an empty
							// placeholder for each date first, so the set(index, ...) calls in
							// getUsedTime always find a slot.
							if (dates != null && dates.size() > 0) {
								int i = 0;
								days = new String[dates.size()];
								allDays = new String[dates.size()];
								times.clear();
								// Index i keeps days, allDays, times and the per-day slot requests
								// aligned, so days[i], allDays[i] and times[i] describe the same date.
								for (String day : dates) {
									allDays[i] = day;
									times.add(new ArrayList<Map<String, String>>());
									if (!TextUtils.isEmpty(day)) {
										days[i] = day.substring(5) + " "
												+ TimeUtils.getWeekday(day);
									}
									// One getInvalidTime request is sent per date; its response
									// replaces the date's empty slot list at the same index.
									getUsedTime(i++, allDays);
								}
							}
							Log.i(TAG, "days=" + dates.size());
							// Dismissed as soon as the dates arrive, without waiting for the
							// per-date slot replies. A picker opened early can still show empty
							// slot lists.
							progressDialog.dismiss();
						}

						@Override
						public void onFail(String response) {
							// Clearing days and allDays makes showTimerDialog report that no date
							// is available instead of opening the picker.
							isGetDay = false;
							if (days != null) {
								days = null;
								allDays = null;
							}
							if (times != null) {
								times.clear();
							}
							progressDialog.dismiss();
						}
					});
		} else {
			isGetDay = false;
		}
	}

	private void getUsedTime(final int index, final String[] dates) {
		if (NetUtils.isNetworkAvailable(context)) {
			Log.i("==", "获得以占用的时间段" + dates[index]);
			// index and dates are final so the callback writes to the same position it asked
			// about, even after later calls have started.
			ServerDataControler.getInvalidTime(token, car.getId(), dates[index],
					new ServerCallBack() {

						@Override
						public void onSuccess(Object response) {
							List<Map<String, String>> responsels = (List<Map<String, String>>) response;
							// Stored at the request's index, so the order of the callbacks
							// does not matter.
							times.set(index, responsels);
							// Example: with carOneDayUseTimes at 4, a reply listing 4 occupied
							// slots replaces days[index] with the full-day string. The picker
							// returns that string, and showTimerDialog and checkBookingCarData
							// search for it.
							if (responsels.size() >= carOneDayUseTimes) {
								days[index] = context.getResources().getString(
										R.string.booking_car_time_full);
							}
						}

						@Override
						public void onFail(String response) {
							// Any failure code except "0000000" marks the dates as not loaded;
							// either way this date keeps an empty slot list.
							if (!response.equals("0000000")) {
								isGetDay = false;
							}
							List<Map<String, String>> tmp = new ArrayList<Map<String, String>>();
							times.set(index, tmp);
							// The "1001005" code shows the date as full, as a full slot count does.
							if (response.equals("1001005")) {
								days[index] = context.getResources()
										.getString(
												R.string.booking_car_time_full);
							}
						}
					});
		} else {
			isGetDay = false;
		}
	}

	private void initLocal() {
		// The listener is the inner MyLocationListener, so the fix updates this activity's
		// coordinates, city id and start label when it arrives.
		BDLocationListener myListener = new MyLocationListener();
		Utils.getLocal(context, myListener);
	}

	private void setListener() {
		startPlaceImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Picking a new start drops a restaurant that came in as the start, and
				// clearEatery also resets both flags and the app-wide restaurant. The start name
				// is blanked before the map opens, so backing out leaves it empty and
				// checkBookingCarData then refuses the booking.
				if (eatery != null
						&& eatery.getStartOrEnd() == 1) {
					clearEatery();
				}
				startPlace.setText("");
				startName = "";
				isEateryStart = false;
				Intent intent = new Intent(BookingCarActivity.this,
						MapActivity.class);
				intent.putExtra("colorid", colorId);
				intent.putExtra("powerid", powerId);
				intent.putExtra("carmodelid", carModelId);
				intent.putExtra("judge", true);
				// Besides the current car choices, the map gets the restaurant list and whether
				// the end is already a restaurant.
				intent.putExtra("isEateryEnd", isEateryEnd);
				// 设置bundle对象
				Bundle bundle = new Bundle();
				bundle.putSerializable("foods", eateryList);
				// 传入Activity
				intent.putExtras(bundle);
				startActivityForResult(intent, Constant.startPlaceRequestCode);
			}
		});

		endPlaceImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the start handler for a restaurant whose startOrEnd is 2; it clears
				// endName and isEateryEnd before opening the map.
				if (eatery != null
						&& eatery.getStartOrEnd() == 2) {
					clearEatery();
				}
				endPlace.setText("");
				endName = "";
				isEateryEnd = false;
				Intent intent = new Intent(BookingCarActivity.this,
						MapActivity.class);
				intent.putExtra("judge", false);
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("foods", eateryList);
				intent.putExtras(bundle);
				
				intent.putExtra("isEateryStart", isEateryStart);
				// 如果没有选择地址，就需要传递城市给地图
				if (null == selectedCity) {
					City city = ((TDriverApplication) getApplication())
							.getChangeCity();
					String cityName;
					if (city == null || TextUtils.isEmpty(city.getId())) {
						cityId = SharedPreferencesUtils
								.getLocalCityId(context);
						if (TextUtils.isEmpty(cityId)
								|| TextUtils.isEmpty(SharedPreferencesUtils
										.getLocalCity(context))) {
							// The location lookup is asynchronous, so this intent still carries
							// the stored city name read immediately, which may be empty.
							initLocal();
							cityName = SharedPreferencesUtils
									.getLocalCity(context);
							intent.putExtra("selectedcity", cityName);
							startActivityForResult(intent, Constant.endPlaceRequestCode);
						} else {
							cityName = SharedPreferencesUtils
									.getLocalCity(context);
							intent.putExtra("selectedcity", cityName);
							startActivityForResult(intent, Constant.endPlaceRequestCode);
						}
					} else {
						// Also overwrites cityId with the app's chosen city as a side effect.
						cityId = city.getId();
						cityName = city.getName();
						intent.putExtra("selectedcity", cityName);
						startActivityForResult(intent, Constant.endPlaceRequestCode);
					}
				} else {
					intent.putExtra("selectedcity", selectedCity);
					startActivityForResult(intent, Constant.endPlaceRequestCode);
				}
			}
		});
		bookingCarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						IndividualCenterBrowser.class);
				intent.putExtra("source", "agreement");
				intent.putExtra("url",
						"http://wx.testdrive.example/wechat/static/jsp/xieyi.jsp");
				startActivity(intent);
			}
		});

		bookingCarLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookingCarActivity.this,
						AboutCarActivity.class);
				// The answer comes back with FORWHORESCode and sets whoId and the driver details.
				startActivityForResult(intent, Constant.FORWHOREQCode);
			}
		});

		colorImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookingCarActivity.this,
						PowerActivity.class);
				// cORp true asks the same picker for colors, and false (below) asks it for power
				// types. Each sends the current city, model and power ids.
				intent.putExtra("cORp", true);
				intent.putExtra("cityid", cityId);
				intent.putExtra("powerid", powerId);
				intent.putExtra("carmodelid", carModelId);
				startActivityForResult(intent, Constant.CARCOLORREQCODE);
			}
		});

		powerTypeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookingCarActivity.this,
						PowerActivity.class);
				intent.putExtra("cORp", false);
				intent.putExtra("cityid", cityId);
				intent.putExtra("carmodelid", carModelId);
				intent.putExtra("powerid", powerId);
				startActivityForResult(intent, Constant.POWERREQCODE);
			}
		});

		testRideImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookingCarActivity.this,
						TestDriveActivity.class);
				// Passes the current who-id so the test-drive screen gets the booking owner.
				intent.putExtra("forWhoBooking", whoId);
				startActivityForResult(intent, Constant.RISDREQCODE);
			}
		});

		useTextImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookingCarActivity.this,
						UseActivity.class);
				// Hands the previous purpose id and remark to the purpose screen; its result
				// replaces use, useId and useRemarks.
				intent.putExtra("useid", useId);
				intent.putExtra("remark", useRemarks);
				startActivityForResult(intent, Constant.USEREQCODE);
			}
		});

		dateCurrentImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimerDialog();
				// The tip is hidden even when showTimerDialog returns early because no dates are
				// loaded.
				bookinTimeTip.setVisibility(View.GONE);
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetUtils.isNetworkAvailable(context)) {
					if (checkBookingCarData()) {
						progressDialog.show();
						// The progress dialog is already showing at this point; the empty-token
						// path dismisses it before opening the login dialog.
						if (token.isEmpty()) {
							progressDialog.dismiss();
							DialogUtils.showDialog(context);
						} else {
							if (car != null && car.getId() != null) {
								// Without a stored recording path the order is sent at once.
								// Otherwise the file is uploaded on a new thread, because the
								// upload is a blocking network call; the order is sent only after
								// the upload reports success.
								final String soundPath = SharedPreferencesUtils.getSoundPath(context);
								if(TextUtils.isEmpty(soundPath)){
									Log.i(TAG,"直接提交资料");
									submit();
								}else{
									new Thread(new Runnable() {
										@Override
										public void run() {
											String strRes = "";
											HashMap<String, String> map = new HashMap<String, String>();
											map.put("token", DBUtil.getUser(
													context).getToken());
											try {
												if (soundPath != null) {
													File f = new File(soundPath);
													strRes = FileUtils
															.uploadSubmit(
																	Config.URL_VOICE_FILE_UPLOAD,
																	map, f);
													// The success code "1000001" is checked twice: the
													// first check stores the id or sends message 1, the
													// second decides whether to submit.
													if (JsonBaseBean
															.getJsonValue(
																	JsonBaseBean
																			.getJsonObj(strRes),
																	"code")
															.equals("1000001")) {
														// The data field becomes soundId, which submit()
														// sends with the order; without a recording it stays
														// null.
														soundId = JsonBaseBean
																.getJsonValue(
																		JsonBaseBean
																				.getJsonObj(strRes),
																		"data");
													} else {
														// Message 1 runs on the handler's thread: it
														// dismisses the dialog, shows a failure toast,
														// deletes the recorded file and clears its stored
														// path, and the booking is not sent.
														handler.sendEmptyMessage(1);
													}

												} else {
													handler.sendEmptyMessage(2);
												}
												if	("1000001".equals(JsonBaseBean
														.getJsonValue(
																JsonBaseBean
																		.getJsonObj(strRes),
																"code"))) {
													Log.i(TAG, "上传语音成功");
													submit();
												}
											} catch (Exception e) {
												e.printStackTrace();
												handler.sendEmptyMessage(1);
											}

										}
									}).start();
								}
							} else {
								Log.i(TAG, "初始化失败");
							}
						}
					}
				} else {
					Toast.makeText(context, R.string.my_test_driver_net_error,
							Toast.LENGTH_LONG).show();
				}
			}
		});

		reduce.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count only matters when a restaurant is the start or end; otherwise a toast
				// explains that.
				if (!isEateryStart && !isEateryEnd) {
					Toast.makeText(context,
							R.string.about_car_food_persons,
							Toast.LENGTH_LONG).show();
				} else {
					// The label is stored as a number followed by the "人" suffix. Integer.parseInt
					// throws if what is left after removing the suffix is not a plain integer.
					String people = foodPersons.getText().toString()
							.replace("人", "");
					int person = Integer.parseInt(people);
					// The lower bound is 1: "1人" stays "1人", and "3人" becomes "2人".
					if (person > 1) {
						person--;
					}
					foodPersons.setText(String.valueOf(person) + "人");
				}
			}
		});

		addition.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isEateryStart && !isEateryEnd) {
					Toast.makeText(context,
							 R.string.about_car_food_persons,
							Toast.LENGTH_LONG).show();
				} else {
					String people = foodPersons.getText().toString()
							.replace("人", "");
					int person = Integer.parseInt(people);
					// The upper bound is 20: "20人" stays, and "19人" becomes "20人".
					if (person < 20) {
						person++;
					}
					foodPersons.setText(String.valueOf(person) + "人");
				}
			}
		});
	}

	private void submit() {
		// A start never picked on the map has no coordinates of its own, so the current location
		// stands in for it.
		if(TextUtils.isEmpty(startLongitude)){
			startLongitude = currentLongitude;
		}
		if(TextUtils.isEmpty(startLatitude)){
			startLatitude = currentLatitude;
		}
		// A restaurant carried in from the app overrides the chosen coordinates and names with its
		// own location and address, and sets isFood and eateryId to match.
		if (eatery != null) {
			if (eatery.getStartOrEnd() == 1) {
				isFood ="1";
				startLongitude = eatery.getLon();
				startLatitude = eatery.getLat();
				startName = eatery.getAddress();
			} else {
				isFood ="2";
				endLongitude = eatery.getLon();
				endLatitude = eatery.getLat();
				endName = eatery.getAddress();
			}
			eateryId = eatery.getId();
		}
		// 如果选择了餐厅就返回餐厅标签
		if (isEateryStart) {
			isFood = "1";
		}
		if (isEateryEnd) {
			isFood = "2";
		}
		// Arguments are positional and must stay in the order getOrderParam expects. The diner
		// count goes as the bare number from the label; with no restaurant it is whatever the
		// label currently shows.
		ServerDataControler.postRequest(Config.URL_USER_ORDER_SUBMIT, 
				ParametersUtils.getOrderParam(DBUtil.getUser(context).getToken(), 
				testDriverTime, 
				startName,
				endName, 
				testDriver,
				startLongitude,
				startLatitude,
				endLongitude,
				endLatitude,
				currentLongitude,
				currentLatitude,
				useRemarks,
				car.getId(),
				soundId,
				whoId,
				realName,
				phone,
				authenticationCard, 
				verificationCode,
				use, 
				userId,
				testDriverTypeId,
				isFood,
				eateryId,
				foodPersons.getText().toString().replace("人", "")), 
				new ServerCallBack() {

					@Override
					public void onSuccess(Object response) {
						progressDialog.dismiss();
						Log.i(TAG,"成功了："+response);
						// Success clears the restaurant state and the stored voice path so the
						// next booking starts clean.
						clearEatery();
						SharedPreferencesUtils.SetSoundPath(context, "");
						progressDialog.dismiss();
						showPop();
						// A second request for the test-drive type is sent after the popup
						// appears; its result is only logged and does not affect the booking.
						ServerDataControler.postRequest("http://app.testdrive.example/userapp/json/testdriverstats", ParametersUtils.getHotParam(testDriverTypeId), new ServerCallBack() {
							
							@Override
							public void onSuccess(Object response) {
								Log.i("==", "response="+response);
							}
							
							@Override
							public void onFail(String response) {
								Log.i("==", "热度提交失败");
							}
						});
					}
					
					@Override
					public void onFail(String response) {
						progressDialog.dismiss();
						// This one response code closes the activity after its toast; every other
						// failure keeps the form open so the user can retry.
						if("1003008".equals(response)){
							Toast.makeText(context, Constant.ERROR_TIP.get(response),
									Toast.LENGTH_SHORT).show();
							finish();
						}else{
							Toast.makeText(context, Constant.ERROR_TIP.get(response),
									Toast.LENGTH_SHORT).show();	
						}
					}
				});
	}

	protected void showPop() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.pop_booking_car_success,
				null);
		Button determine = (Button) view.findViewById(R.id.pop_determine);
		Button share = (Button) view.findViewById(R.id.pop_share);
		TextView popText = (TextView) view
				.findViewById(R.id.booking_car_pop_bottom_text);
		String sAgeFormat = getResources().getString(
				R.string.booking_car_success_tip);
		// The success text is a format resource filled with the car's name, so car must still be
		// set when this runs.
		String sFinalAge = String.format(sAgeFormat, car.getCarName());
		popText.setText(sFinalAge);
		genderPop = new PopupWindow(view, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// A non-null background drawable lets a focusable PopupWindow close on back or an outside
		// touch on older Android versions.
		genderPop.setBackgroundDrawable(new BitmapDrawable());
		genderPop.setFocusable(true);
		// Anchored to the activity's root layout and filling it, so the popup covers the whole
		// form.
		genderPop.showAtLocation(activityLayout, Gravity.FILL,
				0, 0);

		determine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				genderPop.dismiss();
				// Closing the popup also leaves the booking screen through onBackPressed.
				onBackPressed();
			}
		});

		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = "http://wx.testdrive.example/wechat/web/testdrivetypes"
						+ "我刚刚通过试驾宝成功预约了"
						+ "“车型”"
						+ "上门试车服务，快来一起体验拿好礼吧。";
				// The share text is built as a fixed string and handed to the shared share popup.
				DialogUtils.sharePop(BookingCarActivity.this, title);
			}
		});
	}

	public void showTimerDialog() {
		// days is null or empty when no dates loaded or the date request failed, so nothing is
		// opened.
		if (days == null || days.length == 0) {
			Toast.makeText(context, R.string.booking_car_not_used,
					Toast.LENGTH_LONG).show();
			return;
		}

		// The picker dialog expects INVALID_DAYS (7) slot lists. If only 3 dates came, 4 empty
		// lists are added so it can still be built.
		if (null != times && times.size() < INVALID_DAYS) {
			// 显示不全的补空，用于填充确认对话框
			for (int i = times.size(); i < INVALID_DAYS; i++) {
				List<Map<String, String>> tmp = new ArrayList<Map<String, String>>();
				times.add(tmp);
			}
		}

		// days, times and allDays are passed together and rely on sharing indices for each date.
		DateTimePickerDialog bv = new DateTimePickerDialog(this, days,
				times, allDays);
		bv.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
			public void OnDateTimeSet(AlertDialog dialog, String date) {
				// The picker's text is converted to a time string: "日" becomes a space, "点"
				// becomes ":", and "分" is dropped, so a value ending in "日10点30分" shows as "10:30"
				// and is stored as "10:30:00".
				testDriverTime = date.replace("日", " ").replace("点", ":")
						.replace("分", "");
				dateCurrent.setText(testDriverTime);
				testDriverTime += ":00";
				// These toasts only warn, because testDriverTime is still saved. The full-day and
				// "已满" markers survive the replacements above, so checkBookingCarData rejects the
				// value at submit.
				if (date.indexOf(context.getResources().getString(
						R.string.booking_car_time_full)) >= 0) {
					Toast.makeText(context, R.string.booking_car_date_full,
							Toast.LENGTH_LONG).show();
				}

				if (date.indexOf("已满") >= 0) {
					Toast.makeText(context, R.string.booking_car_hour_invalid,
							Toast.LENGTH_LONG).show();
				}
			}
		});
		bv.show();
	}

	protected boolean checkBookingCarData() {
		// Every check runs even after a failure, so each problem gets its own toast; the result is
		// false if any check fails. The end place is not checked here.
		boolean isOk = true;
		if (car == null || TextUtils.isEmpty(car.getId())) {
			Toast.makeText(context, R.string.my_test_driver_car_error,
					Toast.LENGTH_SHORT).show();
			isOk = false;
		}
		if (TextUtils.isEmpty(startName)) {
			Toast.makeText(context, R.string.my_test_driver_start_address_null,
					Toast.LENGTH_SHORT).show();
			isOk = false;
		}
		if (TextUtils.isEmpty(testDriverTime)) {
			Toast.makeText(context, R.string.booking_car_date_null,
					Toast.LENGTH_LONG).show();
			isOk = false;
		} else {
			if (testDriverTime.indexOf(context.getResources().getString(
					R.string.booking_car_time_full)) >= 0) {
				Toast.makeText(context, R.string.booking_car_date_full,
						Toast.LENGTH_LONG).show();
				isOk = false;
			}
			if (testDriverTime.indexOf("已满") >= 0) {
				Toast.makeText(context, R.string.booking_car_hour_invalid,
						Toast.LENGTH_LONG).show();
				isOk = false;
			}
		}
		return isOk;
	}

	private void getView() {
		// All views come from activity_booking_car; every field used by the listeners and
		// callbacks is assigned here.
		bookingCarBack = (ImageButton) findViewById(R.id.booking_car_back);
		startPlace = (TextView) findViewById(R.id.booking_car_start_place);
		endPlace = (TextView) findViewById(R.id.booking_car_end_place);
		submit = (Button) findViewById(R.id.booking_car_submit);
		own = (TextView) findViewById(R.id.booking_car_own);
		color = (ImageView) findViewById(R.id.booking_car_white);
		powerType = (TextView) findViewById(R.id.booking_car_power_type);
		dateCurrent = (TextView) findViewById(R.id.booking_car_date_current);
		testRide = (TextView) findViewById(R.id.booking_car_test_ride);
		useText = (TextView) findViewById(R.id.booking_car_use_text);
		carBrand = (TextView) findViewById(R.id.booking_car_brand);
		bookingUseTip = (TextView) findViewById(R.id.booking_car_use_text_tip);
		bookinAboutCarTip = (TextView) findViewById(R.id.booking_car_user_text_tip);
		bookinTimeTip = (TextView) findViewById(R.id.booking_car_date__tip);
		agreement = (TextView) findViewById(R.id.booking_car_agreement);

		colorImage = (RelativeLayout) findViewById(R.id.booking_car_color_layout);
		powerTypeImage = (RelativeLayout) findViewById(R.id.booking_car_power_layout);
		dateCurrentImage = (RelativeLayout) findViewById(R.id.booking_car_date_current_image);
		testRideImage = (RelativeLayout) findViewById(R.id.booking_car_test_drive_layout);
		useTextImage = (RelativeLayout) findViewById(R.id.booking_car_use_layout);

		startPlaceImage = (RelativeLayout) findViewById(R.id.booking_car_start_place_layout);
		endPlaceImage = (RelativeLayout) findViewById(R.id.booking_car_end_place_layout);
		
		bookingCarLayout = (RelativeLayout) findViewById(R.id.booking_car_layout);
		activityLayout = (RelativeLayout) findViewById(R.id.activity_booking_car_layout);
		
		foodPersons = (TextView)findViewById(R.id.booking_car_persons_edit);
		reduce = (ImageView) findViewById(R.id.booking_car_reduce);
		addition = (ImageView) findViewById(R.id.booking_car_addition);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches are chosen by result code. Start and end places share one result code and are
		// told apart by request code. data is dereferenced without a null check, so each child
		// screen must return extras with these result codes.
		if (Constant.startPlaceResultCode == resultCode) {
			String cityName = data.getExtras().getString("cityname");
			String city = data.getExtras().getString("city");
			String latitude = data.getExtras().getString("latitude");
			String longitude = data.getExtras().getString("longitude");
			if (Constant.startPlaceRequestCode == requestCode) {
				startPlace.setText(cityName);
				startName = cityName;
				startLatitude = latitude;
				startLongitude = longitude;
				selectedCity = city;
				// After a restaurant pick, "cityname" holds the restaurant's name. The first entry
				// in eateryList with that name supplies the street address sent as startName and
				// the eatery id; with no match the name itself stays as startName.
				isEateryStart = data.getExtras().getBoolean("isEatery");
				// 如果选择了餐厅
				if (isEateryStart) {
					Iterator<Eatery> iterator = eateryList.iterator();
					Eatery eatery;
					while (iterator.hasNext()) {
						eatery = iterator.next();
						if (cityName.equals(eatery.getName())) {
							//拼接上地址
							startName = eatery.getAddress();
							eateryName = cityName;
							eateryId = eatery.getId();
							break;
						}
					}
				}
			} else {
				endPlace.setText(cityName);
				endPlace.setTextSize(13);
				endName = cityName;
				endLatitude = latitude;
				endLongitude = longitude;
				// Same handling as the start branch, writing the end fields instead.
				isEateryEnd = data.getExtras().getBoolean("isEatery");
				// 如果选择了餐厅
				if (isEateryEnd) {
					Iterator<Eatery> iterator = eateryList.iterator();
					Eatery eatery;
					while (iterator.hasNext()) {
						eatery = iterator.next();
						if (cityName.equals(eatery.getName())) {
							//拼接上地址
							endName = eatery.getAddress();
							eateryName = cityName;
							eateryId = eatery.getId();
							break;
						}
					}
				}
			}
		} else if (Constant.FORWHORESCode == resultCode) {
			String who = data.getExtras().getString("who");
			bookinAboutCarTip.setVisibility(View.GONE);
			// Booking for oneself clears the real name, identity card and user id; phone and
			// verificationCode keep any earlier values.
			if (context.getString(R.string.about_car_own).equals(who)) {
				whoId = "1";
				userId = "";
				//当选择是自己时就不用让用户输入真实姓名和身份证
				realName = "";
				authenticationCard = "";
			} else {
				whoId = "0";
				realName = data.getExtras().getString("realName");
				phone = data.getExtras().getString("phone");
				verificationCode = data.getExtras().getString("verificationCode");
				authenticationCard = data.getExtras().getString("authenticationCard");
				userId = data.getExtras().getString("userid");
			}
			own.setText(who);
		} else if (Constant.CARCOLORRESCODE == resultCode) {
			// Clearing car makes initData fetch the car again for the new color id before dates
			// are reloaded.
			car = null;
			String colors = data.getExtras().getString("color");
			colorId = data.getExtras().getString("colorid");
			// Only 7-character strings such as "#FF0000" are applied here; anything else leaves
			// the swatch until the car request sets it.
			if (!TextUtils.isEmpty(colors) && colors.trim().length() == 7) {
				color.setBackgroundColor(Color.parseColor(colors.trim()));
			}
			initData();
		} else if (Constant.POWERRESCODE == resultCode) {
			car = null;
			String power = data.getExtras().getString("power");
			powerId = data.getExtras().getString("powerid");
			powerType.setText(power);
			// colorId is cleared so the next car request goes out with the new power and no color.
			colorId = null;
			initData();
		} else if (Constant.RISDRESCODE == resultCode) {
			boolean isRide = data.getExtras().getBoolean("test");
			if (isRide) {
				testDriver = "1";
				testRide.setText(context
						.getString(R.string.test_driver_test_ride));
			} else {
				testDriver = "0";
				testRide.setText(context
						.getString(R.string.test_driver_test_driver));
			}
		} else if (Constant.USERESCODE == resultCode) {
			use = data.getExtras().getString("use");
			if (!TextUtils.isEmpty(use)) {
				// A comma-separated list shows only its first item followed by dots: "a,b,c" shows
				// "a......". A single item is shown as is.
				if (use.split(",").length > 1) {
					useText.setText(use.substring(0, use.indexOf(",")) + "......");
				}else{
					useText.setText(use);
				}
			}			
			useId = data.getExtras().getString("useid");
			useRemarks = data.getExtras().getString("remark");
			bookingUseTip.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Created during activity construction on the main thread, so it binds to the main looper. The
	 * upload thread posts to it for anything that touches views or preferences.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Upload failure: deletes the recording file as well as clearing its path.
			case 1:
				progressDialog.dismiss();
				Toast.makeText(context, R.string.booking_car_sound_fail, Toast.LENGTH_SHORT).show();
				FileUtils.deleteFile(new File(SharedPreferencesUtils
						.getSoundPath(context)));
				SharedPreferencesUtils.SetSoundPath(context, "");
				break;
			// A missing recording path clears only the stored path and deletes no file.
			case 2:
				progressDialog.dismiss();
				Toast.makeText(context, R.string.booking_car_sound_path_fail, Toast.LENGTH_LONG).show();
				SharedPreferencesUtils.SetSoundPath(context, "");
				break;
			default:
				break;
			}
		};
	};

	private void clearEatery() {
		// Resets both the activity's copy and the application-wide one, so a later screen or
		// booking no longer sees the restaurant.
		eatery = null;
		isEateryStart = false;
		isEateryEnd = false;
		((TDriverApplication) getApplication()).setEatery(null);
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix only shows a toast; coordinates, city id and start place stay as they
			// were.
			if (null == location) {
				Toast.makeText(context, R.string.my_test_driver_location_faild,
						Toast.LENGTH_LONG).show();
			} else {
				// The fix is saved as current coordinates and in preferences. The city id then
				// comes from a separate server lookup on the same coordinates.
				currentLongitude = location.getLongitude() + "";
				currentLatitude = location.getLatitude() + "";
				location.getCity();
				SharedPreferencesUtils.setLocalAddress(context,
						location.getAddrStr());
				SharedPreferencesUtils.setLat(context, location.getLatitude()
						+ "");
				SharedPreferencesUtils.setLon(context,
						location.getLongitude() + "");
				ServerDataControler.getCityByGPS(location.getLongitude() + "",
						location.getLatitude() + "", new ServerCallBack() {

							@Override
							public void onSuccess(Object response) {
								try {
									JSONObject jo = (JSONObject) response;
									// The city id is taken from the response only when it has a
									// "name" key. A response without it goes to onFail, which
									// shows the location-failed toast.
									if (jo != null && jo.has("name")) {
										cityId = jo.getString("id");
										SharedPreferencesUtils.setLocalCity(
												context, jo.getString("name"));
										SharedPreferencesUtils.setLocalCityId(
												context, jo.getString("id"));
										SharedPreferencesUtils
												.getLon(context);
									} else {
										onFail("");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(String response) {
								Toast.makeText(context,
										R.string.my_test_driver_location_faild,
										Toast.LENGTH_LONG).show();
							}
						});
				// The start label and name are set right away from the fix's address, without
				// waiting for the city lookup.
				startPlace.setText(location.getAddrStr());
				startName = location.getAddrStr();
			}
		}
	}
}
