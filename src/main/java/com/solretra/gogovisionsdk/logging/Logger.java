package com.solretra.gogovisionsdk.logging;

/**
 * Logging contract of the SDK. A message passes when the logger's verbosity level is at least the
 * message's level, so ERROR lets the fewest messages through and DEBUG all of them.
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

        public int getLevel() {
            return level;
        }
    }

    void i(String tag, String msg);

    void d(String tag, String msg);

    void w(String tag, String msg);

    void w(String tag, String msg, Exception e);

    void e(String tag, String msg);

    void e(String tag, String msg, Exception e);

    void setVerbosityLevel(Verbosity level);

    default void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    default void logWarning(String tag, String msg) {
        w(tag, msg);
    }

    default void logError(String tag, String msg) {
        e(tag, msg);
    }
}
