package com.solretra.gogovisionsdk;

import android.content.Context;

import com.solretra.gogovisionsdk.core.ContextHolder;
import com.solretra.gogovisionsdk.logging.impl.AspLogger;

/**
 * Entry point for using the SDK
 * To use the SDK in your code, invoke the {@code GogoVisionSDK.initialize(Context)} method
 */
public class GogoVisionSDK {
    /**
     * Initializes the SDK with the provided context
     *
     * @param context The {@link Context} that should be passed into the SDK
     *                <b>Note</b>: Must be a non-null reference, successive calls will have no effect
     */
    public static void initialize(Context context) {
        // Only the first non-null context is kept. Later calls and null are ignored by
        // ContextHolder, so the SDK cannot be re-initialized with another context. The remote log
        // gets the same context, so it can post before any player exists.
        ContextHolder.setContext(context);
        AspLogger.setAppContext(context);
    }

    /**
     * Whether or not the SDK is properly initialized
     *
     * @return True if the SDK is initialized, false otherwise
     */
    public static boolean isInitialized() {
        return ContextHolder.hasContext();
    }

    public static String getSDKVersion(){
        // AspLogger repeats this version string in its own literals, so change them together.
        return "1.7.1.000";
    }
}
