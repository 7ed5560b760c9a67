/*
 * Lets the user pick a start or end point for a trip and returns it to the caller through
 * setResult. A place comes from a geocode search for a keyword in a city, from the device's
 * current location, or from a row in an optional list of eateries passed in the intent. Search and
 * location results are only stored by setPlace and shown until the complete button returns them.
 * Tapping an eatery returns at once with isEatery set, unless the intent says the other endpoint
 * is already an eatery.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.Log;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.TDriverApplication;
import cn.bj.dxh.testdriveruser.bean.City;
import cn.bj.dxh.testdriveruser.bean.Eatery;
import cn.bj.dxh.testdriveruser.utils.MyDialog;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;
import cn.bj.dxh.testdriveruser.utils.Utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.ArrayList;

/**
 * MapActivity--选择起点/终点界面
 */
public class MapActivity extends BaseActivity {
	/**
	 * judge为true选起点(请求100)，false选终点(请求102)。可选传入的餐厅(foods)，按城市和关键字检索地址，
	 * 或定位当前位置；结果码101返回cityname、city、latitude、longitude和isEatery。
	 */
	private String TAG = "MapActivity";
	private Context context;
	private ImageButton back;
	private Button complete;
	private EditText searchCity;
	private EditText keyWord;
	private TextView positionInformation;
	private Button locationBtn;
	private ListView foodList;
	/**
	 * Shown while a location fix is pending and dismissed when the location listener fires.
	 */
	MyDialog myDialog = new MyDialog(this);
	private boolean judge;// true起点，false终点
	/**
	 * Read from isEateryEnd when choosing the start and from isEateryStart when choosing the end,
	 * so it always describes the opposite endpoint.
	 */
	private boolean otherIsEatery;// 另一端是否已选餐厅
	private ArrayList<Eatery> foods;
	private GeoCoder mSearch;
	// 当前选中的地点
	private String placeName = "";
	/**
	 * Together with placeName, these hold the last search or location result; an empty latitude
	 * means nothing has been picked yet, which the complete button checks.
	 */
	private String city = "";
	private String latitude = "";
	private String longitude = "";

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapactivity_layout);
		context = this;
		Intent intent = getIntent();
		// Defaults to choosing the start point when the caller leaves out the flag.
		judge = intent.getBooleanExtra("judge", true);
		otherIsEatery = judge ? intent.getBooleanExtra("isEateryEnd", false)
				: intent.getBooleanExtra("isEateryStart", false);
		// May be null; a null or empty list hides the list's parent container, so FoodAdapter is
		// only created for a non-empty list.
		foods = (ArrayList<Eatery>) intent.getSerializableExtra("foods");
		getView();
		// 检索的城市：传入的城市，否则选择的城市，否则定位的城市
		String cityName = intent.getStringExtra("selectedcity");
		// Example: with no selectedcity extra and no city chosen in the application, the city
		// comes from SharedPreferencesUtils.getLocalCity.
		if (TextUtils.isEmpty(cityName)) {
			City changeCity = ((TDriverApplication) getApplication()).getChangeCity();
			cityName = changeCity == null ? SharedPreferencesUtils.getLocalCity(context) : changeCity.getName();
		}
		searchCity.setText(cityName);
		if (foods == null || foods.isEmpty()) {
			((View) foodList.getParent()).setVisibility(View.GONE);
		} else {
			foodList.setAdapter(new FoodAdapter());
		}
		// The geocoder must exist before setListener wires the search action that calls
		// mSearch.geocode.
		initSearch();
		setListener();
	}

	private void getView() {
		back = (ImageButton) findViewById(R.id.map_back);
		complete = (Button) findViewById(R.id.map_complete);
		searchCity = (EditText) findViewById(R.id.map_search_city);
		keyWord = (EditText) findViewById(R.id.map_key_word);
		positionInformation = (TextView) findViewById(R.id.map_position_information);
		locationBtn = (Button) findViewById(R.id.map_location_btn);
		foodList = (ListView) findViewById(R.id.map_select);
	}

	/**
	 * 按城市和关键字检索地址
	 */
	private void initSearch() {
		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				// A missing result or any error code shows a not-found toast and keeps the
				// previous place.
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					Toast.makeText(context, R.string.map_not_found, Toast.LENGTH_LONG).show();
				} else {
					// The city stored is whatever the city box holds when the result arrives.
					setPlace(result.getAddress(), searchCity.getText().toString().trim(),
							result.getLocation().latitude + "", result.getLocation().longitude + "");
				}
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			}
		});
	}

	private void setListener() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		keyWord.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search; other actions return false so
				// default handling goes on.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		locationBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.show();
				// The listener runs once a fix arrives, and it closes the dialog first so the
				// dialog goes away on every outcome.
				Utils.getLocal(context, new BDLocationListener() {

					@Override
					public void onReceiveLocation(BDLocation location) {
						myDialog.dismiss();
						if (location == null || TextUtils.isEmpty(location.getAddrStr())) {
							Toast.makeText(context, R.string.booking_car_location_faild, Toast.LENGTH_LONG).show();
							return;
						}
						// Removes every 市 from the reported city, so "X市" becomes "X"; a null city
						// becomes an empty string.
						String localCity = location.getCity() == null ? "" : location.getCity().replace("市", "");
						searchCity.setText(localCity);
						setPlace(location.getAddrStr(), localCity, location.getLatitude() + "",
								location.getLongitude() + "");
					}
				});
			}
		});
		foodList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 起点和终点只能有一个是餐厅
				if (otherIsEatery) {
					// The message depends on which endpoint is being chosen; OK only closes the
					// alert, and nothing is returned.
					new AlertDialog.Builder(context).setTitle(R.string.map_alert_title)
							.setMessage(judge ? R.string.map_alert_content_start : R.string.map_alert_content_end)
							.setPositiveButton(android.R.string.ok, null).show();
					return;
				}
				// The eatery's own coordinates are returned, the city is taken from the city box,
				// and isEatery is true.
				Eatery eatery = foods.get(position);
				returnPlace(eatery.getName(), searchCity.getText().toString().trim(), eatery.getLat(),
						eatery.getLon(), true);
			}
		});
		complete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// latitude stays empty until setPlace runs, so completing is blocked until a
				// search or location has succeeded.
				if (TextUtils.isEmpty(latitude)) {
					Toast.makeText(context, R.string.map_search_address_tip, Toast.LENGTH_SHORT).show();
				} else {
					returnPlace(placeName, city, latitude, longitude, false);
				}
			}
		});
	}

	private void search() {
		String cityName = searchCity.getText().toString().trim();
		String key = keyWord.getText().toString().trim();
		// The city is checked before the keyword, so when both are empty only the city tip
		// appears.
		if (TextUtils.isEmpty(cityName)) {
			Toast.makeText(context, R.string.map_check_city_tip, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(key)) {
			Toast.makeText(context, R.string.map_search_address, Toast.LENGTH_SHORT).show();
		} else {
			Log.i(TAG, "检索：" + cityName + " " + key);
			mSearch.geocode(new GeoCodeOption().city(cityName).address(key));
		}
	}

	/**
	 * 记下检索或定位到的地点，点完成时返回
	 */
	private void setPlace(String name, String cityName, String lat, String lon) {
		placeName = name;
		city = cityName;
		latitude = lat;
		longitude = lon;
		positionInformation.setText(name);
	}

	/**
	 * Every pick, whether from search, location or the list, leaves through here; the place name
	 * goes under the cityname key and the city under city.
	 */
	private void returnPlace(String name, String cityName, String lat, String lon, boolean isEatery) {
		Intent data = new Intent();
		data.putExtra("cityname", name);
		data.putExtra("city", cityName);
		data.putExtra("latitude", lat);
		data.putExtra("longitude", lon);
		data.putExtra("isEatery", isEatery);
		// The same result code is used whether a start or an end is being chosen.
		setResult(Constant.startPlaceResultCode, data);
		finish();
	}

	/**
	 * 传入的餐厅列表
	 */
	class FoodAdapter extends BaseAdapter {
		/**
		 * Built from the activity context when the adapter is created.
		 */
		private LayoutInflater inflater = LayoutInflater.from(context);

		@Override
		public int getCount() {
			return foods.size();
		}

		@Override
		public Object getItem(int position) {
			return foods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, but the two text views are looked up again on every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pop_food_adapter, parent, false);
			}
			((TextView) convertView.findViewById(R.id.name)).setText(foods.get(position).getName());
			((TextView) convertView.findViewById(R.id.address)).setText(foods.get(position).getAddress());
			return convertView;
		}
	}
}
