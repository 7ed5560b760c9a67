/*
 * Static file helpers. They append timestamped log lines, delete files and folders recursively,
 * create, copy and save images to files, and resolve a Uri to a path. They also send a file plus
 * form fields as a multipart POST. checkErrorLog ties these together by uploading the error log
 * with device details and deleting it when the server accepts it.
 */
package cn.bj.dxh.testdriveruser.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import cn.bj.dxh.testdriveruser.Config;
import cn.bj.dxh.testdriveruser.Constant;
import cn.bj.dxh.testdriveruser.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 文件工具类：日志、图片保存、复制、删除、上传
 */
public class FileUtils {

	private static final String TAG = "FileUtils";

	/**
	 * 有错误日志时上传，上传成功后删除
	 */
	public static void checkErrorLog(Context context) {
		File file = new File(Config.LOG_ERROR_FILE_NAME);
		// Nothing is sent for a missing or empty log.
		if (!file.exists() || file.length() == 0) {
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", Constant.APP_ID);
		params.put("apptype", Constant.APP_TYPE);
		params.put("phonemodel", Utils.getPhoneModel());
		params.put("osversion", Utils.getSysVersion());
		params.put("appversion", Utils.getversionName(context));
		// The upload runs on the calling thread and blocks it until the server replies or the
		// timeouts expire.
		String result = uploadSubmit(Config.URL_LOG_UPLOAD, params, file);
		Log.i(TAG, "upload error log: " + result);
		// The log is deleted only when the response code equals "1000001". On any other code, or
		// an empty result from a failed upload, it is kept for the next check.
		if ("1000001".equals(JsonUtils.getCode(result))) {
			deleteFile(file);
		}
	}

	/**
	 * 在日志文件末尾追加一行，带时间
	 */
	public static void writeToLogFile(String fileName, String text) {
		try {
			File file = new File(fileName);
			// Parent folders are created first so the writer can open the file. The true flag
			// appends instead of overwriting.
			file.getParentFile().mkdirs();
			FileWriter writer = new FileWriter(file, true);
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + text + "\n");
			writer.close();
		} catch (IOException e) {
			Log.e(TAG, "writeToLogFile " + e);
		}
	}

	/**
	 * 删除文件，目录连同其中的文件一起删除
	 */
	public static void deleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children are deleted depth-first so each directory is empty when its own delete runs.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteFile(f);
				}
			}
		}
		file.delete();
	}

	public static void deleteFile(String path) {
		deleteFile(new File(path));
	}

	/**
	 * 在目录下创建文件(目录不存在时先创建)，已有则直接返回
	 */
	public static File createFile(String dir, String name) {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		File file = new File(dirFile, name);
		try {
			// An existing file is returned as is. If creation throws, the File is still returned,
			// pointing at a missing file.
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * 图片保存为png
	 */
	public static void saveImageInSD(Bitmap bitmap, String dir, String name) {
		if (bitmap == null) {
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(createFile(dir, name));
			// Quality 100 is passed, which PNG ignores because it is lossless.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 表单参数加一个文件，multipart上传，返回服务器的内容；失败返回""
	 */
	public static String uploadSubmit(String url, Map<String, String> params, File file) {
		// A random boundary makes it unlikely to appear inside the file bytes.
		String boundary = UUID.randomUUID().toString();
		String end = "\r\n";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(Constant.HTTP_CONN_TIMEOUT);
			conn.setReadTimeout(30 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each field becomes its own part: the boundary line, a disposition with the
					// key, a text type and a blank line, then the value.
					out.write(("--" + boundary + end
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + end
							+ "Content-Type: text/plain; charset=UTF-8" + end + end
							+ entry.getValue() + end).getBytes("UTF-8"));
				}
			}
			// The file part header is followed directly by the raw file bytes.
			out.write(("--" + boundary + end
					+ "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + end
					+ "Content-Type: application/octet-stream" + end + end).getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// The closing boundary has two trailing dashes, which ends the multipart body.
			out.write((end + "--" + boundary + "--" + end).getBytes("UTF-8"));
			out.flush();
			out.close();
			return NetUtils.readResponse(conn);
		} catch (IOException e) {
			Log.e(TAG, "uploadSubmit " + url + " " + e);
			// Any IOException, whether on connecting, writing or reading, yields "". The
			// connection is closed in finally on every path.
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Uri对应的文件路径
	 */
	public static String getRealFilePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		String path = null;
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			path = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			// Content Uris are looked up through the media DATA column. Null comes back if the
			// cursor is null or empty, and for any other scheme.
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
				}
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 复制文件；rewrite为true时覆盖已有的目标文件
	 */
	public static void copyfile(File fromFile, File toFile, Boolean rewrite) {
		// Nothing is copied unless the source is an existing, readable regular file.
		if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead()) {
			return;
		}
		if (!toFile.getParentFile().exists()) {
			toFile.getParentFile().mkdirs();
		}
		// With rewrite true an existing target is removed before copying. The copy then streams
		// the source in 4 KB chunks.
		if (toFile.exists() && rewrite) {
			toFile.delete();
		}
		try {
			FileInputStream in = new FileInputStream(fromFile);
			FileOutputStream out = new FileOutputStream(toFile);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
