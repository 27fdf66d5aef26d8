package app.log;

/**
 * 错误策略
 *
 */
public enum ErrorPolicy {
    /**
     * Returned per tag by LogSink.getErrorPolicy and getTaggedErrorPolicy.
     */
    OnErrorDiscard,
    OnErrorRecover
}
