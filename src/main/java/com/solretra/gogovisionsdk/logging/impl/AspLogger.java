package com.solretra.gogovisionsdk.logging.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.solretra.gogovisionsdk.constants.GVErrorCode;
import com.solretra.gogovisionsdk.constants.LogCode;
import com.solretra.gogovisionsdk.logging.LogEntry;
import com.solretra.gogovisionsdk.logging.Logger;
import com.solretra.gogovisionsdk.network.http.HttpClient2;
import com.solretra.gogovisionsdk.player.PlaybackSession;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The primary software logger used throughout the SDK
 * Provides methods for logging different messages at different severity levels
 * as well as sending qos logs to server
 */
@SuppressLint("StaticFieldLeak")
public final class AspLogger implements Logger {

    private static Context appContext;

    /**
     * The version literal here must match GogoVisionSDK.getSDKVersion(). Build.MODEL and the OS
     * release are read once, when the class loads.
     */
    private static final String messageFormat = "%s, v1.7.1.000, id:%s, Model:" + Build.MODEL +
            ", OS-ver:" + Build.VERSION.RELEASE + ", Message Code: %s, AppData: %s, Description: %s";


    /**
     * Set by setAppContext so that only the first non-null context is accepted.
     */
    private static boolean appContextSet = false;
    private final HttpClient2 httpClient;
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
    private static AspLogger instance;
    private final int entryCapacity = 1000;
    private final List<LogEntry> entries = new ArrayList<>();
    /**
     * addEntry keeps at most this many entries, newest first.
     */
    private int entryLimit = this.entryCapacity;
    /**
     * Until setVerbosityLevel is called, only e() calls are recorded and printed.
     */
    private Verbosity verbosity = Verbosity.ERROR;
    /**
     * Stays "NA" until setMacAddress reads a value. It is sent as device.mac.
     */
    private String macAddress = "NA";

    private AspLogger(HttpClient2 httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AspLogger getInstance() {
        if(instance == null) {
            instance = new AspLogger(new HttpClient2());
        }
        return instance;
    }

    /**
     * A null context or a second call is ignored, so the first context wins.
     */
    public static void setAppContext(Context c) {
        if(c==null || appContextSet) {
            return;
        }
        appContext = c.getApplicationContext();
        appContextSet = true;
    }

    /**
     * setAppContext (GogoVisionSDK.initialize or the player factory) must have run first, because
     * appContext is dereferenced here. Package
     * com.example.app at version 2.0 gives "Android-Media Player SDK (com.example.app-2.0)". An
     * unknown package leaves "NA".
     */
    public static String getUserAgent() {
        String pkgName = "NA";
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(), 0);
            pkgName = info.packageName + "-" +info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return String.format("Android-Media Player SDK (%s)",pkgName);
    }

    /**
     * Reads the MAC address from URL-encoded JSON device info
     */
    public final void setMacAddress(String encodedDeviceInfo) {
        // Null keeps the MAC address that was set before.
        if(encodedDeviceInfo == null) {
            return;
        }
        try {
            // The input is URL-decoded and then parsed as a JSON object. Bad JSON or a missing
            // "macAddress" key throws JSONException, which is swallowed, so the previous value is
            // kept.
            String str =  URLDecoder.decode(encodedDeviceInfo,"UTF-8");
            JSONObject jsonObject = new JSONObject(str);
            macAddress = jsonObject.getString("macAddress");
        } catch (UnsupportedEncodingException ignored) {}
        catch (JSONException e) {}
    }

    public final void sendAspLog(final String levelStr, final int logEventIndex, final int logEventCode, final String appData, final String description, final JSONObject qos) {
        // The id is "43", the index padded to two digits, then the code padded to four. Index 11
        // with code 0 gives "43110000". Wider values are not cut, so index 123 makes a longer id.
        final String idStr = String.format(Locale.US, "43%02d%04d", logEventIndex, logEventCode);
        final String payload = buildLogPayload(levelStr,idStr,appData,description,qos);
        try {
            String data = String.format("destination=logService&type=player&level=%s&msg=%s", levelStr, URLEncoder.encode(payload, "UTF-8"));
            URL myUrl = new URL("http://media.example/asp/api/log");
            // The outcome is reported only through this callback. It only writes to logcat and
            // never retries.
            HttpClient2.sendRequest(myUrl,data,"POST", null, new HttpClient2.ResponseCallback(){

                @Override
                public void onResponse(Boolean isSuccess, Integer responseCode, String stringContent) {
                    // On failure the body is read as JSON. A body that is not a JSON object ends
                    // up in the catch and is only logged.
                    if (!isSuccess) {
                        JSONObject joResponse;
                        try {
                            joResponse = new JSONObject(stringContent);
                            if (joResponse.has("ErrorResponse"))
                                Log.e("GGVLogger", "Error sending data to ASP DefaultLogger: " + joResponse.getString("ErrorResponse"));
                            else
                                Log.d("GGVLogger", "ASP log sent successfully: " + joResponse.toString());
                        } catch (Exception e1) {
                            Log.e("GGVLogger", "Error processing JSON error response: " + e1.getLocalizedMessage());
                        }
                    } else {
                        // On success the payload is echoed to logcat at the level named by
                        // levelStr, and unknown levels fall to debug. This bypasses the verbosity
                        // setting and the entries list.
                        switch (levelStr) {
                            case "WARN":
                                Log.w("GGVLogger", "Sent ASP log message:" + payload);
                                break;
                            case "INFO":
                                Log.i("GGVLogger", "Sent ASP log message:" + payload);
                                break;
                            case "ERROR":
                                Log.e("GGVLogger", "Sent ASP log message:" + payload);
                                break;
                            default:
                                Log.d("GGVLogger", "Sent ASP log message:" + payload);
                                break;
                        }
                    }
                }
            });
        }
        catch (MalformedURLException | UnsupportedEncodingException mue) {
            // A bad URL is only printed, and nothing is sent.
            mue.printStackTrace();
        }
    }

    /**
     * Sends a log message to the server without QoS details
     *
     * @param levelStr      The log level name
     * @param logEventIndex The index part of the message code
     * @param logEventCode  The code part of the message code
     * @param appData       The application data attached to the message
     * @param description   The message details
     */
    public final void logWithDefaults(String levelStr, int logEventIndex, int logEventCode, String appData, String description) {
        sendAspLog(levelStr,logEventIndex,logEventCode,appData,description,null);
    }

    /**
     * The data is posted as application/json. Either outcome triggers a second request, an ASP log
     * that carries the same data as appData. A success gives id "43110000".
     */
    public final void sendAccountingLog(final String data, final String urlStr) {
        try {
            URL myUrl = new URL(urlStr);
            HttpClient2.sendRequest(myUrl, data, "POST", "application/json", new HttpClient2.ResponseCallback() {
                @Override
                public void onResponse(Boolean isSuccess, Integer responseCode, String stringContent) {
                    if(isSuccess) {
                        logWithDefaults("INFO" ,LogCode.ACCOUNTING_GRADE_LOG_SUCCESS.getCode() ,0, data,"Accounting grade log sent successfully.");
                    }
                    else {
                        String errorString = "Server returned error code:" + responseCode;
                        logWithDefaults("ERROR" , GVErrorCode.ACCOUNTING_GRADE_LOG_FAIL.getValue(), 0, data, errorString);
                    }
                }
            });
        }
        catch (MalformedURLException mue) {
            // A bad URL is reported the same way as a server error.
            logWithDefaults("ERROR" , GVErrorCode.ACCOUNTING_GRADE_LOG_FAIL.getValue(), 0, data, mue.getLocalizedMessage());
        }
    }

    public final void logVerbose(final String tag, final String message) {
        // Only printed at DEBUG verbosity. Unlike d(), it is never added to the entries list.
        if(verbosity.getLevel() < Verbosity.DEBUG.getLevel()) { return; }
        Log.v(tag, message);
    }

    /**
     * Sends an information message to the {@link Log#i(String, String)} method
     *
     * @param tag     The tag to group info by
     * @param message The message details for the information
     */
    @Override
    public final void i(final String tag, final String message) {
        // A message passes only when the configured level is at least the message's level. The
        // same gate is used in every method below.
        if(verbosity.getLevel() < Verbosity.INFO.getLevel()) { return; }
        addEntry(new LogEntry(currentTimestamp(), message, Verbosity.INFO, tag));
        Log.i(tag, message);
    }

    /**
     * Sends a debug message to the {@link Log#d(String, String)} method
     *
     * @param tag     The tag to group messages by
     * @param message The message details
     */
    @Override
    public final void d(final String tag, final String message) {
        if(verbosity.getLevel() < Verbosity.DEBUG.getLevel()) { return; }
        addEntry(new LogEntry(currentTimestamp(), message, Verbosity.DEBUG, tag));
        Log.d(tag, message);
    }

    /**
     * Sends a warning message to the {@link Log#w(String, String)} method
     *
     * @param tag     The tag to group messages by
     * @param message The message details
     */
    @Override
    public final void w(final String tag, final String message) {
        if(verbosity.getLevel() < Verbosity.WARN.getLevel()) { return; }
        addEntry(new LogEntry(currentTimestamp(), message, Verbosity.WARN, tag));
        Log.w(tag, message);

    }

    /**
     * Sends a warning message to the {@link Log#w(String, String, Throwable)} method
     *
     * @param tag     The tag to group messages by
     * @param message The message details
     * @param tr      The {@link Exception} that occurred prompting the warning
     */
    @Override
    public final void w(final String tag, final String message, final Exception tr) {
        if(verbosity.getLevel() < Verbosity.WARN.getLevel()) { return; }
        addEntry(new LogEntry(currentTimestamp(), message, Verbosity.WARN, tag));
        Log.w(tag, message, tr);
    }

    /**
     * Delegates error events to the {@link Log#e(String, String)} method
     *
     * @param tag     The tag to group errors by
     * @param message The message details for the error
     */
    @Override
    public final void e(final String tag, final String message) {
        if(verbosity.getLevel() < Verbosity.ERROR.getLevel()) { return; }
        addEntry(new LogEntry(currentTimestamp(), message, Verbosity.ERROR, tag));
        Log.e(tag, message);
    }

    /**
     * Delegates error events to the {@link Log#e(String, String, Throwable)} method
     *
     * @param tag     The tag to group errors by
     * @param message The message details for the error
     * @param tr      The {@link Exception} that occurred prompting the error
     */
    @Override
    public final void e(final String tag, final String message, final Exception tr) {
        if(verbosity.getLevel() < Verbosity.ERROR.getLevel()) { return; }
        addEntry(new LogEntry(currentTimestamp(), message, Verbosity.ERROR, tag));
        Log.e(tag, message, tr);
    }

    /**
     * Sets the verbosity level for the logger, by default only errors are logged.
     *
     * @param verbosity A verbosity that indicates the minimum level that should allow for a log
     *                  to correctly display depending on what severity it falls under.
     */
    @Override
    public final void setVerbosityLevel(final Verbosity verbosity) {
        this.verbosity = verbosity;
    }

    /**
     * Adds a log entry to the front of the entries list, dropping the oldest one when full.
     * Synchronized to make it thread-safe
     */
    private synchronized void addEntry(LogEntry entry) {
        // When the list is full, the last element, which is the oldest, is dropped before the new
        // entry goes in at index 0. Size never exceeds entryLimit.
        if (this.entries.size() >= this.entryLimit) {
            this.entries.remove(this.entries.size() - 1);
        }

        this.entries.add(0, entry);
    }

    /**
     * @return The current timestamp formatted for logging
     */
    private static synchronized String currentTimestamp() {
        // Formatted in dateFormat's time zone, for example "05/03/2024 14:07:09". Synchronized
        // because the shared SimpleDateFormat is not thread-safe.
        final Calendar calendar = Calendar.getInstance();
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Requires appContext to have been set, because it is dereferenced below. The result has the
     * shape {"sdk":{...},"app":{...},"device":{...},"message":{...}}.
     */
    private String buildLogPayload(String logLevel, String idStr, String appData, String description, JSONObject qos) {

        String apName = "NA";
        String apVersion = "NA";

        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(
                    appContext.getPackageName(), 0);
            apName = info.packageName;
            apVersion = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        JSONObject json = new JSONObject();
        JSONObject sdk, app, device;
        JSONObject message;


        sdk = new JSONObject();
        app = new JSONObject();
        device = new JSONObject();

        try {
            sdk.put("type", "ANDROID");
            // Must be kept in step with GogoVisionSDK.getSDKVersion().
            sdk.put("version", "1.7.1.000");

            app.put("name", apName);
            app.put("version", apVersion);

            device.put("mac", macAddress);
            device.put("model", Build.MANUFACTURER + "-" + Build.MODEL);
            device.put("os", "ANDROID");
            device.put("osVersion", Build.VERSION.RELEASE);
            // The time is taken when the payload is built, not when the event happened.
            device.put("timeInMillis", System.currentTimeMillis());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If appData parses as a JSON object it is nested as an object. Otherwise the raw string
        // is sent.
        JSONObject oAppData = null;
        if (appData != null) {
            try {
                oAppData = new JSONObject(appData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        message = null;
        try {
            message = new JSONObject();
            message.put("logLevel", logLevel);
            message.put("code", idStr);
            message.put("description", description);
            // In org.json, putting a null value removes the key. So a null appData or a null qos
            // is left out of the message entirely.
            if (oAppData != null)
                message.put("appData", oAppData);
            else
                message.put("appData", appData);
            // Add QoS log details
            message.put("qos", qos);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            json.put("sdk", sdk);
            json.put("app", app);
            json.put("device", device);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * The check runs on a background thread. qosIteration becomes the code part of the id, so
     * iteration 3 reachable gives "43180003".
     */
    public final void checkIndividualizationServer(final int qosIteration, final PlaybackSession playbackSession) {
        pingServer("http://indiv.example:8585/flashaccess/status", new ReachabilityCallback() {
            @Override
            public void onReachable() {
                // With no playback session, appData is null and the key is omitted from the
                // message.
                logWithDefaults("INFO", LogCode.GENERIC_INFO_MESSAGE.getCode(), qosIteration, playbackSession != null ? playbackSession.getLogData() : null, "Individualization server was reachable");
            }

            @Override
            public void onUnreachable() {
                logWithDefaults("ERROR", GVErrorCode.INDIV_FAIL.getValue(), qosIteration, playbackSession != null ? playbackSession.getLogData() : null, "Individualization server was not reachable");
            }
        });
    }

    public final void checkLicenseServer(final int qosIteration, final PlaybackSession playbackSession) {
        pingServer("http://license.example:8181/flashaccess/getServerVersion/v3", new ReachabilityCallback() {
            @Override
            public void onReachable() {
                logWithDefaults("INFO", LogCode.GENERIC_INFO_MESSAGE.getCode(), qosIteration, playbackSession != null ? playbackSession.getLogData() : null, "License server was reachable");
            }

            @Override
            public void onUnreachable() {
                logWithDefaults("ERROR", GVErrorCode.DRM_LIC_FAIL.getValue(), qosIteration, playbackSession != null ? playbackSession.getLogData() : null, "License server was not reachable");
            }
        });
    }

    /**
     * Each call starts a new thread, and the callback runs on that thread, not on the caller's.
     */
    private void pingServer(final String url, final ReachabilityCallback callback) {
        new Thread() {
            @Override
            public void run() {  //  ping url
                HttpURLConnection urlConnection;
                try {
                    URL url1 = new URL(url);
                    urlConnection = (HttpURLConnection) url1.openConnection();
                    // A connect timeout after 3000 ms raises an IOException, which is reported as
                    // unreachable.
                    urlConnection.setConnectTimeout(3000);
                    urlConnection.connect();

                    //200 = connection is a success
                    if (urlConnection.getResponseCode() == 200) {
                        callback.onReachable();
                    } else {  //code other than 200
                        callback.onUnreachable();
                    }
                } catch (IOException e) { //server could not be reached
                    callback.onUnreachable();
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private interface ReachabilityCallback {
        void onReachable();

        void onUnreachable();
    }
}
