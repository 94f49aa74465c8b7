/*
 * Broadcasts red-package events to every registered RedPackageListener through one lazily built
 * shared instance: list data, status updates and requests to show a detail view. Each dispatch
 * copies the listener list under the instance lock, then calls listeners in registration order on
 * the caller's thread. registerListener and removeListener take the same lock. There are no static
 * notify entry points and no chat-UI check, so any caller holding the instance dispatches
 * directly.
 */
package com.dalrolio.chatservice.chatui.listener;

import android.app.Activity;

import com.dalrolio.chatservice.model.MsgItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 红包监听封装类
 */
public class RedPackageWrapper {

    private final List<RedPackageListener> mListeners = new ArrayList<>();

    private RedPackageWrapper() {

    }

    public static RedPackageWrapper getInstance() {
        return Instance.instance;
    }

    /**
     * 查询红包列表消息监听
     *
     * @param chatType 渠道
     * @param data     红包数据
     */
    public void onReceiveRedPackageInfo(int chatType, String data) {
        synchronized (this) {
            // Callbacks run with the lock held, over a copy of the list. Registering or removing
            // from inside one applies from the next event.
            for (final RedPackageListener listener : new ArrayList<>(mListeners)) {
                if (listener != null) {
                    listener.onReceiveRedPackageInfo(chatType, data);
                }
            }
        }
    }

    /**
     * 红包状态
     *
     * @param rpCfgId 玩家领取记录id
     * @param status  红包状态
     */
    public void onReceiveRedPackageStatus(String rpCfgId, int status) {
        // Passes the record id and status unchanged to each listener; no state is kept here
        // between events.
        synchronized (this) {
            for (final RedPackageListener listener : new ArrayList<>(mListeners)) {
                if (listener != null) {
                    listener.onReceiveRedPackageStatus(rpCfgId, status);
                }
            }
        }
    }

    /**
     * 显示红包详情
     *
     * @param act             父窗口
     * @param msgData         红包内容
     * @param activeBtnPicUrl 按钮图片地址
     */
    public void showRedPackageDetail(Activity act, MsgItem msgData, String activeBtnPicUrl) {
        // Every listener gets the same Activity and message; nothing here limits how many of them
        // act on the request.
        synchronized (this) {
            for (final RedPackageListener listener : new ArrayList<>(mListeners)) {
                if (listener != null) {
                    listener.showRedPackageDetail(act, msgData, activeBtnPicUrl);
                }
            }
        }
    }


    /**
     * 注册消息监听
     */
    public void registerListener(final RedPackageListener listener) {
        // No duplicate check: a listener registered twice is called twice per event.
        if (listener != null) {
            synchronized (this) {
                mListeners.add(listener);
            }
        }
    }

    /**
     * 移除消息监听
     */
    public void removeListener(final RedPackageListener listener) {
        // Matches by reference and removes every matching entry, so all duplicate registrations go
        // in one call. Null is ignored.
        if (listener != null) {
            synchronized (this) {
                for (Iterator<RedPackageListener> iter = mListeners.iterator();
                     iter.hasNext();
                ) {
                    final RedPackageListener temp = iter.next();
                    if (temp == listener) {
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * Holder idiom: the JVM creates the instance once, on first access through getInstance.
     */
    private static class Instance {
        public static final RedPackageWrapper instance  = new RedPackageWrapper();
    }
}
