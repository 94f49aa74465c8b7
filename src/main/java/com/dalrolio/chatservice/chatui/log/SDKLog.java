/*
 * Static front for one shared AndroidLog, so a level set here applies to every SDKLog call in the
 * process.
 */
package com.dalrolio.chatservice.chatui.log;

/**
 * SDK 日志入口，转发给一个 AndroidLog
 */
public class SDKLog {

    private static final ILog log = new AndroidLog();

    public static void setLevel(int level) {
        log.setLevel(level);
    }

    public static void d(String tag, String msg) {
        log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log.d(tag, msg, tr);
    }
}
