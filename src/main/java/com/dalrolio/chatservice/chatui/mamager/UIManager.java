/*
 * Process-wide holder for one Context, null until set; volatile, so a value set on one thread is
 * seen on others.
 */
package com.dalrolio.chatservice.chatui.mamager;

import android.content.Context;

/**
 * 持有应用设置的 Context
 */
public class UIManager {

    private static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context ctx) {
        context = ctx;
    }
}
