/*
 * Turns selected log calls into crash-analytics dots through ChatDot.dotCrashLog. A leveled call
 * is reported only when three conditions hold. The remote switch
 * "analysis_click_new_chat_crash_android" is enabled, the call's priority is at or above mLevel,
 * and its tag was registered through setTag. The level starts at Log.ASSERT, so nothing is
 * reported until setLevel lowers it. The tag set starts empty, so setTag must also be called
 * first.
 */
package com.dalrolio.chatservice.chatui.log;

import android.text.TextUtils;
import android.util.Log;

import com.dalrolio.chatservice.controller.ChatDot;
import com.dalrolio.chatservice.gswitch.SwitchManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * 日志埋点实现类
 */
public class DotLog implements ILog {

    /**
     * 日志类型埋点开关
     */
    private Map<String, String> mTag;
    /**
     * Minimum Android priority for reporting; compared against the fixed priority of each logging
     * method.
     */
    private int mLevel = Log.ASSERT;
    private static final String TAG = "DotLog";

    private DotLog() {
        // A concurrent map lets setTag add entries while logging threads call containsKey on it.
        mTag = new ConcurrentHashMap<>();
    }

    /**
     * 日志类型埋点开关
     *
     * @param ids [id1, id2，id3]
     */
    public void setTag(JSONArray ids) {
        // A null array is ignored. Tags accumulate across calls and nothing here removes them, and
        // empty entries are skipped. Example: ["A","","B"] registers A and B. Only the keys are
        // read; the stored value never is.
        if (ids == null) {
            return;
        }

        for (int i = 0; i < ids.length(); i++) {
            String id = ids.optString(i);
            if (!TextUtils.isEmpty(id)) {
                mTag.put(id, TAG);
            }
        }

    }

    public static DotLog getInstance() {
        return Instance.instance;
    }

    @Override
    public void setLevel(int level) {
        this.mLevel = level;
    }

    @Override
    public int getLevel() {
        return mLevel;
    }

    @Override
    public void v(String tag, String msg) {
        if (isEnableDot(Log.VERBOSE)) {
            dot(tag, msg);
        }
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        if (isEnableDot(Log.VERBOSE)) {
            dot(tag, msg, tr);
        }
    }

    @Override
    public void d(String tag, String msg) {
        if (isEnableDot(Log.DEBUG)) {
            dot(tag, msg);
        }
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        if (isEnableDot(Log.DEBUG)) {
            dot(tag, msg, tr);
        }
    }

    @Override
    public void i(String tag, String msg) {
        if (isEnableDot(Log.INFO)) {
            dot(tag, msg);
        }
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        if (isEnableDot(Log.INFO)) {
            dot(tag, msg, tr);
        }
    }

    @Override
    public void w(String tag, String msg) {
        if (isEnableDot(Log.WARN)) {
            dot(tag, msg);
        }
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        if (isEnableDot(Log.WARN)) {
            dot(tag, msg, tr);
        }
    }

    @Override
    public void w(String tag, Throwable tr) {
        if (isEnableDot(Log.WARN)) {
            dot(tag, tr);
        }
    }

    @Override
    public void e(String tag, String msg) {
        if (isEnableDot(Log.ERROR)) {
            dot(tag, msg);
        }
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        if (isEnableDot(Log.ERROR)) {
            dot(tag, msg, tr);
        }
    }

    @Override
    public void wtf(String tag, String msg) {
        if (isEnableDot(Log.ERROR)) {
            dot(tag, msg);
        }
    }

    private boolean isEnableDot(int logLevel) {
        // The switch is queried on every call. Example: with mLevel WARN (5), e (6) and w (5)
        // pass, while i (4) does not.
        return SwitchManager.isEnable("analysis_click_new_chat_crash_android")
                && mLevel <= logLevel;
    }

    private void dot(String tag, String msg) {
        dot(tag, msg, null);
    }

    /**
     * Public, unlike the other dot overloads, so an outside caller can report a throwable with an
     * empty message while skipping the level and switch checks; only the tag check still applies.
     */
    public void dot(String tag, Throwable tr) {
        dot(tag, "", tr);
    }

    private void dot(String tag, String msg, Throwable tr) {
        // The tag must exactly match a key added by setTag; otherwise the call is dropped without
        // any output.
        if (mTag != null && mTag.containsKey(tag)) {
            ChatDot.dotCrashLog(tag, msg, tr);
        }
    }

    @Override
    public String getName() {
        return TAG;
    }


    private static class Instance {
        public static final DotLog instance  = new DotLog();
    }

}
