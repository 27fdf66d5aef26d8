package app.log;

/**
 * 接收器组
 *
 */
public interface LogSink {
    void log(LogLevel level, String message, int depth, String tag, String fileName);
    /**
     * Both lookups return an ErrorPolicy per tag, whatever their names suggest.
     */
    ErrorPolicy getLogger(String tag);
    ErrorPolicy getTaggedLogger(String tag);
}
