package com.pelvelin.minjian;

import android.os.Looper;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the stand-in backend runs in this JVM and the app is pointed at it
 * before its Application starts; background work runs at once so a test can follow a job step by
 * step, calling idle() to let the main thread catch up.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static StubServer server;

    static {
        server = StubServer.start(0);
        System.setProperty("minjian.baseUrl", "http://127.0.0.1:" + server.port() + "/");
    }

    /**
     * Robolectric creates the first test's Application before it initialises the test class; this
     * makes it run the static block above first, so that Application already uses the backend.
     */
    @BeforeClass
    public static void startBackendFirst() {
    }

    @Before
    public void runBackgroundWorkAtOnce() {
        BackgroundExecutor.setExecutor(Runnable::run);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static ApiClient app() {
        return MyApplication_.getInstance();
    }
}
