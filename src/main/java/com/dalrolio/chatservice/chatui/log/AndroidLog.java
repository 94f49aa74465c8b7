/*
 * Writes to Android logcat, filtered by a level threshold, and also forwards every call to the
 * DotLog instance, which decides on its own whether to report it. The two filters are independent.
 * This class's level gates only the Log.* output, while DotLog checks its own level, a remote
 * switch and its tag set. The level starts at Log.ASSERT, so nothing reaches logcat until setLevel
 * lowers it, but calls still reach DotLog.
 */
package com.dalrolio.chatservice.chatui.log;

import android.util.Log;

import com.dalrolio.chatservice.chatui.mamager.COKPackageManager;
import com.dalrolio.chatservice.chatui.mamager.UIManager;

/**
 * adb日志实现
 */
public class AndroidLog implements ILog {
    private static final String TAG = "AndroidLog";
    /**
     * Android priorities rise from VERBOSE (2) to ASSERT (7), and a message prints when level <=
     * its priority. Example: with level DEBUG (3), d, i, w and e print but v does not.
     */
    private int 				level	= Log.ASSERT;
    private final ILog         log;


    public AndroidLog() {
        log = DotLog.getInstance();
    }

    @Override
    public void setLevel(int level) {
        try {
            COKPackageManager.isInner(UIManager.getContext());
        } catch (Exception e) {
        }

        // The threshold is stored even if the preceding check threw, since that exception is
        // caught above.
        this.level = level;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void v(String tag, String msg) {
        if (level <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
        // Forwarding happens whether or not logcat printed, so DotLog can still report messages
        // hidden here by a high level.
        if(this.log != null){
            this.log.v(tag, msg);
        }
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        if (level <= Log.VERBOSE) {
            Log.v(tag, msg, tr);
        }
        if(this.log != null){
            this.log.v(tag, msg, tr);
        }
    }

    @Override
    public void d(String tag, String msg) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg);
        }
        if(this.log != null){
            this.log.d(tag, msg);
        }
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        if (level <= Log.DEBUG) {
            Log.d(tag, msg, tr);
        }
        if(this.log != null){
            this.log.d(tag, msg, tr);
        }
    }

    @Override
    public void i(String tag, String msg) {
        if (level <= Log.INFO) {
            Log.i(tag, msg);
        }
        if(this.log != null){
            this.log.i(tag, msg);
        }
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        if (level <= Log.INFO) {
            Log.i(tag, msg, tr);
        }
        if(this.log != null){
            this.log.i(tag, msg, tr);
        }
    }

    @Override
    public void w(String tag, String msg) {
        if (level <= Log.WARN) {
            Log.w(tag, msg);
        }
        if(this.log != null){
            this.log.w(tag, msg);
        }
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        if (level <= Log.WARN) {
            Log.w(tag, msg, tr);
        }
        if(this.log != null){
            this.log.w(tag, msg, tr);
        }
    }

    @Override
    public void w(String tag, Throwable tr) {
        if (level <= Log.WARN) {
            // This overload logs only the throwable, with no message text, to both logcat and
            // DotLog.
            Log.w(tag, tr);
        }
        if(this.log != null){
            this.log.w(tag, tr);
        }
    }

    @Override
    public void e(String tag, String msg) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg);
        }
        if(this.log != null){
            this.log.e(tag, msg);
        }

    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        if (level <= Log.ERROR) {
            Log.e(tag, msg, tr);
        }
        if(this.log != null){
            this.log.e(tag, msg, tr);
        }
    }

    @Override
    public void wtf(String tag, String msg) {
        // wtf is gated by the ERROR threshold, not ASSERT, so at the default ASSERT level it stays
        // silent in logcat.
        if (level <= Log.ERROR) {
            Log.wtf(tag, msg);
        }
        if(this.log != null){
            this.log.wtf(tag, msg);
        }
    }

    @Override
    public String getName() {
        return "AndroidLog";
    }
}
