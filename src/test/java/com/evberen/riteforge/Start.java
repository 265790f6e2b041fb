package com.evberen.riteforge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evberen.riteforge.ui.login.LoginActivity;
import com.evberen.server.EvbeRenServer;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the server replacement, then the app from its launcher as the host starts
 * it. With twitter.token set it also taps sign-in. Prints the screen reached and saves a
 * screenshot. Left out of the default test run; run with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The host's part: Retrofit posts callbacks to the main thread on an Android VM.
        System.setProperty("java.vm.name", "Dalvik");
        EvbeRenServer server = EvbeRenServer.start(Integer.getInteger("evberen.server.port", 0));
        System.setProperty("evberen.api.url", server.url());
        System.out.println("server: " + server.url());
        Activity screen = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        screen = follow(screen);
        if (screen instanceof LoginActivity && System.getProperty("twitter.token") != null) {
            screen.findViewById(R.id.twitter_login_button).performClick();
            long end = System.currentTimeMillis() + 10000;
            while (!screen.isFinishing() && System.currentTimeMillis() < end) {
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            screen = follow(screen);
        }
        for (int i = 0; i < 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("screen: " + screen.getClass().getSimpleName());
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }

    /** The host's part: starts the activity the current one asked for, if any. */
    private static Activity follow(Activity current) throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return current;
        }
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
