package com.dalrolio.chatservice.model;

/**
 * 聊天消息
 */
public class MsgItem {
}
