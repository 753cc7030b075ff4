package com.zenvarex.qunawan.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Files on the storage card: the image cache, cached replies, history and offline downloads.
 * Paths are directories ending in "/" (see Constants); text is UTF-8.
 */
public class FileUtil {
	private static final String TAG = "FileUtil";

	/**
	 * The folders whose content "清空缓存" removes. Downloads, history and saved coupon tickets
	 * are the user's own and stay.
	 */
	private static final String[] CACHE_PATHS = new String[] { Constants.KEY_ICON_PATH,
			Constants.KEY_SPECIAL_PATH, Constants.KEY_MOOD_PATH, Constants.KEY_MEIJING_PATH,
			Constants.KEY_COUPON_PATH, Constants.KEY_DEFAULTCOUPON_PATH,
			Constants.KEY_SHENGFEN_PATH, Constants.KEY_HOTSELL_PATH };

	public static boolean isSDCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isFileExist(String fileName) {
		return fileName != null && new File(fileName).exists();
	}

	/**
	 * The last part of a path or URL: "http://a.example/p/x_c.jpg" gives "x_c.jpg".
	 */
	public static String getFileName(String url) {
		if (url == null) {
			return "";
		}
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * Creates the folder and its parents when missing.
	 */
	public static File createSDDir(String dirName) {
		File dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	public static boolean deleteFile(String fileName) {
		return fileName != null && new File(fileName).delete();
	}

	/**
	 * Replaces the file's text with content, creating the folder first.
	 */
	public static boolean writeFileUseWriter(String path, String fileName, String content) {
		Writer writer = null;
		try {
			createSDDir(path);
			writer = new OutputStreamWriter(new FileOutputStream(path + fileName), "UTF-8");
			writer.write(content == null ? "" : content);
			writer.flush();
			return true;
		} catch (IOException e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>writeFileUseWriter:" + e.getMessage());
			e.printStackTrace();
			return false;
		} finally {
			close(writer);
		}
	}

	/**
	 * The whole text of a file written by writeFileUseWriter. A missing or unreadable file gives
	 * "network_error", the same failure text as the HTTP layer, so the cache readers report it as
	 * a network error.
	 */
	public static String readFileFromJson(String path, String fileName) {
		File file = new File(path + fileName);
		if (!file.exists()) {
			return "network_error";
		}
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[4096];
			int len;
			while ((len = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, len);
			}
			return sb.toString();
		} catch (IOException e) {
			Tools.writeLog(TAG + "\r\n>>>>>>>>>>>>>>>>readFileFromJson:" + e.getMessage());
			e.printStackTrace();
			return "network_error";
		} finally {
			close(reader);
		}
	}

	/**
	 * Saves a stream (a downloaded image) as path + fileName. Null when it could not be written.
	 */
	public static File writeFileToSDCard(String path, String fileName, InputStream input) {
		OutputStream output = null;
		File file = null;
		try {
			createSDDir(path);
			file = new File(path + fileName);
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (IOException e) {
			Log.d(TAG, "writeFileToSDCard>>>>>>" + e.getMessage());
			if (file != null) {
				file.delete();
			}
			file = null;
		} finally {
			close(output);
		}
		return file;
	}

	/**
	 * Copies source into target; when target is a folder the copy keeps the source's name there.
	 */
	public static void copy(File source, File target) throws IOException {
		if (target.isDirectory()) {
			target = new File(target, source.getName());
		}
		InputStream input = new FileInputStream(source);
		try {
			OutputStream output = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[4096];
				int len;
				while ((len = input.read(buffer)) != -1) {
					output.write(buffer, 0, len);
				}
			} finally {
				output.close();
			}
		} finally {
			input.close();
		}
	}

	/**
	 * Empties the cache folders: cached images and cached replies.
	 */
	public static void deleteCache() {
		for (String path : CACHE_PATHS) {
			File[] files = new File(path).listFiles();
			if (files == null) {
				continue;
			}
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * The bytes of the files in a folder and its subfolders; of a file, its length.
	 */
	public static long getSize(File file) {
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += getSize(f);
		}
		return size;
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
