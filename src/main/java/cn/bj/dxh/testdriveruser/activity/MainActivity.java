/*
 * Runs the home screen: it fetches a list of events from the server, shows their images in a grid,
 * and lets the user open each event's page, the personal center or the car list. initData starts
 * the fetch and the callbacks only post a message code to the handler, which toggles the content,
 * error and header views on the main thread and then calls refreshData to rebuild the grid.
 * eventList, pageNum and isJump are shared by the network callbacks, the handler and the click
 * listeners. A pull-up on the footer bumps pageNum and reloads, refreshData folds it back to page
 * 0, and pressing back twice within two seconds ends the process.
 */
package cn.bj.dxh.testdriveruser.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.Log;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.TDriverApplication;
import cn.bj.dxh.testdriveruser.bean.Event;
import cn.bj.dxh.testdriveruser.controler.ServerCallBack;
import cn.bj.dxh.testdriveruser.controler.ServerDataControler;
import cn.bj.dxh.testdriveruser.db.DBUtil;
import cn.bj.dxh.testdriveruser.utils.FileUtils;
import cn.bj.dxh.testdriveruser.utils.GPSUtils;
import cn.bj.dxh.testdriveruser.utils.MyDialog;
import cn.bj.dxh.testdriveruser.utils.NetUtils;
import cn.bj.dxh.testdriveruser.utils.SharedPreferencesUtils;
import cn.bj.dxh.testdriveruser.utils.Utils;
import cn.bj.dxh.testdriveruser.view.PullToRefreshView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView mPullToRefreshView;
	/**
	 * Page counter for the footer pull-up; a value of 0 means a first load, which is the only case
	 * that shows the loading dialog.
	 */
	private int pageNum = 0;
	private ImageView headerFl;
	private Context context;
	private DisplayImageOptions options;
	public static final int INDEX = 1;
	MyDialog myDialog = new MyDialog(this);
	private RelativeLayout headLayout, adLayout;
	private Button wantTest, reload;
	/**
	 * Replaced by each fetch result, or by an empty list on failure; the grid adapter and the
	 * click listeners read this field directly.
	 */
	private List<Event> eventList = new ArrayList<Event>();
	private List<String> ids = new ArrayList<String>();
	private GridView gridViewAd;
	private RelativeLayout dataError;
	private ImageView headerSmsTip;
	private String TAG = "MainActivity";
	/**
	 * Per-id cache of loaded hot counts, so loadHot asks the server only when an id has no
	 * non-blank cached value.
	 */
	private HashMap<String, String> hotMap = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		headerFl = (ImageView) this.findViewById(R.id.header_fl);

		headLayout = (RelativeLayout) this.findViewById(R.id.index_head_layout);
		headLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						IndividualCenterActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});
		initView();
		initData();
		// Assigning this after initData is still in time, because the handler's messages are
		// queued on the main looper and only run once onCreate has returned.
		dataError = (RelativeLayout) this.findViewById(R.id.data_error);
		// 没有城市id或城市name就进行定位
		if (TextUtils.isEmpty(SharedPreferencesUtils.getLocalCityId(context))
				|| TextUtils.isEmpty(SharedPreferencesUtils
						.getLocalCity(context))) {
			// The location lookup runs only when either the stored city id or the city name is
			// empty.
			GPSUtils.initLocal(context);
		}
	}

	@Override
	protected void onDestroy() {
		// Closes the loading dialog so it does not outlive the activity.
		if(myDialog!=null){
			myDialog.dismiss();
		}
		super.onDestroy();
	}

	private void initData() {
		if (pageNum == 0) {
			// Footer reloads have pageNum above 0, so they rely on the pull view's own indicator
			// instead of the dialog.
			myDialog.show();
		}
		// isJump stays false when there is no network, so a later tap on the header image retries
		// initData.
		isJump = false;
		if (NetUtils.isNetworkAvailable(context)) {
			isJump = true;
			// 获取首页图片
			ServerDataControler.getEventImg(new ServerCallBack() {
				@Override
				public void onSuccess(Object response) {
					// Results are only stored here; the view updates happen when the handler
					// processes code 1.
					eventList = (List<Event>) response;
					handler.sendEmptyMessage(1);
				}

				@Override
				public void onFail(String response) {
					// A failure clears the list, so the handler's code 2 path rebuilds the grid
					// empty and shows the header view.
					eventList = new ArrayList<Event>();
					Message message = Message.obtain();
					message.what = 2;
					message.getData().putString("error", response);
					handler.sendMessage(message);
				}
			});
			// 检查错误日志
			new Thread() {
				public void run() {
					// The error-log check runs on its own thread so it does not block the main
					// thread.
					FileUtils.checkErrorLog(context);
				}
			}.start();
			// 检查版本更新
			Utils.checkVersion(this, null);

		} else {
			Log.d(TAG, "没有网络连接");
			// Code 3 is the no-network path: the error views are shown and the header is rebuilt
			// without a fetch.
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * 初始化view
	 */
	public void initView() {
		headerSmsTip = (ImageView) this.findViewById(R.id.header_fl_sms_tip);
		rlhead = (RelativeLayout) this.findViewById(R.id.index_head_view);
		adLayout = (RelativeLayout) this.findViewById(R.id.event_layout);
		wantTest = (Button) this.findViewById(R.id.want_test);
		reload = (Button) this.findViewById(R.id.index_head_reload);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// init universal image Loader
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.load_image)
				.showImageForEmptyUri(R.drawable.load_image)
				.showImageOnFail(R.drawable.load_image).cacheInMemory(true)
				.cacheOnDisk(false).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		gridViewAd = (GridView) findViewById(R.id.gridmain_ad);
		gridViewAd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				eventList.get(position).getPageUrl();
				Intent intent = new Intent();
				String token = "";
				// The token stays empty unless the stored user has a non-empty token.
				if (!TextUtils.isEmpty(DBUtil.getUser(context).getToken())) {
					token = DBUtil.getUser(context).getToken();
				}
				// A page URL of exactly "main" opens the partner browser on a fixed address with
				// "#1" replaced by the token; any other page opens in IndividualCenterBrowser with
				// the appid and token added to its URL.
				if (eventList.get(position).getPageUrl().equals("main")) {
					intent.setClass(context, PartnerShowBrowser.class);
					intent.putExtra(
							"url",
							"http://wx.testdrive.example/wechat/index?appid=YOUR_APP_ID&token=#1".replace("#1", token));
					intent.putExtra("source", "partner");

				} else {
					intent.setClass(context, IndividualCenterBrowser.class);
					intent.putExtra("source", "7");
					intent.putExtra("url", eventList.get(position).getPageUrl()
							+ "?appid=" + "YOUR_APP_ID" + "&token="
							+ token);
				}
				context.startActivity(intent);
			}
		});

		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Retries the whole fetch using the current pageNum.
				initData();
			}
		});
		wantTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CarListActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});
	}

	private void initSmsTip() {
		// Shows the tip dot when any push messages are stored; onResume calls this so the dot is
		// current each time the screen returns.
		if (DBUtil.getPushMessage(context).size() > 0) {
			headerSmsTip.setVisibility(View.VISIBLE);
		} else {
			headerSmsTip.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载试驾量
	 * 
	 * @param id
	 * @param textView
	 */
	private void loadHot(final String id, final TextView textView) {
		// Queries the server only when the cache has no value for this id, or only whitespace.
		if (hotMap.get(id) == null || hotMap.get(id).trim().equals("")) {
			ServerDataControler.getModelHotByIds(id,
					SharedPreferencesUtils.getLocalCityId(context),
					new ServerCallBack() {
						@Override
						public void onSuccess(Object response) {
							List<String> ls = (List<String>) response;
							if (ls != null && ls.size() > 0) {
								String hot = getResources().getString(
										R.string.hot);
								// The count is formatted into the hot string and coloured from
								// index 2 for the count's length, so the count must start at index
								// 2. For example, "128" colours indices 2 to 5, and the value is
								// then cached.
								hot = String.format(hot, ls.get(0));
								SpannableString ss = new SpannableString(hot);
								ss.setSpan(new ForegroundColorSpan(Color
										.parseColor("#FF9900")), 2,
										ls.get(0).length() + 2,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								textView.setText(ss);
								hotMap.put(id, ls.get(0));
							}
						}

						@Override
						public void onFail(String response) {
							String hot = getResources().getString(R.string.hot);
							// On failure the count shows as 0, so the coloured span covers the
							// single character at index 2.
							hot = String.format(hot, 0);
							SpannableString ss = new SpannableString(hot);
							ss.setSpan(new ForegroundColorSpan(Color
									.parseColor("#FF9900")), 2, 3,
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							textView.setText(ss);
						}
					});
		} else {

			String hot = getResources().getString(R.string.hot);
			hot = String.format(hot, hotMap.get(id));
			SpannableString ss = new SpannableString(hot);
			ss.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9900")), 2,
					hotMap.get(id).length() + 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			textView.setText(ss);

		}
	}

	/**
	 * Built as a field while the activity is constructed on the main thread, so every message,
	 * even one posted from a network callback, is handled on the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for every message code before the switch, which ends both
			// first loads and retries.
			if (myDialog != null)
				myDialog.dismiss();
			switch (msg.what) {
			case 1:
				rlhead.setVisibility(View.GONE);
				dataError.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.VISIBLE);
				// On success the main content replaces both the header and the error views before
				// the grid is rebuilt.
				refreshData();
				break;
			case 2:
				Toast.makeText(context,
						Constant.ERROR_TIP.get(msg.getData().getString("error")),
						Toast.LENGTH_SHORT).show();
				refreshData();
				// The header view is shown only when no events are available.
				if (eventList == null || eventList.size() == 0) {
					rlhead.setVisibility(View.VISIBLE);
				}
				dataError.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
				break;
			case 3:
				Toast.makeText(context, R.string.index_data_error,
						Toast.LENGTH_SHORT).show();
				rlhead.setVisibility(View.VISIBLE);
				dataError.setVisibility(View.VISIBLE);
				mPullToRefreshView.setVisibility(View.GONE);
				// Resetting isJump makes a tap on the rebuilt header image call initData again.
				isJump = false;
				initHeader();
				initHeaderEvent();
				break;
			default:
				if (myDialog != null)
					myDialog.dismiss();
				break;
			}
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Pull-up reloads the list; refreshData later resets the counter to 0.
		pageNum++;
		initData();
	}

	RelativeLayout rlhead;

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
	}

	private void refreshData() {
		// pageNum 0 rebuilds the header and the grid. For a higher page, the footer spinner is
		// stopped, the counter is set to 0 and the method calls itself once, which then takes the
		// first branch. For example, pageNum 1 stops the spinner, sets 0 and rebuilds.
		if (pageNum == 0) {
			initHeader();
			initHeaderEvent();
			gridViewAd.setAdapter(new AdAdapter(eventList));
		} else {
			mPullToRefreshView.onFooterRefreshComplete();
			// 广告不分页：上拉取回的是整个列表，回到第一页重建
			pageNum = 0;
			refreshData();
		}
	}

	private void initHeaderEvent() {
		LayoutInflater inflater = LayoutInflater.from(context);

		// The event block is visible only while the list has entries.
		if (eventList != null && eventList.size() != 0) {
			adLayout.setVisibility(View.VISIBLE);
		} else {
			adLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Set only when initData found a network; the header image click reads it.
	 */
	private boolean isJump;

	/**
	 * @function 初始化滚动头部
	 */
	private void initHeader() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.item_grid_image, null, false);
		final ViewHolder holder = new ViewHolder();
		holder.imageView = (ImageView) view.findViewById(R.id.image);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
		holder.hot = (TextView) view.findViewById(R.id.hot);
		holder.indexItemBrand = (TextView) view
				.findViewById(R.id.index_item_brand);
		view.setTag(holder);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(params);
		// The header container holds only this one freshly inflated view, replacing whatever the
		// previous build added.
		rlhead.removeAllViews();
		rlhead.addView(view);
		ImageLoader.getInstance().displayImage("", holder.imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						holder.progressBar.setVisibility(View.VISIBLE);
						holder.progressBar.setProgress(0);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						holder.progressBar.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						holder.progressBar.setVisibility(View.GONE);
					}
				}, new ImageLoadingProgressListener() {
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						// Progress is a percentage of bytes loaded, for example 512 of 2048 rounds
						// to 25.
						holder.progressBar.setProgress(Math
								.round(100.0f * current / total));
					}
				});
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i(TAG, "isJump=======" + isJump);
				// With a network, tapping the header reloads only when no events were loaded;
				// without one, every tap reloads.
				if (isJump) {
					Intent intent = new Intent(context,
							BrowserViewActivity.class);
					if (eventList == null || eventList.size() == 0) {
						initData();
					}
				} else {
					initData();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		TDriverApplication application = (TDriverApplication) getApplication();
		// Another screen can set the application's exit flag; this screen then finishes and clears
		// the flag so that later screens are not closed too.
		if (application.getExit()) {
			finish();
			application.setExit(false);
		}
		initSmsTip();
	}

	/**
	 * Static, so the flag is shared by all instances; it is written from the timer thread and from
	 * the main thread.
	 */
	private static Boolean isExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}

	private void exitBy2Click() {
		Timer tExit = null;
		// The first back press sets the flag and shows a hint. A second press before the timer
		// clears the flag finishes the activity and ends the whole process.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, R.string.exit_tip, Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			// After 2000 ms the timer thread clears the flag, so the second press must come within
			// two seconds.
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后重置退出标记

		} else {
			finish();
			System.exit(0);
		}
	}

	/**
	 * Holds the looked-up child views of one cell, stored as the cell's tag so recycled cells skip
	 * findViewById.
	 */
	static class ViewHolder {
		String carModelId;
		ImageView imageView;
		ProgressBar progressBar;
		TextView hot;
		TextView indexItemBrand;
	}

	public class AdAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		AdAdapter(List<Event> eventList) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count and each cell read the activity's current eventList field.
			return eventList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			final ViewHolder holder;
			// A null convertView means a new cell must be inflated and its holder attached;
			// otherwise the holder is taken back from the tag.
			if (view == null) {
				view = inflater.inflate(R.layout.item_grid_ad, parent, false);
				holder = new ViewHolder();
				assert view != null;
				holder.imageView = (ImageView) view.findViewById(R.id.image);
				holder.progressBar = (ProgressBar) view
						.findViewById(R.id.progress);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// Each cell loads its event's image URL with the shared options: a placeholder while
			// loading, on a failure or for an empty URI, memory caching only, and RGB_565 bitmaps.
			ImageLoader.getInstance().displayImage(
					eventList.get(position).getImgUrl(), holder.imageView,
					options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder.progressBar.setVisibility(View.VISIBLE);
							holder.progressBar.setProgress(0);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							holder.progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							holder.progressBar.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri,
								View view, int current, int total) {
							holder.progressBar.setProgress(Math
									.round(100.0f * current / total));
						}
					});

			return view;
		}
	}
}
