/*
 * Runs the chat, logging and pay code the way an app would. First it registers message and red
 * package listeners and fires every kind of event through the wrappers, so each listener prints
 * what it got. Next it points log reporting at a local server, sets the ids, the crash switch and
 * the log levels, and prints every report body the server receives. Last it installs the pay SDK
 * against a second local server, starts one purchase, waits for a callback and reads the stored
 * order back from Room.
 */
package com.dalrolio.example;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.room.Room;

import com.dalrolio.chatservice.chatui.ChatUIManager;
import com.dalrolio.chatservice.chatui.listener.MessageListener;
import com.dalrolio.chatservice.chatui.listener.MessageWrapper;
import com.dalrolio.chatservice.chatui.listener.RedPackageListener;
import com.dalrolio.chatservice.chatui.listener.RedPackageWrapper;
import com.dalrolio.chatservice.chatui.log.DotLog;
import com.dalrolio.chatservice.chatui.log.LogReportManager;
import com.dalrolio.chatservice.chatui.log.SDKLog;
import com.dalrolio.chatservice.chatui.log.impl.LogReportInterface;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.ChannelManager;
import com.dalrolio.chatservice.model.ChatChannel;
import com.dalrolio.chatservice.model.MsgItem;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.net.WebSocketManager;
import com.dalvaria.catappultpaysdk.CatappultPayApplication;
import com.dalvaria.catappultpaysdk.db.OrderDataBase;
import com.dalvaria.catappultpaysdk.db.model.LocalOrder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The README's example: the SDK used as an app uses it, with Robolectric as the host. It prints what
 * happened and asserts nothing. MockWebServer on 127.0.0.1 stands in for the log and verify servers.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadmeExample {

    @Test
    public void run() throws Exception {
        // The Robolectric application is the context for Room and for the pay install. A bare
        // Activity, built without any lifecycle calls, is enough for the red package detail
        // callback and for the purchase.
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).get();

        System.out.println("== chat: messages and red packages");
        // MessageWrapperTest shows that notifyMessageSend and notifyScrollText reach no listener
        // while the chat UI is off, so this switch is set before any event is fired.
        ChatUIManager.setEnableChatUI(true);
        MessageWrapper.getInstance().registerMessageListener(new MessageListener() {
            public void onMessageSend(ChatChannel channel, MsgItem msg) { System.out.println("message sent"); }
            public void onScrollText(MsgItem msg) { System.out.println("scroll text"); }
            public void onReceive(ChatChannel channel) { System.out.println("received"); }
            public void onLoadMore(ChatChannel channel) {
                // Compares by identity with ChannelManager's two fixed system channels. Any other
                // channel, such as the one created below, prints as the given channel.
                System.out.println("load more: " + (channel == ChannelManager.getInstance().getAllianceSysChannel()
                        ? "alliance system channel" : channel == ChannelManager.getInstance().getCountrySysChannel()
                        ? "country system channel" : "the given channel"));
            }
            public void onMessageDelete(String msgId, int chatType) {
                System.out.println("deleted " + msgId + " of chat type " + chatType);
            }
        });
        RedPackageWrapper.getInstance().registerListener(new RedPackageListener() {
            public void onReceiveRedPackageInfo(int chatType, String data) {
                System.out.println("red package info, chat type " + chatType + ": " + data);
            }
            public void onReceiveRedPackageStatus(String rpCfgId, int status) {
                System.out.println("red package " + rpCfgId + " status " + status);
            }
            public void showRedPackageDetail(Activity act, MsgItem msgData, String activeBtnPicUrl) {
                System.out.println("show red package detail, button picture " + activeBtnPicUrl);
            }
        });
        ChatChannel channel = new ChatChannel();
        MessageWrapper.notifyMessageSend(channel, new MsgItem());
        // Sent twice, so "message sent" prints twice: each notify reaches every registered
        // listener.
        MessageWrapper.notifyMessageSend(channel, new MsgItem());
        MessageWrapper.notifyScrollText(new MsgItem());
        System.out.println("load more with counts 20, 0, 5");
        // MessageWrapperTest expects counts 20, 0, 5 to notify the given channel and then the
        // alliance system channel, one call per positive count, so two load more lines print.
        MessageWrapper.notifyLoadMore(channel, 20, 0, 5);
        MessageWrapper.getInstance().onMessageDelete("msg-1", 0);
        RedPackageWrapper.getInstance().onReceiveRedPackageInfo(0, "[{\"id\":\"rp-1\"}]");
        RedPackageWrapper.getInstance().onReceiveRedPackageStatus("rp-1", 2);
        RedPackageWrapper.getInstance().showRedPackageDetail(activity, new MsgItem(), "http://127.0.0.1/btn.png");

        System.out.println("== chat: logs and reports");
        MockWebServer logServer = new MockWebServer();
        for (int i = 0; i < 10; i++) {
            logServer.enqueue(new MockResponse());
        }
        logServer.start();
        // LogReportInterface.Factory.create reads this property when it builds a reporter. It is
        // set before the first report so reports go to this server rather than to the address
        // passed in.
        System.setProperty(LogReportInterface.Factory.URL_PROPERTY, "http://127.0.0.1:" + logServer.getPort() + "/log");
        // LogTest shows the app id and user id going into chat reports as appId and uid. It also
        // shows that DotLog reports nothing unless this crash switch is on.
        WebSocketManager.setAppId("example-app");
        UserManager.getInstance().setCurrentUserId("user-1");
        SwitchManager.setSwitch("analysis_click_new_chat_crash_android", true);
        DotLog.getInstance().setLevel(Log.DEBUG);
        // Only tags in this array are dotted. At DEBUG level, a d call passes DotLog's level
        // check.
        DotLog.getInstance().setTag(new JSONArray().put("Example"));
        SDKLog.setLevel(Log.DEBUG);
        // Robolectric's ShadowLog copies android.util.Log output to this stream; setting it back
        // to null afterwards stops the printing.
        ShadowLog.stream = System.out;
        // Goes through SDKLog's AndroidLog, which LogTest shows also hands every call to DotLog.
        // Only this tag is in DotLog's list, so only this line becomes a click report.
        SDKLog.d("Example", "printed, and dotted: its tag is set");
        SDKLog.d("Other", "printed only: its tag is not set");
        ShadowLog.stream = null;
        LogReportManager.reportChat(true);
        LogReportManager.reportClick("example_button");
        LogReportManager.reportError("http://127.0.0.1/api", "a=1", new JSONObject().put("code", 500));
        // Reads requests until none arrives for two seconds. Reports are sent asynchronously, so
        // they can arrive in a different order from one run to the next.
        for (RecordedRequest r; (r = logServer.takeRequest(2, TimeUnit.SECONDS)) != null; ) {
            System.out.println("log server got: " + r.getBody().readUtf8());
        }
        logServer.shutdown();

        System.out.println("== pay: install and a purchase (the billing stand-in answers unpaid)");
        MockWebServer verifyServer = new MockWebServer();
        verifyServer.start();
        // Counted down by whichever callback fires first, so the wait ends on success, cancel or
        // failure alike.
        CountDownLatch answered = new CountDownLatch(1);
        CatappultPayApplication.install(app, "http://127.0.0.1:" + verifyServer.getPort(), "public-key",
                new CatappultPayApplication.PurchaseUpdateListener() {
                    public void onSuccess() { System.out.println("purchase: onSuccess"); answered.countDown(); }
                    public void onCancel() { System.out.println("purchase: onCancel"); answered.countDown(); }
                    public void onFail(int errCode) {
                        System.out.println("purchase: onFail " + errCode);
                        answered.countDown();
                    }
                });
        CatappultPayApplication.startPurchase(activity, "gems_100", "example-order-1");
        // await returns false after ten seconds with no callback. That result is ignored, so the
        // example reads the order either way.
        answered.await(10, TimeUnit.SECONDS);
        // Room opens the database file by name, so this reads whatever was stored under "orderDB".
        // allowMainThreadQueries lets the lookup run on the test thread.
        OrderDataBase orders = Room.databaseBuilder(app, OrderDataBase.class, "orderDB")
                .allowMainThreadQueries().build();
        // getLocalOrder matches on developerPayload, so the id given to startPurchase is looked up
        // as the payload.
        LocalOrder order = orders.orderDao().getLocalOrder("example-order-1");
        orders.close();
        // orderState is on LocalOrder's scale: 0 started, 1 paid, 2 consumed, 3 verified by the
        // game server.
        System.out.println("local order " + order.getLocalOrderId() + ": sku " + order.getSku() + ", state "
                + order.getOrderState());
        verifyServer.shutdown();
    }
}
