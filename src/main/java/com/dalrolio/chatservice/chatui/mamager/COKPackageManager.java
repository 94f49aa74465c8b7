/*
 * Tells whether the running app is debuggable by testing FLAG_DEBUGGABLE in its ApplicationInfo
 * flags.
 */
package com.dalrolio.chatservice.chatui.mamager;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * 应用包信息
 */
public class COKPackageManager {

    /**
     * 是否为内部（可调试）包
     */
    public static boolean isInner(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
