/*
 * Reports whether each call follows the previous one within a fixed interval, using uptime
 * milliseconds. Every call updates the stored time, so a chain of rapid calls keeps returning
 * true.
 */
package jp.co.norvolin.flightnavi.common;

import android.os.SystemClock;

/**
 * アクションが連続して起きたことを判定します。
 *
 */
public class DoubleActionDetector {
    private final long mDetectingIntervalTimeMillis;
    /**
     * Starts at 0, so the first call measures time since boot.
     */
    private long mLastActionTimeMillis;

    /**
     * @param detectingIntervalTimeMillis 連続判定間隔 ms
     */
    public DoubleActionDetector(long detectingIntervalTimeMillis) {
        mDetectingIntervalTimeMillis = detectingIntervalTimeMillis;
    }

    /**
     * 呼び出し毎に一度アクションが起きたことを通知します。
     *
     * @return true たった今&直前、連続してアクションされた時。
     */
    public boolean action() {
        long now = SystemClock.uptimeMillis();
        long delta = now - mLastActionTimeMillis;
        // With a 2000 ms interval, calls at 10000 and 11500 give delta 1500, which is true. A next
        // call at 14000 gives 2500, which is false.
        final boolean result = 0 <= delta && delta <= mDetectingIntervalTimeMillis;
        mLastActionTimeMillis = now;
        return result;
    }
}
