/*
 * Builds JSON log reports and sends them through a LogReportInterface that its Factory creates for
 * one fixed endpoint, a new one on every call. The chat report is skipped when the switch
 * "ecg_use_new_chat_ui_log" is disabled. reportChat and reportClick catch any exception and only
 * log it at debug level, while both reportError overloads let exceptions reach the caller.
 */
package com.dalrolio.chatservice.chatui.log;

import com.dalrolio.chatservice.chatui.log.impl.LogReportInterface;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.net.WebSocketManager;

import org.json.JSONObject;

/**
 * 日志上报管理类
 */
public class LogReportManager {
    /**上报聊天相关 */
    public static final String KEY_CHAT = "UseNewChatRate";
    /**上报DOT点击事件 */
    public static final String KEY_CLICK = "ECGClickPost3940";
    /**上报服务器config */
    public static final String KEY_CONFIG = "ecgglobalconfig";
    /** 上报服务器button开关信息 */
    public static final String KEY_SWITCH = "ecgswitch";
    private static final String TAG = "LogReportManager";
    private static final String URL = "https://cdn-service.middle.example/public/client_log";

    /**
     * No try block: any exception from the factory or reportError propagates to the caller.
     */
    public static void reportError(String url, String params, JSONObject responseJson){
        LogReportInterface.Factory.create(URL).reportError(url, params, responseJson);
    }

    public static void reportError(JSONObject json){
        LogReportInterface.Factory.create(URL).reportError(json);
    }

    public static void reportChat(boolean isUseNewChat){
        try {
            if (SwitchManager.isDisable("ecg_use_new_chat_ui_log")) {
                SDKLog.d(TAG, "reportChat is disable!");
                return;
            }

            // Payload example: with isUseNewChat true, this sends
            // {"tag":"UseNewChatRate","appId":…,"uid":…,"extra":{"useNewChat":1}}, and false gives
            // 0.
            JSONObject data = new JSONObject();
            data.put("tag", KEY_CHAT);
            data.put("appId", WebSocketManager.getAppId());
            data.put("uid", UserManager.getInstance().getCurrentUserId());
            JSONObject extraData = new JSONObject();
            extraData.put("useNewChat", isUseNewChat ? 1 : 0);
            data.put("extra", extraData);
            LogReportInterface.Factory.create(URL).reportChat(data);
        } catch (Exception e) {
            SDKLog.d(TAG, "reportChat err:", e);

        }
    }


    /**
     * Sends the KEY_CLICK tag with the raw param string through the same reportChat call. Unlike
     * reportChat, it checks no switch first.
     */
    public static void reportClick(String param){
        try {
            JSONObject data = new JSONObject();
            data.put("tag", KEY_CLICK);
            data.put("param", param);
            LogReportInterface.Factory.create(URL).reportChat(data);
        } catch (Exception e) {
            SDKLog.d(TAG, "reportClick err:", e);

        }
    }
}
