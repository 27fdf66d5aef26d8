/*
 * Installs itself as the process-wide default uncaught-exception handler and writes the stack
 * trace of an uncaught throwable to a file through FileUtils. After writing, it waits three
 * seconds and kills its own process. init must run first: it saves the previous default handler
 * and sets the static Context used for writing. The single instance is created eagerly and shared
 * through getInstance.
 */
package com.com.yunzong.rainbowbridge.exception;

import android.content.Context;

import com.com.yunzong.rainbowbridge.command.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    // 系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler mDefaultCrashHandler;
    // CrashHandler实例
    private static CrashHandler sInstance = new CrashHandler();
    // 程序的Context对象
    private static Context mContext;
    private static final String packageName = "com.yunzong.crosspos";

    private String dateNow;
    private String timeNow;

    /**
     * 保证只有一个CrashHandler实例
     */
    private CrashHandler() {
    }

    /**
     * 获取CrashHandler实例 ,单例模式
     */
    public static CrashHandler getInstance() {
        return sInstance;
    }

    /**
     * 获取程序错误原因.
     *
     * @return 字符串.
     */
    private String getStackinfo(Throwable ex) {
        // 获取错误信息
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // The trace is printed into an in-memory buffer and turned into a string with the platform
        // default charset.
        PrintStream ps = new PrintStream(os);
        ex.printStackTrace(ps);
        return os.toString();
    }

    /**
     * 自定义错误处理,收集错误信息.
     *
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        FileUtils.writeFileToSDCard(mContext, getStackinfo(ex));
        return true;
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // The previous default handler is read before this one replaces it, so it can still be
        // reached later.
        mDefaultCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        mContext = context;
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns false only for a null throwable, so the saved handler is called
        // only then; every non-null throwable is written and ends in the sleep-and-kill branch.
        if (!handleException(ex) && mDefaultCrashHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultCrashHandler.uncaughtException(thread, ex);
        } else {
            // Sleep一会后结束程序
            try {
                // An interrupt during the 3000 ms pause only prints its trace, and the process is
                // still killed.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
