/*
 * Boots the game under Start's runner with GameApplication and checks the first launch end to end.
 * Start's server is started once for the class and stopped after it. The launch's standard output
 * is captured, and the SDK's init answer is read from those printed lines. The test then checks
 * that WorkManager has come up and what ThinkingData tracked first.
 */
package com.caltanor.ddcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.WorkManager;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

@RunWith(Start.Runner.class)
@Config(application = GameApplication.class)
public class StartTest {
    /**
     * Runs once, before the first test, so the launch has Start's server to talk to; stopServer
     * below ends it after the last test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        Start.startServer();
    }

    @AfterClass
    public static void stopServer() {
        Start.stopServer();
    }

    @Test
    public void startSendsTheSdkInitResultToTheGame() throws Exception {
        // WorkManager is left to start on the application's configuration (OmniApplication), when
        // the SDK first uses it, not on its own default one while the application is created.
        assertFalse(WorkManager.isInitialized());
        // System.out is swapped for a buffer only while launch runs, since the init answer is read
        // from what gets printed; the finally puts the real stream back even if launch throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Start.launch();
        } finally {
            System.setOut(out);
        }
        // The whole captured output is the failure message, so a miss shows what was printed
        // instead.
        assertTrue(printed.toString(StandardCharsets.UTF_8), printed.toString(StandardCharsets.UTF_8).contains("SDKProxy InitCallBack {\"code\":0,\"result\":\"初始化成功\"}"));
        assertTrue(WorkManager.isInitialized());
        // ThinkingData's first event is the init start.
        Context app = ApplicationProvider.getApplicationContext();
        ThinkingAnalyticsSDK.Event first = ThinkingAnalyticsSDK.sharedInstance(app, "ddcr-omni").getTrackedEvents().get(0);
        assertEquals(1001, first.properties.getInt("sdk_login_event_id"));
    }
}
