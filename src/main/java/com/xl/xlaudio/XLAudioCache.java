/*
 * Chooses and measures the directory where AudioPlayer keeps its cached audio. setContext builds
 * cachePath from the app's cache location, preferring external storage over internal, plus a
 * subdirectory containing the package name; cacheSize and clearCache then work on that path,
 * giving 0 and true when no path has been set. The final subdirectory is not created here;
 * AudioPlayer creates parent directories when it first writes a file.
 */
package com.xl.xlaudio;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class XLAudioCache {
	static String cachePath;

	/**
	 * Tries external storage first and internal storage if that gives null; a null result or a
	 * directory that could not be made is only logged.
	 */
	static File resolveCacheDir(Context context, String cacheName) {
		File dir = getExternalDirectory(context, cacheName);
		if (dir == null) {dir = getInternalDirectory(context, cacheName);}
		if (dir == null) {Log.e("getCacheDirectory", "getCacheDirectory fail ,the reason is mobile phone unknown exception !");}
		else if (!dir.exists() && !dir.mkdirs()) {Log.e("getCacheDirectory", "getCacheDirectory fail ,the reason is make directory fail !");}
		return dir;
	}

	/**
	 * Children are deleted first because a directory must be empty to be removed; the result
	 * reflects only the top-level delete. A missing path counts as success and any exception gives
	 * false.
	 */
	static boolean deleteRecursively(File file) {
		try {
			if (!file.exists()) return true;
			boolean flag = false;
			if (file.isFile()) {flag = file.delete();}
			else if (file.isDirectory()) {
				// 获取文件夹下所有文件
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					// 递归操作
					deleteRecursively(files[i]);
				}
				// 删除文件夹
				flag = file.delete();
			}
			return flag;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sums file lengths under the path, recursing into directories; a missing path adds 0.
	 */
	static long computeSize(File file) {
		long size = 0;
		// 判断文件是否存在
		if (file.exists()) {
			if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (File f : files) {size += computeSize(f);} // 遍历
			} else {size = file.length();}
		} else {System.out.println("文件或者文件夹不存在，请检查路径是否正确！");}
		return size;
	}

	/**
	 * With storage mounted, uses getExternalCacheDir when no name is given and
	 * getExternalFilesDir(name) otherwise, building a path under Android/data/<package>/cache by
	 * hand if the platform returns null. Gives null when storage is not mounted.
	 */
	static File getExternalDirectory(Context context, String cacheName) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (TextUtils.isEmpty(cacheName)) {
				dir = context.getExternalCacheDir();
			} else {
				dir = context.getExternalFilesDir(cacheName);
			}
			if (dir == null) {
				dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache/" + cacheName);
			}
			if (!dir.exists()) {
				boolean result = dir.mkdirs();
				if (!result) {Log.e("getExternalDirectory", "getExternalDirectory fail ,the reason is make directory fail !");}
			}
		} else {Log.e("getExternalDirectory", "getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");}
		return dir;
	}
	/**
	 * Internal fallback: getCacheDir when no name is given, otherwise a named subdirectory of
	 * getFilesDir, created if missing.
	 */
	static File getInternalDirectory(Context context, String cacheName) {
		File dir;
		if (TextUtils.isEmpty(cacheName)) {
			dir = context.getCacheDir();
		} else {
			dir = new File(context.getFilesDir(), cacheName);
		}
		if (!dir.exists()) {
			boolean result = dir.mkdirs();
			if (!result) {Log.e("getInternalDirectory", "getInternalDirectory fail ,the reason is make directory fail !");}
		}
		return dir;
	}

	public static long cacheSize() {
		if (null!=cachePath && cachePath.length()>0) return computeSize(new File(cachePath));
		return 0;
	}
	public static boolean clearCache() {
		if (null!=cachePath && cachePath.length()>0) return deleteRecursively(new File(cachePath));
		return true;
	}
	public static String currentCachePath() {
		return cachePath;
	}

	/**
	 * Call this before creating players, because AudioPlayer copies cachePath into cacheDir in its
	 * constructor.
	 */
	public static void setContext(Context context) {
		String packageName = context.getPackageName();
		String cache = "xldownloadcache/" + packageName + "/xlaudio";
		cachePath = resolveCacheDir(context,null) + "/" + cache;
	}
}
