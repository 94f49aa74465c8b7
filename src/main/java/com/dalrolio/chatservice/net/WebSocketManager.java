/*
 * Process-wide app id, null until set; LogTest sees it in chat reports as appId.
 */
package com.dalrolio.chatservice.net;

/**
 * 连接信息，应用 id 由应用设置
 */
public class WebSocketManager {

    private static volatile String appId;

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String id) {
        appId = id;
    }
}
