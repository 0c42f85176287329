/*
 * Holds one logged message: its timestamp as a string, its text, its verbosity and its tag. All
 * four are final and set once by the constructor.
 */
package com.solretra.gogovisionsdk.logging;

/**
 * One message kept by the logger.
 */
public final class LogEntry {

    private final String timestamp;
    private final String message;
    private final Logger.Verbosity verbosity;
    private final String tag;

    public LogEntry(String timestamp, String message, Logger.Verbosity verbosity, String tag) {
        this.timestamp = timestamp;
        this.message = message;
        this.verbosity = verbosity;
        this.tag = tag;
    }
}
