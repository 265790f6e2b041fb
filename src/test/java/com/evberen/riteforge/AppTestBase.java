package com.evberen.riteforge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.evberen.riteforge.client.EvbeRenClient;
import com.evberen.server.EvbeRenServer;

import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the server replacement afresh for each test, always on the port the app's base URL was
 * first set to (EvbeRenClient reads it once per class loader), and waits for the app's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static int port;
    protected EvbeRenServer server;

    @Before
    public void startServer() {
        // The host's part: Retrofit posts callbacks to the main thread on an Android VM.
        System.setProperty("java.vm.name", "Dalvik");
        // The device's zone, which the server replacement on the same machine reads the app's times in.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server = EvbeRenServer.start(port);
        if (port == 0) {
            port = Integer.parseInt(server.url().substring(server.url().lastIndexOf(':') + 1));
            System.setProperty("evberen.api.url", server.url());
        }
        EvbeRenClient.CLIENT_ID = "";
    }

    /** Starts the server again, with fresh state, on the same port after a test stopped it. */
    protected void restartServer() {
        server = EvbeRenServer.start(port);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, for OkHttp and Glide callbacks. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs the user of this Twitter token in, as LoginActivity stores it. */
    protected static String signIn(String token) throws Exception {
        EvbeRenClient.Key key = EvbeRenClient.getClientID(token, token.replace("token", "secret")).execute().body().key;
        app().getSharedPreferences("client_ids", Context.MODE_PRIVATE).edit()
                .putString("client_id", key.client_id).putString("client_secret", key.client_secret).commit();
        EvbeRenClient.CLIENT_ID = key.client_id;
        return key.client_id;
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
