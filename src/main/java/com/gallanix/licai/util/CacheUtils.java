/*
 * Measures and wipes the app's private storage. Size queries walk directories under the app's data
 * path and its files dir with getDirSize, add up the byte counts, and turn the total into text
 * through formatSize or formatSizeParts. Every clear method ends in deleteRecursively. clearAll
 * runs them one after another, then deletes any extra paths the caller passes.
 */
package com.gallanix.licai.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.math.BigDecimal;

public class CacheUtils {
	
	private static final String SHARED_PREFS_DIR="/shared_prefs";
	private static final String CACHE_DIR="/cache";
	private static final String DATABASES_DIR="/databases";
	private static final String DATA_DIR_PREFIX="/data/data/";

	/**
	 * Joins the fixed prefix with the package name. Every method below that touches databases or
	 * shared_prefs builds its path from this.
	 */
	private static String getDataDir(Context context) {
		return DATA_DIR_PREFIX + context.getPackageName();
	}

	/**
	 * 计算cache目录（不含图片缓存）下的总缓存大小（M）
	 */
	public static String getTotalCacheSize(Context context) {
		// Adds up databases, shared_prefs, cache and the Context's files dir; the parts variant
		// below leaves shared_prefs out.
		File dbDir = new File(getDataDir(context) + DATABASES_DIR);
		File preDir = new File(getDataDir(context) + SHARED_PREFS_DIR);
		File cacheDir = new File(getDataDir(context) + CACHE_DIR);

		long dbSize = getDirSize(dbDir);
		long preSize = getDirSize(preDir);
		long cacheSize = getDirSize(cacheDir);
		long filesSize = getDirSize(context.getFilesDir());

		return formatSize(dbSize + preSize + cacheSize + filesSize);
	}


	/**
	 * 计算cache目录（不含图片缓存）下的总缓存大小，返回数组[size, unit]
	 */
	public static String[] getTotalCacheSizeParts(Context context) {
		// Unlike getTotalCacheSize, this total leaves out shared_prefs; getSharedPrefsSizeParts
		// reports that size separately.
		File dbDir = new File(getDataDir(context) + DATABASES_DIR);
		File cacheDir = new File(getDataDir(context) + CACHE_DIR);

		long dbSize = getDirSize(dbDir);
		long cacheSize = getDirSize(cacheDir);
		long filesSize = getDirSize(context.getFilesDir());

		return formatSizeParts(dbSize + cacheSize + filesSize);
	}

	/**
	 * 计算(重要)数据缓存（SharedPreferences）大小，返回数组[size, unit]
	 */
	public static String[] getSharedPrefsSizeParts(Context context) {
		File preDir = new File(getDataDir(context) + SHARED_PREFS_DIR);
		long preSize = getDirSize(preDir);
		return formatSizeParts(preSize);
	}

	/**
	 * 计算文件夹内文件的总大小
	 */
	public static long getDirSize(File dir){
		
		// Sums file lengths depth first, recursing into subdirectories. If dir is missing or
		// unreadable, listFiles gives null and the exception from reading its length is caught, so
		// the result is 0. An error partway through the walk returns the bytes counted so far.
		long size=0;		
		try{
			File[] list=dir.listFiles();
			for(int i=0;i<list.length;i++){
				// Logs every entry visited, so a large tree produces one log line per file or
				// folder.
				Log.d("abc", "file"+i+" = "+list[i].toString());//记录
				if(list[i].isDirectory()){
					size+=getDirSize(list[i]);
				}
				else{
					size=size+list[i].length();
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return size;
	}
	
	/**
	 * 把 double 换成带单位的字符串
	 */
	public static String formatSize(double size) {
	   // Each step divides by 1024 and stops at the first unit where the value is below 1024.
	   // Example: 1536 bytes gives kilo 1.5 with mega under 1, so "1.50KB"; 5242880 bytes gives
	   // mega 5.0 and "5.00MB".
	   double kilo = size / 1024;
	   // Anything under 1024 bytes, including 0, is reported as "0.0M" rather than in bytes.
	   if (kilo < 1) {
		   return ("0.0M");
	   } else {
		   double mega = kilo / 1024;
		   if (mega < 1) {
			   // Double.toString keeps the short decimal form of the double before HALF_UP
			   // rounding to two places.
			   BigDecimal bg = new BigDecimal(Double.toString(kilo));
			   return (bg.setScale(2,
					   BigDecimal.ROUND_HALF_UP).toPlainString() + "KB");
		   } else {
			   double gega = mega / 1024;
			   if (gega < 1) {
				   BigDecimal bg = new BigDecimal(Double.toString(mega));
				   return (bg.setScale(2,
						   BigDecimal.ROUND_HALF_UP).toPlainString() + "MB");
			   } else {
				   double tera = gega / 1024;
				   if (tera<1) {
					   BigDecimal bg = new BigDecimal(Double.toString(gega));
					   return (bg.setScale(2,
							   BigDecimal.ROUND_HALF_UP).toPlainString() + "GB");
				   } else {
					   BigDecimal bg = new BigDecimal(tera);
					   return (bg.setScale(2,
							   BigDecimal.ROUND_HALF_UP).toPlainString() + "TB");
				   }
			   }
		   }
	   }
   }

	/**
	 * 把 double 格式化为 [size, unit] 数组，供界面分开用不同字号渲染
	 */
	public static String[] formatSizeParts(double size) {
		// Uses the same thresholds and rounding as formatSize, but keeps the number and the unit
		// apart. Example: 2048 bytes gives ["2.00", "KB"], and anything under 1024 bytes gives
		// ["0.0", "M"].
		String[] parts = new String[2];
		double kilo = size / 1024;
		if (kilo < 1) {
			parts[0] = "0.0";
			parts[1] = "M";
		} else {
			double mega = kilo / 1024;
			if (mega < 1) {
				BigDecimal bg = new BigDecimal(Double.toString(kilo));
				parts[0] = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
				parts[1] = "KB";
			} else {
				double gega = mega / 1024;
				if (gega < 1) {
					BigDecimal bg = new BigDecimal(Double.toString(mega));
					parts[0] = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
					parts[1] = "MB";
				} else {
					double tera = gega / 1024;
					if (tera < 1) {
						BigDecimal bg = new BigDecimal(Double.toString(gega));
						parts[0] = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
						parts[1] = "GB";
					} else {
						BigDecimal bg = new BigDecimal(tera);
						parts[0] = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
						parts[1] = "TB";
					}
				}
			}
		}
		return parts;
	}

	/**
	 * 清理cache目录（不含图片缓存）。
	 */
	public static void clearCache(Context context) {
		// Removes the contents and then the cache dir itself, since deleteRecursively deletes a
		// folder after its children.
		deleteRecursively(context.getCacheDir());
	}

	/**
	 * 清理数据库缓存
	 */
	public static void clearDatabases(Context context) {
		File databasesDir = new File(getDataDir(context) + DATABASES_DIR);
		deleteRecursively(databasesDir);
	}

	/**
	 * 清理SharedPreferences
	 */
	public static void clearSharedPrefs(Context context) {
		File sharedPreDir=new File(getDataDir(context) + SHARED_PREFS_DIR);
		deleteRecursively(sharedPreDir);
	}


	/**
	 * 删除数据库
	 */
	public static void deleteDatabase(Context context, String databaseName) {
		context.deleteDatabase(databaseName);
	}

	/**
	 * 清除/data/data/<package name>/files下的内容
	 */
	public static void clearFiles(Context context) {
		deleteRecursively(context.getFilesDir());
	}

	/**
	 * 清理外部数据
	 */
	public static void clearExternalCache(Context context) {
		// Touches external cache only while external storage reports mounted; otherwise nothing is
		// deleted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			deleteRecursively(context.getExternalCacheDir());
		}
	}

	/**
	 * 删除指定文件或文件夹
	 */
	public static void deleteFile(String filePath) {
		deleteRecursively(new File(filePath));
	}

	/**
	 * 清理一切
	 */
	public static void clearAll(Context context, String... customDirs) {
		// Runs in this order: internal cache, external cache, databases, shared_prefs, files, then
		// each custom path. With no custom paths the loop does nothing.
		CacheUtils.clearCache(context);
		CacheUtils.clearExternalCache(context);
		CacheUtils.clearDatabases(context);
		CacheUtils.clearSharedPrefs(context);
		CacheUtils.clearFiles(context);
		for (String custom : customDirs) {
			CacheUtils.deleteFile(custom);
		}
	}

	/**
	 * Deletes a file, or deletes a directory's children depth first and then the directory,
	 * because File.delete fails on a non-empty directory. A path that is neither a file nor a
	 * directory, such as one that does not exist, is left alone, and any failed delete is ignored.
	 */
	private static void deleteRecursively(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if(file.isDirectory()){
			File[] childFiles = file.listFiles();
			if (childFiles == null || childFiles.length == 0) {
				file.delete();
				return;
			}

			for (int i = 0; i < childFiles.length; i++) {
				deleteRecursively(childFiles[i]);
			}
			file.delete();
		}
	}
}
