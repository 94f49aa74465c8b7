/*
 * Turns a log line into a click report whose param is "tag: msg", with the stack trace added on a
 * new line when a throwable is given.
 */
package com.dalrolio.chatservice.controller;

import android.util.Log;

import com.dalrolio.chatservice.chatui.log.LogReportManager;

/**
 * 埋点上报
 */
public class ChatDot {

    /**
     * 日志作为点击埋点上报：tag、内容，以及有异常时的堆栈
     */
    public static void dotCrashLog(String tag, String msg, Throwable tr) {
        String param = tag + ": " + msg;
        if (tr != null) {
            param += "\n" + Log.getStackTraceString(tr);
        }
        LogReportManager.reportClick(param);
    }
}
