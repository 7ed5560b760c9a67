/*
 * Shows a screen where the user picks a city or a car brand from a server-loaded list grouped
 * under A–Z letter headers, with a letter index beside it and an autocomplete search box above it.
 * The string extra "city_brand_judge" sets the mode: 1 loads cities with isshow=1, 2 loads brands,
 * and 3 loads cities with isshow=0. On success the network callback fills parallel lists of
 * initials and names, then posts message 1 to the handler, which dismisses the progress dialog and
 * builds the grouped list in refreshData. Tapping a name returns it with setResult and finishes,
 * while tapping an index letter or a search suggestion only scrolls the main list.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.Log;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.Brand;
import cn.bj.dxh.testdriveruser.bean.City;
import cn.bj.dxh.testdriveruser.controler.ServerCallBack;
import cn.bj.dxh.testdriveruser.controler.ServerDataControler;
import cn.bj.dxh.testdriveruser.utils.MyDialog;
import cn.bj.dxh.testdriveruser.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市或者品牌的页面
 *
 */
public class CheckCityActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Cities from the server; null in brand mode, before data arrives, or when offline, which is
	 * why the text watcher checks it.
	 */
	private List<City> list;
	private List<Brand> listBrand;
	private ListView lv, lvRetrieval;
	private AutoCompleteTextView search;
	private CityAdapter adapter;
	/**
	 * Filled only for cities, and never read by the list-building code.
	 */
	private List<String> pinyinSpelling;// 城市名称的拼音
	/**
	 * Parallel to citySet by index. For cities it holds the first pinyin character; for brands it
	 * holds the brand's whole getPinyin() value, so refreshData places a brand only when that
	 * value equals a letter, ignoring case.
	 */
	private List<String> pinyinSet;// 城市的拼音首字符集合
	private List<String> citySet;//城市的名称集合
	/**
	 * Serves three purposes: header text in the main list, rows of the side index, and the test
	 * for whether a main-list row is a header.
	 */
	String[] letter = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W","X", "Y", "Z"};
	/**
	 * The flattened main list, e.g. ["B", name1, name2, "S", name3], where a header is followed by
	 * the names under it. Any name exactly equal to a capital letter would be treated as a header.
	 */
	private List<String> letterToCity = new ArrayList<String>();
	private Button rightBtn;
	private ImageButton back;
	private TextView title;
	private String str = "";
	private boolean isAble;
	private Context context;
	/**
	 * 1 = cities with isshow=1, 2 = brands, 3 = cities with isshow=0; other values load nothing
	 * and set no title.
	 */
	private int cityBrandJudge;//设置相关判断的值，用于切换
	private int count;
	MyDialog myDialog = new MyDialog(this);
	private String TAG = "CheckCityActivity";

	/**
	 * Built on the main thread, so network callbacks reach the UI through it. Every message
	 * dismisses the dialog; message 1 also builds the list, while message 2 (sent on failure) does
	 * nothing more.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (myDialog != null) {
				myDialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				refreshData();
				break;
			
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_city);
		context = this;
		// The caller must pass the mode as a numeric string; a missing or non-numeric extra makes
		// parseInt throw and the screen fails to open.
		cityBrandJudge = Integer.parseInt(getIntent().getStringExtra("city_brand_judge"));
		search = (AutoCompleteTextView) findViewById(R.id.search_city);
		// The load starts before the views are looked up, but refreshData runs later from the
		// handler's queue, after onCreate has assigned lv below.
		initCityDatas();
		getView();
		setListener();
		Log.i(TAG, cityBrandJudge+"");
		// 为autocompletetextview添加内容变更的监听
		search.addTextChangedListener(new TextWatcher() {
			// 内容变更时
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 进行一个内容过滤处理，品牌或城市未到时没有适配器
				if (adapter != null) {
					// Matches the typed text against the city adapter's items; in brand mode no
					// adapter is ever set, so typing filters nothing.
					adapter.getFilter().filter(search.getText().toString());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// 在内容变更之后
			public void afterTextChanged(Editable s) {
				Log.i(TAG, "afterTextChanged");
				// Starts true and is cleared when any city name contains the typed text, so the
				// tip shows only when nothing matches.
				isAble = true;
				// 输入为空或没有城市列表（品牌模式、数据未到）时不做处理
				if (TextUtils.isEmpty(s.toString()) || list == null) {
				} else {
					// Plain case-sensitive substring test on each name; one hit anywhere
					// suppresses the "no such city" tip.
					for (int i = 0; i < list.size(); i++) {
						if ( list.get(i).getName().indexOf(s.toString()) >= 0) {
							isAble = false;
							
						}
					}
					if (isAble) {
					Toast.makeText(context, R.string.check_city_tip, Toast.LENGTH_LONG)
						.show();
					}
				}
			}
		});

		/** 当选中某一城市时激发 **/
		search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Items come from the CityAdapter set in the success callback, so each one is a
				// City.
				City city = (City) search.getAdapter().getItem(arg2);
				// 显示出城市名字
				search.setText(city.getName());
				Toast.makeText(CheckCityActivity.this, city.getName(), Toast.LENGTH_SHORT)
						.show();
				// 在列表中找到该城市，将ListView定位到该处
				for (int i = 0; i < letterToCity.size(); i++) {
					if (city.getName().equals(letterToCity.get(i))) {
						lv.setSelection(i);
						break;
					}
				}
			}
		});
		// Both lists share this activity as their click listener, and onItemClick tells them apart
		// by view id.
		lv = (ListView) findViewById(R.id.listView1);
		lv.setOnItemClickListener(this);
		lvRetrieval = (ListView) findViewById(R.id.listView2);
		lvRetrieval.setAdapter(new MyAdapter1());
		lvRetrieval.setOnItemClickListener(this);

	}

	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}

	private void getView() {
		title = (TextView) findViewById(R.id.title_content);
		rightBtn = (Button) findViewById(R.id.right_btn);
		back = (ImageButton) findViewById(R.id.left_btn);
		rightBtn.setVisibility(View.GONE);
		Log.i(TAG, "穿的值："+cityBrandJudge);
		// Modes 1 and 3 reuse the city hint but show different titles.
		switch (cityBrandJudge) {
		case 1://开城市
			Log.i(TAG, context.getString(R.string.check_city));
			title.setText(context.getString(R.string.check_city));
			search.setHint(context.getString(R.string.check_city_hint));
			break;
		case 2://品牌
			Log.i(TAG, context.getString(R.string.check_brank));
			title.setText(context.getString(R.string.check_brank));
			search.setHint(context.getString(R.string.check_brank_hint));
			break;
		case 3://开城市
			Log.i(TAG, context.getString(R.string.regist_repair_city));
			title.setText(context.getString(R.string.regist_check_city));
			search.setHint(context.getString(R.string.check_city_hint));
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化城市数据
	 */
	private void initCityDatas() {

		// When offline, no request is made and no dialog is shown, so the lists stay empty and
		// only the toast appears.
		if (NetUtils.isNetworkAvailable(context)) {
			myDialog.show();
			pinyinSpelling = new ArrayList<String>();
			pinyinSet = new ArrayList<String>();// 正确的首字母
			citySet = new ArrayList<String>();

			switch (cityBrandJudge) {
			case 1:// 城市

				// The #1 placeholder becomes the isshow value, here 1; mode 3 uses 0.
				ServerDataControler.getAllCity(
						"http://app.testdrive.example/userapp/json/areas?appId=101002001&appType=1&isshow=#1".replace("#1", "1"),// 判斷是获取开启的城市
																		// 1
						new ServerCallBack() {
							public void onSuccess(Object response) {
								Log.i(TAG, "请求来的数据" + response.toString());
								list = (List<City>) response;
								adapter = new CityAdapter(context, list);
								search.setAdapter(adapter);
								Log.i(TAG, "请求来的城市集合大小：" + list.size());
								for (int i = 0; i < list.size(); i++) {
									City city = list.get(i);
									pinyinSet
											.add(city.getPinyin().substring(0, 1));
									pinyinSpelling.add(city.getPinyin());
									citySet.add(city.getName());
								}

								// 更新下面的字母联系，相应的内容。

								handler.sendEmptyMessage(1);
							}

							public void onFail(String response) {
								Log.i(TAG, "请求数据失败" + response);
								Toast.makeText(context,
										Constant.ERROR_TIP.get(response),
										Toast.LENGTH_SHORT).show();
								// Message 2 only closes the progress dialog, leaving the list
								// empty.
								handler.sendEmptyMessage(2);
							}

						});
				break;
			case 2:// 品牌
				ServerDataControler.getBrands(
						new ServerCallBack() {

							public void onSuccess(Object response) {
								Log.i(TAG, "请求来的数据" + response.toString());
								listBrand = (List<Brand>) response;

								Log.i(TAG, "请求来的城市集合大小：" + listBrand.size());
								for (int i = 0; i < listBrand.size(); i++) {
									Brand brand = listBrand.get(i);
									pinyinSet.add(brand.getPinyin());
									citySet.add(brand.getName());
								}
								handler.sendEmptyMessage(1);
							}

							public void onFail(String response) {
								Log.i(TAG, "请求数据失败" + response);
								Log.i(TAG, Constant.ERROR_TIP.get(response));
								Toast.makeText(context,
										Constant.ERROR_TIP.get(response),
										Toast.LENGTH_SHORT).show();
								handler.sendEmptyMessage(2);
							}
						});
				break;
			case 3://用于报名时候选择城市
				ServerDataControler.getAllCity(
						"http://app.testdrive.example/userapp/json/areas?appId=101002001&appType=1&isshow=#1".replace("#1", "0"),
						new ServerCallBack() {
							public void onSuccess(Object response) {
								Log.i(TAG, "请求来的数据" + response.toString());
								list = (List<City>) response;
								adapter = new CityAdapter(context, list);
								search.setAdapter(adapter);
								Log.i(TAG, "请求来的城市集合大小：" + list.size());
								for (int i = 0; i < list.size(); i++) {
									City city = list.get(i);
									pinyinSet
											.add(city.getPinyin().substring(0, 1));
									pinyinSpelling.add(city.getPinyin());
									citySet.add(city.getName());
								}

								// 更新下面的字母联系，相应的内容。

								handler.sendEmptyMessage(1);
							}

							public void onFail(String response) {
								Log.i(TAG, "请求数据失败" + response);
								Toast.makeText(context,
										Constant.ERROR_TIP.get(response),
										Toast.LENGTH_SHORT).show();
								handler.sendEmptyMessage(2);
							}

						});
				break;
			default:
				break;
			}
			
		} else {
			Toast.makeText(context,R.string.my_test_driver_net_error,Toast.LENGTH_LONG).show();
		}
		
	}

	
	/**
	 * listView的监听
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.listView1:
			// Header rows are not choices; clicking one does nothing.
			boolean isLetter = false;//增加isLetter（布尔值）来判断当前点击位置的内容是否属于右侧AZ区域相应字母。false：不属于，true：属于。
			for (int i = 0; i < letter.length; i++) {
				if (letter[i].equals(letterToCity.get(position))) {
					isLetter = true;
					break;
				}
			}
			if (!isLetter) {
			Intent data = new Intent();
			switch (cityBrandJudge) {
			case 1:
				// Returns the matching City as a Serializable under "city". If no name matches,
				// the result code is still sent, but without the extra.
				for (int i = 0; i < list.size(); i++) {
					if (letterToCity.get(position).equals(list.get(i).getName())) {
						list.get(i).getId();
						list.get(i).getLat();
						list.get(i).getLon();
						Bundle bundle = new Bundle();
						bundle.putSerializable("city", list.get(i));
						data.putExtras(bundle);
						break;
					}
				}
				setResult(Constant.INDEX_CITY_RES_CODE, data);
				finish();
				break;
			case 2:
				String brankId = null;
				// No break here, so with duplicate names the last match's id wins; with no match,
				// "brandid" is null.
				for (int i = 0; i < listBrand.size(); i++) {
					if (letterToCity.get(position).equals(listBrand.get(i).getName())) {
										    brankId = listBrand.get(i).getId();
					}
				}
				data.putExtra("brandid",brankId);
				data.putExtra("brandname",letterToCity.get(position));
				setResult(Constant.INDEX_BRAND_RES_CODE, data);
				finish();
				break;
			case 3:
				for (int i = 0; i < list.size(); i++) {
					if (letterToCity.get(position).equals(list.get(i).getName())) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("city", list.get(i));
						data.putExtras(bundle);
						break;
					}
				}
				setResult(Constant.INDEX_CITY_RES_CODE, data);
				finish();
				break;
			}
			
			}
			break;
		case R.id.listView2:
			// Maps the tapped index letter to its header row. Letters that have no entries have no
			// header, so tapping them does not scroll.
			for (int i = 0; i < letterToCity.size(); i++) {
				if (letter[position].equals(letterToCity.get(i))) {
					lv.setSelection(i);
					break;
				}
			}
			break;
		}
	}

	/**
	 * 按字母顺序把字母标题和对应的名称依次放入letterToCity，字母所在不能被点击
	 */
	private void refreshData(){
		// For each letter A–Z in turn, it scans every initial and adds the header before the first
		// match only. This keeps server order within a letter. Example: initials [s, b, s] with
		// names [n0, n1, n2] give ["B", n1, "S", n0, n2].
		for (int i = 0; i < letter.length; i++) {
			str = letter[i];
			boolean isAddLetter = false;// 再加入字母前先设为flase，表示还没有
			Log.i(TAG, "拼音集合："+pinyinSet.toString());//取出数据
			for (int j = 0; j < pinyinSet.size(); j++) {//list集合的大小
				if (str.equalsIgnoreCase(pinyinSet.get(j))) {//list中的内容跟字母同样的话
					if (!isAddLetter) {
						letterToCity.add(str);
						isAddLetter = true;
					}
					letterToCity.add(citySet.get(j));//为集合添加城市名称
				}
			}
		}
		// A fresh adapter is set each time, so the list reads letterToCity as it stands now.
		lv.setAdapter(new MyAdapter());
		((MyAdapter) lv.getAdapter()).notifyDataSetChanged();
	}
	class MyAdapter extends BaseAdapter {
		final static int TYPE_LETTER = 1;
		final static int TYPE_CTIY = 2;

		@Override
		public int getCount() {
			Log.i(TAG, "大小："+letterToCity.size());
			return letterToCity.size();
		}

		@Override
		public Object getItem(int position) {
			return letterToCity.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A row is a header only if its text equals one of the 26 letters.
		 */
		@Override
		public int getItemViewType(int position) {
			for (int i = 0; i < letter.length; i++) {
				if (letterToCity.get(position).equals(letter[i])) {
					return TYPE_LETTER;
				}
			}
			return TYPE_CTIY;
		}

		@Override
		public int getViewTypeCount() {
			// ListView needs each type number to be below this count; the types in use are 1 and
			// 2, so 3 covers them and type 0 is never used.
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View letterView;
			View cityView;
			LetterViewHolder vhLetter = null;
			CityViewHolder vhCity = null;
			int type = getItemViewType(position);
			// ListView recycles views by type, so a reused convertView already carries the holder
			// matching this row's type.
			if (convertView == null) {
				switch (type) {
				case TYPE_LETTER:
					letterView = LayoutInflater.from(CheckCityActivity.this).inflate(R.layout.letter, null);
					vhLetter = new LetterViewHolder();
					vhLetter.tv = (TextView) letterView.findViewById(R.id.letterTextView);
					letterView.setTag(vhLetter);
					convertView = letterView;
					break;
				case TYPE_CTIY:
					cityView = LayoutInflater.from(CheckCityActivity.this).inflate(R.layout.city, null);
					vhCity = new CityViewHolder();
					vhCity.tv = (TextView) cityView.findViewById(R.id.cityTextView);
					cityView.setTag(vhCity);
					convertView = cityView;
					break;
				}
			} else {
				switch (type) {
				case TYPE_LETTER:
					vhLetter = (LetterViewHolder) convertView.getTag();
					break;
				case TYPE_CTIY:
					vhCity = (CityViewHolder) convertView.getTag();
					break;
				}
			}
			switch (type) {
			case TYPE_LETTER:
				vhLetter.tv.setText(letterToCity.get(position));
				break;
			case TYPE_CTIY:
				vhCity.tv.setText(letterToCity.get(position));
				break;
			}
			return convertView;
		}
	}

	class MyAdapter1 extends BaseAdapter {

		@Override
		public int getCount() {
			return letter.length;
		}

		@Override
		public Object getItem(int position) {
			return letter[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call without reusing convertView; with only 26 rows this
			// stays cheap.
			View view = LayoutInflater.from(CheckCityActivity.this).inflate(R.layout.letter_list, null);
			TextView tv = (TextView) view.findViewById(R.id.letterListTextView);
			tv.setText(letter[position]);
			return view;
		}

	}

}
