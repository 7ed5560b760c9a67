package cn.bj.dxh.testdriveruser.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.bj.dxh.testdriveruser.Config;
import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.Log;
import cn.bj.dxh.testdriveruser.R;
import cn.bj.dxh.testdriveruser.bean.Version;
import cn.bj.dxh.testdriveruser.controler.ServerCallBack;
import cn.bj.dxh.testdriveruser.controler.ServerDataControler;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 工具类：定位、手机信息、版本更新
 */
public class Utils {

	private static final String TAG = "Utils";

	/**
	 * 定位一次，结果交给listener
	 */
	public static void getLocal(Context context, BDLocationListener listener) {
		// A new client is made for each call and is not kept here. The application context is used
		// rather than the caller's.
		LocationClient locationClient = new LocationClient(context.getApplicationContext());
		locationClient.registerLocationListener(listener);
		locationClient.start();
	}

	/**
	 * 手机型号
	 */
	public static String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * 系统版本号
	 */
	public static String getSysVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 当前应用的版本名称
	 */
	public static String getversionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 当前应用的版本号
	 */
	private static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static int Dp2Px(Context context, int dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest. At density 1.5, 3 dp gives 4.5 + 0.5 = 5 px.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean SDstate() {
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 检查版本更新：服务器的版本号比本地大时提示下载安装。
	 * dialog不为空时(手动检查)显示等待框，没有新版本或失败时提示
	 */
	public static void checkVersion(final Activity activity, final MyDialog dialog) {
		// A null dialog marks an automatic check: no waiting box, and no toast when up to date or
		// on failure.
		if (dialog != null) {
			dialog.show();
		}
		ServerDataControler.getVersion(Config.URL_VERSION_CHECK_GET, new ServerCallBack() {
			@Override
			public void onSuccess(Object o) {
				if (dialog != null) {
					dialog.dismiss();
				}
				Version version = (Version) o;
				Log.i(TAG, "server version=" + version.getVersionCode() + " upgradeType=" + version.getUpgradeType());
				// 2: 不升级
				if (version.getVersionCode() > getVersionCode(activity)
						&& !"2".equals(version.getUpgradeType())
						&& !TextUtils.isEmpty(version.getUrl())) {
					// Reached only if the server versionCode is greater than the local one, the
					// type is not "2", and url is non-empty. A failed local lookup gives 0, so any
					// positive server version counts as newer.
					showUpdateDialog(activity, version);
				} else if (dialog != null) {
					Toast.makeText(activity, R.string.app_tip, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFail(String errorMsg) {
				if (dialog != null) {
					dialog.dismiss();
					// A failure on an automatic check shows nothing.
					Toast.makeText(activity, Constant.ERROR_TIP.get(errorMsg), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 提示更新；强制升级时不能取消
	 */
	private static void showUpdateDialog(final Activity activity, final Version version) {
		// The callback can arrive after the Activity has started finishing, and a dialog can't be
		// shown on it then.
		if (activity.isFinishing()) {
			return;
		}
		boolean forced = Constant.UPGRADE_FORCE.equals(version.getUpgradeType());
		String message = activity.getString(forced ? R.string.upgrade_force_tip : R.string.upgrade_tip);
		if (!TextUtils.isEmpty(version.getDescription())) {
			message += "\n" + version.getDescription();
		}
		// A forced upgrade is not cancelable and has no cancel button, so Back and touches outside
		// do not close it.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(R.string.upgrade_title)
				.setMessage(message)
				.setCancelable(!forced)
				.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						downloadApk(activity, version.getUrl());
					}
				});
		if (!forced) {
			builder.setNegativeButton(R.string.cancel, null);
		}
		builder.show();
	}

	/**
	 * 下载安装包到Config.PATHAPK，完成后打开安装界面
	 */
	private static void downloadApk(final Activity activity, final String url) {
		final MyDialog progress = new MyDialog(activity);
		progress.show();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				boolean ok = false;
				HttpURLConnection conn = null;
				try {
					File apk = new File(Config.PATHAPK);
					// Creates the target directory. An existing file at PATHAPK is overwritten.
					apk.getParentFile().mkdirs();
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(Constant.HTTP_CONN_TIMEOUT);
					// Each read waits up to 30 s for the large file.
					conn.setReadTimeout(30 * 1000);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						FileOutputStream out = new FileOutputStream(apk);
						byte[] buffer = new byte[8192];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
						out.close();
						in.close();
						// Set only after a 200 response has been copied in full. Any other status
						// or exception shows the fail toast.
						ok = true;
					}
				} catch (Exception e) {
					Log.e(TAG, "download apk " + e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final boolean success = ok;
				// The dialog and the installer are handled on the main thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						if (success) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(Config.PATHAPK)),
									"application/vnd.android.package-archive");
							// NEW_TASK starts the installer in its own task.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activity.startActivity(intent);
						} else {
							Toast.makeText(activity, R.string.fail, Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}
}
