/*
 * Checks MessageWrapper's dispatch: which events the chat UI switch gates, the order listeners are
 * called in with duplicates kept, how load more counts map to channels, and what happens when a
 * listener removes itself during a callback. Every Recorder appends its name, the event name and
 * the arguments to one shared list, so a single equality check covers which listeners ran and in
 * what order. MessageWrapper and the chat UI flag are process-wide, so tearDown removes both
 * recorders and turns the UI off.
 */
package com.dalrolio.chatservice.chatui.listener;

import static org.junit.Assert.assertEquals;

import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageWrapperTest {

    /**
     * JUnit creates a new test instance for each method, so every test starts with an empty list.
     */
    private final List<Object> events = new ArrayList<>();
    private final MessageListener first = new Recorder("first");
    private final MessageListener second = new Recorder("second");
    private final MessageWrapper wrapper = MessageWrapper.getInstance();

    @After
    public void tearDown() {
        // One remove call per recorder is enough: the first test shows that a single remove drops
        // every registration of a listener.
        wrapper.removeMessageListener(first);
        wrapper.removeMessageListener(second);
        // The flag is static, so it is reset to its default of off for the next test.
        ChatUIManager.setEnableChatUI(false);
    }

    @Test
    public void eventsReachListenersInOrderWhileChatUiIsOn() {
        ChatChannel channel = new ChatChannel();
        MsgItem msg = new MsgItem();
        wrapper.registerMessageListener(first);
        wrapper.registerMessageListener(second);
        // first is registered a second time on purpose; the expected list shows it is then called
        // twice for each event.
        wrapper.registerMessageListener(first);

        MessageWrapper.notifyMessageSend(channel, msg);
        MessageWrapper.notifyScrollText(msg);
        // With the chat UI still off, the two static notify methods deliver nothing.
        assertEquals(List.of(), events);

        ChatUIManager.setEnableChatUI(true);
        MessageWrapper.notifyMessageSend(channel, msg);
        MessageWrapper.notifyScrollText(msg);
        wrapper.onReceive(channel);
        wrapper.onMessageDelete("m1", 2);
        List<Object> expected = new ArrayList<>();
        // Builds the expected list: for each event in call order, one entry per registration, made
        // of the name, the event name and the arguments. For example, the scroll event adds first,
        // scroll, msg, then second, scroll, msg, then first, scroll, msg.
        for (List<?> event : List.<List<?>>of(List.of("send", channel, msg), List.of("scroll", msg),
                List.of("receive", channel), List.of("delete", "m1:2"))) {
            for (String name : Arrays.asList("first", "second", "first")) {
                expected.add(name);
                expected.addAll(event);
            }
        }
        assertEquals(expected, events);

        events.clear();
        // One remove drops both registrations of first, so only second sees the load more.
        wrapper.removeMessageListener(first);
        wrapper.onLoadMore(channel);
        assertEquals(Arrays.asList("second", "loadMore", channel), events);
    }

    @Test
    public void loadMoreNotifiesOneChannelPerPositiveCount() {
        ChatChannel channel = new ChatChannel();
        wrapper.registerMessageListener(first);
        ChatUIManager.setEnableChatUI(true);

        // Counts 20, 0, 5 produce two calls, the given channel and then the alliance system
        // channel; the zero count produces none.
        MessageWrapper.notifyLoadMore(channel, 20, 0, 5);

        assertEquals(Arrays.asList("first", "loadMore", channel,
                "first", "loadMore", ChannelManager.getInstance().getAllianceSysChannel()), events);
    }

    @Test
    public void aListenerCanRemoveItselfInsideACallback() {
        ChatChannel channel = new ChatChannel();
        // Removes itself after recording its first receive. The first dispatch still reaches
        // first, and the second reaches only first, so removal during a callback neither skips nor
        // repeats the next listener. The chat UI stays off here, which shows onReceive does not
        // depend on it.
        wrapper.registerMessageListener(new Recorder("once") {
            @Override
            public void onReceive(ChatChannel channel) {
                super.onReceive(channel);
                wrapper.removeMessageListener(this);
            }
        });
        wrapper.registerMessageListener(first);

        wrapper.onReceive(channel);
        wrapper.onReceive(channel);

        assertEquals(Arrays.asList("once", "receive", channel, "first", "receive", channel,
                "first", "receive", channel), events);
    }

    /**
     * An inner class, so every instance writes into the enclosing test's events list, with each
     * argument as its own entry.
     */
    private class Recorder implements MessageListener {
        private final String name;

        Recorder(String name) {
            this.name = name;
        }

        @Override
        public void onMessageSend(ChatChannel channel, MsgItem msg) {
            events.addAll(Arrays.asList(name, "send", channel, msg));
        }

        @Override
        public void onScrollText(MsgItem msg) {
            events.addAll(Arrays.asList(name, "scroll", msg));
        }

        @Override
        public void onReceive(ChatChannel channel) {
            events.addAll(Arrays.asList(name, "receive", channel));
        }

        @Override
        public void onLoadMore(ChatChannel channel) {
            events.addAll(Arrays.asList(name, "loadMore", channel));
        }

        @Override
        public void onMessageDelete(String msgId, int chatType) {
            events.addAll(Arrays.asList(name, "delete", msgId + ":" + chatType));
        }
    }
}
