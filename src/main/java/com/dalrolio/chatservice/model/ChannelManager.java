/*
 * Lazy singleton using the holder idiom: the JVM creates Instance.instance on the first
 * getInstance call. Each system channel is one fixed object for the process, so callers may
 * compare channels to them by identity.
 */
package com.dalrolio.chatservice.model;

/**
 * 频道管理类，持有国家和联盟的系统频道
 */
public class ChannelManager {

    private final ChatChannel countrySysChannel = new ChatChannel();
    private final ChatChannel allianceSysChannel = new ChatChannel();

    private ChannelManager() {

    }

    public static ChannelManager getInstance() {
        return Instance.instance;
    }

    public ChatChannel getCountrySysChannel() {
        return countrySysChannel;
    }

    public ChatChannel getAllianceSysChannel() {
        return allianceSysChannel;
    }

    private static class Instance {
        public static final ChannelManager instance = new ChannelManager();
    }
}
