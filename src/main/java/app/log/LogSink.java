package app.log;

/**
 * 接收器组
 *
 */
public interface LogSink {
    void log(LogLevel level, String message, int depth, String tag, String fileName);
    /**
     * Both lookups return the ErrorPolicy of a tag.
     */
    ErrorPolicy getErrorPolicy(String tag);
    ErrorPolicy getTaggedErrorPolicy(String tag);
}
