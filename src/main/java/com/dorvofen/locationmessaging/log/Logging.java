/*
 * Forwards every level call to one Logger held in a static field, so callers log through static
 * methods while the sink can be swapped; until setLogger runs, calls go to a VoidLogger.
 */
package com.dorvofen.locationmessaging.log;

public final class Logging {

	private Logging() {
	}

	private static Logger mLogger = new VoidLogger();

	/**
	 * Replaces the sink for every later call through this class, from any caller; a null argument
	 * is stored as given, so later level calls would throw NullPointerException.
	 */
	public static void setLogger(Logger mLogger) {
		Logging.mLogger = mLogger;
	}

	public static void v(String TAG, String msg, Throwable e) {
		mLogger.v(TAG, msg, e);
	}

	public static void i(String TAG, String msg, Throwable e) {
		mLogger.i(TAG, msg, e);
	}

	public static void d(String TAG, String msg, Throwable e) {
		mLogger.d(TAG, msg, e);
	}

	public static void w(String TAG, String msg, Throwable e) {
		mLogger.w(TAG, msg, e);
	}

	public static void e(String TAG, String msg, Throwable e) {
		mLogger.e(TAG, msg, e);
	}

	public static void wtf(String TAG, String msg, Throwable e) {
		mLogger.wtf(TAG, msg, e);
	}
}
