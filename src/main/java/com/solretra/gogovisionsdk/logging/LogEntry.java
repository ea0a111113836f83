package com.solretra.gogovisionsdk.logging;

/**
 * One log message as the logger keeps it in memory.
 */
public class LogEntry {

    private final String timestamp;
    private final String message;
    private final Logger.Verbosity level;
    private final String tag;

    public LogEntry(String timestamp, String message, Logger.Verbosity level, String tag) {
        this.timestamp = timestamp;
        this.message = message;
        this.level = level;
        this.tag = tag;
    }
}
