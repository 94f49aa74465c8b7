/*
 * Logging contract with one method per android.util.Log priority; the optional Throwable carries a
 * stack trace. setLevel holds the lowest priority that prints, as LogTest shows AndroidLog
 * printing w but not i at WARN.
 */
package com.dalrolio.chatservice.chatui.log;

/**
 * 日志接口，级别与 android.util.Log 常量一致
 */
public interface ILog {

    void setLevel(int level);

    int getLevel();

    void v(String tag, String msg);

    void v(String tag, String msg, Throwable tr);

    void d(String tag, String msg);

    void d(String tag, String msg, Throwable tr);

    void i(String tag, String msg);

    void i(String tag, String msg, Throwable tr);

    void w(String tag, String msg);

    void w(String tag, String msg, Throwable tr);

    void w(String tag, Throwable tr);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);

    void wtf(String tag, String msg);

    String getName();
}
