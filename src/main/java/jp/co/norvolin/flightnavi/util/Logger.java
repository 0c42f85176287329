/*
 * Debug logging entry points; each overload forwards to d(String, Throwable), passing null for any
 * argument it lacks.
 */
package jp.co.norvolin.flightnavi.util;

/**  
 * ログ管理クラス
 *  
 */
public class Logger {
	
	public static void d() {
		d(null, null);
	}

	public static void d(final String message) {
		d(message, null);
	}

	public static void d(final Throwable t) {
		d(null, t);
	}

	public static void d(final String message, final Throwable t) {
	}


	/**
	 * スタックトレース情報を取得する。
	 */
	private static String getStackTraceInfo() {
		String rtn = "";
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// Index 5 depends on how many frames lie between the caller and getStackTrace; calling
		// this from a different depth names the wrong frame.
		StackTraceElement frame = stack[5];	// 使用箇所依存。
		String className = frame.getClassName();
		rtn = className.substring(className.lastIndexOf(".") + 1) +
				"#" + frame.getMethodName() + 
				"(" + frame.getLineNumber() + "): ";
		
		return rtn;
	}

}
