package app.log;

/**
 * 日志输出等级
 *
 */
public enum LogLevel {
    /**
     * 调试
     */
    LevelDebug,

    /**
     * 信息
     */
    LevelInfo,

    /**
     * 警告:
     */
    LevelWarning,

    /**
     * 错误
     */
    LevelError,

    /**
     * 无
     */
    LevelNone
}
