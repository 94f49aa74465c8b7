/*
 * Chat event callbacks. MessageWrapperTest shows each event reaching every registration in order,
 * and a listener registered twice is called twice.
 */
package com.dalrolio.chatservice.chatui.listener;

import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;

/**
 * 消息监听，由应用实现并注册到 MessageWrapper
 */
public interface MessageListener {

    void onMessageSend(ChatChannel channel, MsgItem msg);

    void onScrollText(MsgItem msg);

    void onReceive(ChatChannel channel);

    void onLoadMore(ChatChannel channel);

    void onMessageDelete(String msgId, int chatType);
}
