package cn.bj.dxh.testdriveruser.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.bj.dxh.testdriveruser.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;

import org.apache.http.NameValuePair;

/**
 * 网络工具类：网络状态、GET、表单POST
 */
public class NetUtils {

	private static final String TAG = "NetUtils";
	/**
	 * Used for both the connect and read timeouts: 15000 ms each.
	 */
	private static final int TIME_OUT = 15 * 1000;

	/**
	 * 是否有可用的网络
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service is treated as no network.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * GET请求，返回内容；失败返回""
	 */
	public static String httpGet(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			// A non-200 status and an IOException both return "", so an empty body can't be told
			// apart from a failure.
			return readResponse(conn);
		} catch (IOException e) {
			Log.e(TAG, "httpGet " + url + " " + e);
			return "";
		} finally {
			if (conn != null) {
				// Disconnecting in finally also runs when readResponse throws.
				conn.disconnect();
			}
		}
	}

	/**
	 * POST表单(UTF-8)，返回内容；失败返回""
	 */
	public static String httpClientPost(String url, ArrayList<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			if (params != null) {
				for (NameValuePair pair : params) {
					if (body.length() > 0) {
						body.append('&');
					}
					// Names and values are form-encoded as UTF-8. A null value is sent as "name="
					// with nothing after it.
					body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					if (pair.getValue() != null) {
						body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
					}
				}
			}
			// The bytes are built before connecting so their exact length can be given to
			// fixed-length streaming.
			byte[] data = body.toString().getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIME_OUT);
			conn.setReadTimeout(TIME_OUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// This must be set before getOutputStream, and exactly data.length bytes must then be
			// written.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return readResponse(conn);
		} catch (IOException e) {
			Log.e(TAG, "httpClientPost " + url + " " + e);
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 读取返回内容，状态码不是200时返回""
	 */
	static String readResponse(HttpURLConnection conn) throws IOException {
		// Any status other than 200, including other 2xx codes, returns "" without reading the
		// body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			Log.e(TAG, conn.getURL() + " code=" + conn.getResponseCode());
			return "";
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// The body is decoded as UTF-8 whatever charset the response declares.
		return out.toString("UTF-8");
	}

	/**
	 * 本机的IPv4地址，没有时返回""
	 */
	public static String getIpAddress(Context context) {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// Returns the first non-loopback IPv4 address in interface order. IPv6
					// addresses are passed over.
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
