/*
 * Filters log calls by a global switch and a level string, then passes them to android.util.Log
 * with a tag naming the calling method, file and line. Each public method returns early when
 * enabled is false, replaces a null message with "null", and logs only when level equals its own
 * level or "all".
 */
package com.gallanix.licai.util;

import android.util.Log;

/**
 * 日志工具类,以调用者的方法名、文件名和行号作为tag
 */
public class Logger {
	private static final String NULL_TAG = "null";

	private static final String ALL_LEVEL = "all";

	private static final String ERROR_LEVEL = "error";

	private static final String INFO_LEVEL = "info";

	private static final String DEBUG_LEVEL = "debug";

	private static final String WARN_LEVEL = "warn";

	/**
	 * Public and writable; false silences every method here.
	 */
	public static boolean enabled = true;

	/**
	 * No method in this class changes it, so it stays "all" and every level passes.
	 */
	private static String level = ALL_LEVEL;

	/**
	 * 打印调试信息级别的log
	 * 
	 * @param string
	 */
	public static void debug(Object string) {
		if (!enabled)
			return;

		/** 如果字符串为空 */
		if (string == null) {
			string = NULL_TAG;
		}
		// 如果等级满足则打印debug信息
		if (DEBUG_LEVEL.equals(level) || ALL_LEVEL.equals(level)) {
			Log.d(callerTag(DEBUG_LEVEL), string.toString());
		}
	}

	/**
	 * 打印错误信息级别的log
	 * 
	 * @param string
	 */
	public static void error(Object string) {

		// 是否打印log
		if (!enabled) {
			return;
		}

		// 如果字符串为空
		if (string == null) {
			string = NULL_TAG;
		}

		// 如果等级满足则打印错误信息
		if (ERROR_LEVEL.equals(level) || ALL_LEVEL.equals(level)) {
			Log.e(callerTag(ERROR_LEVEL), string.toString());
		}
	}

	/**
	 * 打印错误信息级别的log
	 * 
	 * @param string
	 */
	public static void error(Object string, Throwable t) {

		// 是否打印log
		if (!enabled) {
			return;
		}

		/** 如果字符串为空 */
		if (string == null) {
			string = NULL_TAG;
		}

		// 如果等级满足则打印错误信息
		if (ERROR_LEVEL.equals(level) || ALL_LEVEL.equals(level)) {
			Log.e(callerTag(ERROR_LEVEL), string.toString(), t);
		}
	}

	/**
	 * 打印信息级别的log
	 * 
	 * @param string
	 */
	public static void info(Object string) {

		// 是否开启log打印
		if (!enabled) {
			return;
		}

		// 如果字符串为空
		if (string == null) {
			string = NULL_TAG;
		}

		// 如果等级满足则打印信息
		if (INFO_LEVEL.equals(level) || ALL_LEVEL.equals(level)) {
			Log.i(callerTag(INFO_LEVEL), string.toString());
		}
	}

	/**
	 * 打印信息级别的log
	 * 
	 * @param string
	 */
	public static void info(Object string, Throwable t) {

		// 是否开启log打印
		if (!enabled) {
			return;
		}

		/** 如果字符串为空 */
		if (string == null) {
			string = NULL_TAG;
		}

		// 如果等级满足则打印信息
		if (INFO_LEVEL.equals(level) || ALL_LEVEL.equals(level)) {
			Log.i(callerTag(INFO_LEVEL), string.toString(), t);
		}
	}

	/**
	 * 打印警告信息级别的log
	 * 
	 * @param string
	 */
	public static void warn(Object string) {

		// 是否打印log
		if (!enabled) {
			return;
		}

		// 如果字符串为空
		if (string == null) {
			string = NULL_TAG;
		}

		// 如果等级满足则打印警告信息
		if (WARN_LEVEL.equals(level) || ALL_LEVEL.equals(level)) {
			Log.w(callerTag(WARN_LEVEL), string.toString());
		}
	}

	/**
	 * 取调用者的方法名、文件名和行号作为tag
	 */
	private static String callerTag(String tag) {
		// Index 4 depends on a fixed call depth. On Android the frames are the VM's stack fetch,
		// Thread.getStackTrace, callerTag, the public Logger method, and then its caller. A call
		// to callerTag from any other depth names the wrong frame.
		final StackTraceElement caller = Thread.currentThread().getStackTrace()[4];

		StringBuilder sb = new StringBuilder();
		// The tag comes out as, for example, "post(HttpsClient.java:N)".
		sb.append(caller.getMethodName());

		if (caller.isNativeMethod())
			sb.append("(Native Method)");
		else {
			final String fName = caller.getFileName();
			if (fName == null)
				sb.append("(Unknown Source)");
			else {
				final int lineNum = caller.getLineNumber();
				sb.append('(').append(fName);
				// A negative line number means it is unknown and is left out, giving
				// "run(Foo.java)".
				if (lineNum >= 0)
					sb.append(':').append(lineNum);
				sb.append(')');
			}
		}

		return sb.toString();
	}

}
