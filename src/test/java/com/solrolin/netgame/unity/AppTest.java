package com.solrolin.netgame.unity;

import com.solrolin.netgame.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's tests: the server stand-in runs before the app is created; each test starts afresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected GameServer server;

    /**
     * Once per class, before any app is created; reset() calls start() again before each test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        GameServer.start();
    }

    @Before
    public void resetApp() throws Exception {
        server = AppHost.reset();
    }

    /**
     * Run after each test too, so its threads and singletons don't carry into the next test class.
     */
    @After
    public void dropSingletons() throws Exception {
        AppHost.dropSingletons();
    }
}
