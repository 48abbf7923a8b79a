package com.qm.gangsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubs.server.GangServer;

/**
 * Shared by the tests: one stand-in gang server per test JVM (started before ApiService reads its settings), and a
 * wait that runs the paused main looper until a condition holds.
 */
public final class TestSupport {
    public static final String API_KEY = "test-apikey";
    private static GangServer server;

    private TestSupport() {
    }

    public static synchronized GangServer server() {
        if (server == null) {
            server = GangServer.start(API_KEY);
        }
        return server;
    }

    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
