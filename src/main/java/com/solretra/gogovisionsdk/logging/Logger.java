package com.solretra.gogovisionsdk.logging;

/**
 * The SDK's logger: a message is kept and printed only when the configured verbosity's level is
 * at least the message's level.
 */
public interface Logger {

    enum Verbosity {
        ERROR(1),
        WARN(2),
        INFO(3),
        DEBUG(4);

        private final int level;

        Verbosity(int level) {
            this.level = level;
        }

        public final int getLevel() {
            return level;
        }
    }

    void i(String tag, String message);

    void d(String tag, String message);

    void w(String tag, String message);

    void w(String tag, String message, Exception tr);

    void e(String tag, String message);

    void e(String tag, String message, Exception tr);

    void setVerbosityLevel(Verbosity verbosity);
}
