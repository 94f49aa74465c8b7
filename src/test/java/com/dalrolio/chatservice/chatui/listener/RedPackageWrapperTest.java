/*
 * Checks that RedPackageWrapper forwards each red package event, with unchanged arguments, to the
 * listeners registered at the moment of the call. It also checks that a listener can remove itself
 * during a callback without the others missing the event. Recorders append their name and the
 * arguments to one list, so one equality check covers delivery, order and arguments.
 */
package com.dalrolio.chatservice.chatui.listener;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dalrolio.chatservice.model.MsgItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RedPackageWrapperTest {

    private final List<Object> events = new ArrayList<>();

    @Test
    public void eventsReachRegisteredListenersOnly() {
        // The wrapper is a process-wide singleton, and each test removes every listener it added,
        // leaving the wrapper empty for the next test.
        RedPackageWrapper wrapper = RedPackageWrapper.getInstance();
        RedPackageListener kept = new Recorder("kept");
        RedPackageListener removed = new Recorder("removed");
        wrapper.registerListener(kept);
        wrapper.registerListener(removed);
        // Removed before any event, so no entry in the expected list carries its name.
        wrapper.removeListener(removed);
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        MsgItem msg = new MsgItem();

        wrapper.onReceiveRedPackageInfo(3, "{\"rp\":1}");
        wrapper.onReceiveRedPackageStatus("cfg7", 2);
        wrapper.showRedPackageDetail(activity, msg, "http://pic");
        // After this the wrapper has no listeners, so the cfg8 status adds nothing to events.
        wrapper.removeListener(kept);
        wrapper.onReceiveRedPackageStatus("cfg8", 1);

        assertEquals(Arrays.asList("kept", 3, "{\"rp\":1}", "kept", "cfg7", 2, "kept", activity, msg, "http://pic"),
                events);
    }

    @Test
    public void aListenerCanRemoveItselfInsideACallback() {
        RedPackageWrapper wrapper = RedPackageWrapper.getInstance();
        RedPackageListener kept = new Recorder("kept");
        // Removes itself after recording its status call. The expected list shows that kept still
        // gets cfg7, and that only kept sees cfg8.
        wrapper.registerListener(new Recorder("once") {
            @Override
            public void onReceiveRedPackageStatus(String rpCfgId, int status) {
                super.onReceiveRedPackageStatus(rpCfgId, status);
                wrapper.removeListener(this);
            }
        });
        wrapper.registerListener(kept);

        wrapper.onReceiveRedPackageStatus("cfg7", 2);
        wrapper.onReceiveRedPackageStatus("cfg8", 1);
        wrapper.removeListener(kept);

        assertEquals(Arrays.asList("once", "cfg7", 2, "kept", "cfg7", 2, "kept", "cfg8", 1), events);
    }

    /**
     * Each callback records the listener name and then the arguments in order; for example, an
     * info call adds the name, 3 and the data string.
     */
    private class Recorder implements RedPackageListener {
        private final String name;

        Recorder(String name) {
            this.name = name;
        }

        @Override
        public void onReceiveRedPackageInfo(int chatType, String data) {
            events.addAll(Arrays.asList(name, chatType, data));
        }

        @Override
        public void onReceiveRedPackageStatus(String rpCfgId, int status) {
            events.addAll(Arrays.asList(name, rpCfgId, status));
        }

        @Override
        public void showRedPackageDetail(Activity act, MsgItem msgData, String activeBtnPicUrl) {
            events.addAll(Arrays.asList(name, act, msgData, activeBtnPicUrl));
        }
    }
}
