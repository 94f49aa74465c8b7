/*
 * Named boolean switches in a map that any thread may use.
 */
package com.dalrolio.chatservice.gswitch;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务器下发的远程开关。未设置的开关既不算开启，也不算关闭。
 */
public class SwitchManager {

    private static final Map<String, Boolean> mSwitches = new ConcurrentHashMap<>();

    public static void setSwitch(String key, boolean enable) {
        // Setting a key again replaces its value. A null key throws NullPointerException, because
        // ConcurrentHashMap allows no null keys.
        mSwitches.put(key, enable);
    }

    public static boolean isEnable(String key) {
        // Boolean.TRUE.equals turns a missing key into false with no null check; isDisable does
        // the same with FALSE.
        return Boolean.TRUE.equals(mSwitches.get(key));
    }

    public static boolean isDisable(String key) {
        return Boolean.FALSE.equals(mSwitches.get(key));
    }
}
