/*
 * A process-wide flag that any thread may set or read; volatile, so a new value is seen by later
 * reads on other threads.
 */
package com.dalrolio.chatservice.chatui;

/**
 * 聊天UI开关，应用开启之前为关闭
 */
public class ChatUIManager {

    private static volatile boolean enableChatUI;

    public static boolean enableChatUI() {
        return enableChatUI;
    }

    public static void setEnableChatUI(boolean enable) {
        enableChatUI = enable;
    }
}
