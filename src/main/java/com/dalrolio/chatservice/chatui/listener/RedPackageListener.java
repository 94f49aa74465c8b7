/*
 * Red package callbacks, forwarded with unchanged arguments to each listener still registered; a
 * listener may remove itself from inside a callback.
 */
package com.dalrolio.chatservice.chatui.listener;

import android.app.Activity;

import com.dalrolio.chatservice.model.MsgItem;

/**
 * 红包监听，由应用实现并注册到 RedPackageWrapper
 */
public interface RedPackageListener {

    void onReceiveRedPackageInfo(int chatType, String data);

    void onReceiveRedPackageStatus(String rpCfgId, int status);

    void showRedPackageDetail(Activity act, MsgItem msgData, String activeBtnPicUrl);
}
