package com.dalrolio.chatservice.model;

/**
 * 聊天频道
 */
public class ChatChannel {
}
