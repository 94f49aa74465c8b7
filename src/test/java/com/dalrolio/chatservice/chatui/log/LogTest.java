/*
 * Checks the logging chain against a local MockWebServer. It covers AndroidLog printing from its
 * level up, every log call reaching DotLog, and DotLog reporting only when its switch, level and
 * tag all allow. It also checks that LogReportManager's chat, click and error reports arrive as
 * JSON POSTs with the expected fields. setUp points Factory at the server through the system
 * property, and nextReport takes and decodes one request at a time. Switches, levels and DotLog
 * tags are process-wide, so each test sets the ones it relies on.
 */
package com.dalrolio.chatservice.chatui.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.dalrolio.chatservice.chatui.log.impl.LogReportInterface;
import com.dalrolio.chatservice.gswitch.SwitchManager;
import com.dalrolio.chatservice.model.UserManager;
import com.dalrolio.chatservice.net.WebSocketManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    private static final String CRASH_SWITCH = "analysis_click_new_chat_crash_android";
    private final MockWebServer logServer = new MockWebServer();

    @Before
    public void setUp() throws IOException {
        // A dispatcher that answers every request lets any number of reports through, where
        // MockWebServer's default queue needs one enqueued response per request.
        logServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse();
            }
        });
        logServer.start();
        // Set before any report, because Factory.create reads it when a reporter is built.
        System.setProperty(LogReportInterface.Factory.URL_PROPERTY,
                "http://127.0.0.1:" + logServer.getPort() + "/client_log");
    }

    @After
    public void tearDown() throws IOException {
        // Cleared so that later reporters fall back to the address passed to Factory.create.
        System.clearProperty(LogReportInterface.Factory.URL_PROPERTY);
        logServer.shutdown();
    }

    @Test
    public void logsPrintFromTheirLevelUpAndEveryCallReachesDotLog() throws Exception {
        // Crash switch on, level VERBOSE and the tag listed, so every call on this tag passes all
        // three DotLog checks and becomes a report.
        SwitchManager.setSwitch(CRASH_SWITCH, true);
        DotLog.getInstance().setLevel(Log.VERBOSE);
        DotLog.getInstance().setTag(new JSONArray().put("AndroidLogTest"));
        AndroidLog log = new AndroidLog();
        // At WARN level the i call is not printed but the w call is; both still reach DotLog,
        // which has its own level.
        log.setLevel(Log.WARN);

        log.i("AndroidLogTest", "quiet");
        log.w("AndroidLogTest", "loud");
        SDKLog.setLevel(Log.DEBUG);
        // Printed at DEBUG, but its tag is not in DotLog's list, so it adds no report and exactly
        // two reach the server.
        SDKLog.d("SDKLogTest", "hello");

        List<ShadowLog.LogItem> printed = ShadowLog.getLogsForTag("AndroidLogTest");
        assertEquals(1, printed.size());
        assertEquals(Log.WARN, printed.get(0).type);
        assertEquals("loud", printed.get(0).msg);
        assertEquals("hello", ShadowLog.getLogsForTag("SDKLogTest").get(0).msg);
        // Collected into a set because the two posts are asynchronous and may arrive in either
        // order.
        Set<String> dotted = new HashSet<>();
        dotted.add(nextReport().getString("param"));
        dotted.add(nextReport().getString("param"));
        assertEquals(Set.of("AndroidLogTest: quiet", "AndroidLogTest: loud"), dotted);
    }

    @Test
    public void dotLogReportsOnlyWithSwitchOnLevelPassedAndTagSet() throws Exception {
        DotLog dot = DotLog.getInstance();
        dot.setTag(new JSONArray().put("DotTag"));
        dot.setLevel(Log.INFO);
        // Each of the next three calls fails one check: the switch is off, DEBUG is below the INFO
        // level, and the tag is not listed.
        SwitchManager.setSwitch(CRASH_SWITCH, false);
        dot.e("DotTag", "switch off");
        SwitchManager.setSwitch(CRASH_SWITCH, true);
        dot.d("DotTag", "below level");
        dot.e("UnsetTag", "tag not set");

        // Passes all three checks; the expected param is the tag, the message, and then the stack
        // trace on a new line.
        dot.e("DotTag", "sent", new IllegalStateException("boom"));

        JSONObject report = nextReport();
        assertEquals(LogReportManager.KEY_CLICK, report.getString("tag"));
        assertTrue(report.getString("param"), report.getString("param")
                .startsWith("DotTag: sent\njava.lang.IllegalStateException: boom\n\tat "));
        // Only one request reached the server, so the three blocked calls sent nothing.
        assertEquals(1, logServer.getRequestCount());
    }

    @Test
    public void reportsReachTheLogServerAsJson() throws Exception {
        WebSocketManager.setAppId("app-9");
        UserManager.getInstance().setCurrentUserId("u42");
        // With this switch off, reportChat sends nothing; the request count of one after the next
        // report confirms it.
        SwitchManager.setSwitch("ecg_use_new_chat_ui_log", false);
        LogReportManager.reportChat(false);
        SwitchManager.setSwitch("ecg_use_new_chat_ui_log", true);

        LogReportManager.reportChat(true);
        JSONObject chat = nextReport();
        assertEquals("UseNewChatRate", chat.getString("tag"));
        assertEquals("app-9", chat.getString("appId"));
        assertEquals("u42", chat.getString("uid"));
        // useNewChat is 1 or 0, following the boolean passed to reportChat.
        assertEquals(1, chat.getJSONObject("extra").getInt("useNewChat"));
        assertEquals(1, logServer.getRequestCount());
        LogReportManager.reportChat(false);
        assertEquals(0, nextReport().getJSONObject("extra").getInt("useNewChat"));

        LogReportManager.reportClick("button=7");
        JSONObject click = nextReport();
        assertEquals("ECGClickPost3940", click.getString("tag"));
        // The click report carries the caller's string unchanged as param.
        assertEquals("button=7", click.getString("param"));

        // The fields match the three-argument reportError wrapping: url, params and the response
        // object as given.
        LogReportManager.reportError("http://game/api", "a=1", new JSONObject().put("code", 500));
        JSONObject error = nextReport();
        assertEquals("http://game/api", error.getString("url"));
        assertEquals("a=1", error.getString("params"));
        assertEquals(500, error.getJSONObject("response").getInt("code"));

        // The one-argument form posts the caller's object as it is.
        LogReportManager.reportError(new JSONObject().put("err", "timeout"));
        assertEquals("timeout", nextReport().getString("err"));
    }

    /**
     * Waits up to ten seconds for the next request and fails if none arrives. It checks the
     * method, the path and the JSON content type before parsing the body, so each call consumes
     * exactly one report.
     */
    private JSONObject nextReport() throws Exception {
        RecordedRequest request = logServer.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("no report reached the log server", request);
        assertEquals("POST /client_log HTTP/1.1", request.getRequestLine());
        assertTrue(request.getHeader("Content-Type").startsWith("application/json"));
        return new JSONObject(request.getBody().readUtf8());
    }
}
