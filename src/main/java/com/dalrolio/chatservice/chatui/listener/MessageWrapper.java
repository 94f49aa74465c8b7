/*
 * Fans chat message events out to every registered MessageListener through one process-wide
 * instance, built lazily by the nested holder class Instance. The static notify methods do nothing
 * unless ChatUIManager.enableChatUI() is true. When it is, they call the instance methods. Those
 * copy the listener list under the instance lock and call each listener in registration order.
 * Registration and removal take the same lock, so they wait while another thread is dispatching.
 */
package com.dalrolio.chatservice.chatui.listener;

import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 消息监听封装类（多个监听）
 */
public class MessageWrapper {

    private static final String TAG = "MessageWrapper";
    /**
     * Guarded by this instance's monitor. It may hold the same listener more than once, and each
     * copy is called once per event.
     */
    private final List<MessageListener> mListeners = new ArrayList<MessageListener>();

    private MessageWrapper() {

    }

    /**
     * The holder class is initialised on the first call, so the JVM's class-init rules build the
     * single instance lazily and exactly once.
     */
    public static MessageWrapper getInstance() {
        return MessageWrapper.Instance.instance;
    }

    public void onMessageSend(ChatChannel channel, MsgItem msg) {

        SDKLog.d(TAG, "onMessageSend");
        // Callbacks run on the caller's thread with the lock held, over a copy of the list, so a
        // listener may register or remove listeners inside a callback; the change applies from the
        // next event.
        synchronized (this) {
            for (final MessageListener listener : new ArrayList<>(mListeners)) {
                if (listener != null) {
                    listener.onMessageSend(channel, msg);
                }
            }
        }
    }

    /**
     * 跑马灯消息分发给所有监听
     */
    public void onScrollText(MsgItem msg) {
        SDKLog.d(TAG, "onScrollText");
        synchronized (this) {
            for (final MessageListener listener : new ArrayList<>(mListeners)) {
                if (listener != null) {
                    listener.onScrollText(msg);
                }
            }
        }
    }

    public void onReceive(ChatChannel channel) {
        SDKLog.d(TAG, "onReceive");
        synchronized (this) {
            for (final MessageListener listener : new ArrayList<>(mListeners)) {
                if (listener != null) {
                    listener.onReceive(channel);
                }
            }
        }
    }

    public void onLoadMore(ChatChannel channel) {
        SDKLog.d(TAG, "onLoadMore");
        synchronized (this) {
            for (final MessageListener listener : new ArrayList<>(mListeners)) {
                if (listener != null) {
                    listener.onLoadMore(channel);
                }
            }
        }
    }

    /**
     * Passes the message id and chat type straight to the listeners; nothing is looked up or
     * validated here.
     */
    public void onMessageDelete(String msgId, int chatType) {
        SDKLog.d(TAG, "onMessageDelete channelId:" + msgId + ", channelType:" + chatType);
        synchronized (this) {
            for (final MessageListener listener : new ArrayList<>(mListeners)) {
                if (listener != null) {
                    listener.onMessageDelete(msgId, chatType);
                }
            }
        }
    }

    /**
     * Adds without a duplicate check. Registering the same object twice makes it receive every
     * event twice until it is removed.
     */
    public void registerMessageListener(final MessageListener listener) {
        if (listener != null) {
            synchronized (this) {
                mListeners.add(listener);
            }
        }
    }

    /**
     * Compares by reference (==), not equals, and keeps iterating after a match, so one call
     * removes every copy of a listener added more than once. A null listener is ignored.
     */
    public void removeMessageListener(final MessageListener listener) {
        if (listener != null) {
            synchronized (this) {
                for (Iterator<MessageListener> iter = mListeners.iterator();
                     iter.hasNext(); ) {
                    final MessageListener temp = iter.next();
                    if (temp == listener) {
                        iter.remove();
                    }
                }
            }
        }
    }

    /**
     * 消息发送通知
     */
    public static void notifyMessageSend(ChatChannel channel, MsgItem msg) {
        // When the chat UI is disabled the event is dropped, not queued for later.
        if (ChatUIManager.enableChatUI()) {
            MessageWrapper.getInstance().onMessageSend(channel, msg);
        }
    }

    /**
     * 跑马灯消息通知
     */
    public static void notifyScrollText(MsgItem msg) {
        if (ChatUIManager.enableChatUI()) {
            MessageWrapper.getInstance().onScrollText(msg);
        }
    }

    /**
     * 加载更多消息通知
     *
     * @param loadCount              普通消息加载数量
     * @param countryLoadMoreCount   国家系统消息加载数量
     * @param allianceLoadMoreCount  联盟系统消息加载数量
     */
    public static void notifyLoadMore(ChatChannel channel, int loadCount, int countryLoadMoreCount, int allianceLoadMoreCount) {
        // Each positive count fires its own onLoadMore, so one call can produce up to three
        // events. Example: loadCount 20, countryLoadMoreCount 0, allianceLoadMoreCount 5 notifies
        // listeners for the given channel, then for the alliance system channel. A zero or
        // negative count fires nothing for its channel.
        if (ChatUIManager.enableChatUI()) {
            if (loadCount > 0) {
                MessageWrapper.getInstance().onLoadMore(channel);
            }
            if (countryLoadMoreCount > 0) {
                MessageWrapper.getInstance().onLoadMore(ChannelManager.getInstance().getCountrySysChannel());
            }
            if (allianceLoadMoreCount > 0) {
                MessageWrapper.getInstance().onLoadMore(ChannelManager.getInstance().getAllianceSysChannel());
            }
        }
    }

    /**
     * Holder idiom: the instance field is created only when this class is first touched by
     * getInstance.
     */
    private static class Instance {
        public static final MessageWrapper instance = new MessageWrapper();
    }
}
