package com.solretra.gogovisionsdk.logging;

import com.solretra.gogovisionsdk.logging.impl.AspLogger;

/**
 * Controls the verbosity of the SDK's logger
 */
public class GGVLoggingService {

    /**
     * Non-instantiatable
     */
    private GGVLoggingService() {}

    /**
     * Switches the logger between debug and error-only verbosity
     */
    public static void enableDebugLogging(boolean enableDebug) {
        // There are only two settings here. Passing false selects ERROR, which drops info, warning
        // and debug messages.
        AspLogger.getInstance().setVerbosityLevel(enableDebug ? Logger.Verbosity.DEBUG : Logger.Verbosity.ERROR);
    }
}
