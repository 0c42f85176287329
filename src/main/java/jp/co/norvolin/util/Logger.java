/*
 * Static wrapper around android.util.Log, gated by one process-wide flag that stays false until
 * setEnable(true). Message overloads go through log(tag, message, level), which appends the
 * caller's file, method and line number. Exception overloads go through log(tag, Exception,
 * level), which hands the throwable to Log. The error overloads log at ERROR, the log overloads at
 * INFO, and the default tag is "log".
 */
package jp.co.norvolin.util;

import android.util.Log;

/**
 * Logger.java
 *
 * 共通ロガー.
 */
public class Logger {

    private static final String TAG_NAME = "log";

    // log表示フラグ
    private static boolean enable;


    /**
     * The flag is static, so one call switches logging for every caller in the process.
     */
    public static void setEnable(boolean enable){
        Logger.enable = enable;
    }


    public static void error(String message){
        log(TAG_NAME, message, Log.ERROR);
    }


    public static void error(String tagName, String message){
        log(tagName, message, Log.ERROR);
    }


    public static void error(Exception e){
        log(TAG_NAME, e, Log.ERROR);
    }


    public static void error(String tagName, Exception e){
        log(tagName, e, Log.ERROR);
    }


    public static void log(String message){
        log(TAG_NAME, message, Log.INFO);
    }


    public static void log(String tagName, String message){
        log(tagName, message, Log.INFO);
    }


    public static void log(String tagName, String message, int logLevel){
        if(!enable){
            return;
        }

        // Frame 0 is this method, so the search for the caller starts at 1.
        StackTraceElement[] derivedFrom = new Throwable().getStackTrace();

        // The caller is the first frame outside Logger, past a convenience overload.
        int caller = 1;
        while (derivedFrom[caller].getClassName().equals(Logger.class.getName())) caller++;
        String fileName = derivedFrom[caller].getFileName();
        String methodName = derivedFrom[caller].getMethodName();
        int line = derivedFrom[caller].getLineNumber();
        // Example: "failed(MainActivity.java:onCreate:42) "; the line number is negative if the
        // frame does not record one.
        String logText = message + "(" + fileName + ":" + methodName + ":" + line + ") ";

        // WARN, ERROR and INFO have their own Log methods; any other level, such as DEBUG or
        // VERBOSE, goes to Log.d.
        switch (logLevel) {
            case Log.WARN:
                Log.w(tagName, logText + "\n");
                break;

            case Log.ERROR:
                Log.e(tagName, logText + "\n");
                break;

            case Log.INFO:
                Log.i(tagName, logText + "\n");
                break;

            default:
                Log.d(tagName, logText + "\n");
                break;
        }
    }


    public static void log(String tagName, Exception e, int logLevel){
        if(!enable){
            return;
        }

        switch (logLevel) {
            case Log.WARN:
                // The message is empty and Log prints the throwable's stack trace; no caller
                // location is added on this path.
                Log.w(tagName, "", e);
                break;

            case Log.ERROR:
                Log.e(tagName, "", e);
                break;

            case Log.INFO:
                Log.i(tagName, "", e);
                break;
            default:
                Log.d(tagName, "", e);
                break;
        }
    }
}
