/*
 * Reporting contract for error and chat JSON; Factory is the only way shown to obtain an
 * implementation.
 */
package com.dalrolio.chatservice.chatui.log.impl;

import org.json.JSONObject;

/**
 * 日志上报接口
 */
public interface LogReportInterface {

    void reportError(String url, String params, JSONObject responseJson);

    void reportError(JSONObject json);

    void reportChat(JSONObject json);

    class Factory {

        /**
         * 设置后替换 LogReportManager 给出的上报地址，例如指向本机的日志服务器
         */
        public static final String URL_PROPERTY = "chatservice.logReportUrl";

        public static LogReportInterface create(String url) {
            // The given url is used only when the property is unset. The property is read on every
            // call, so changing it affects only reporters created afterwards.
            return new LogReportImpl(System.getProperty(URL_PROPERTY, url));
        }
    }
}
