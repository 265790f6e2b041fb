/*
 * Checks the launcher's routing twice in one test: with nothing signed in, the launcher asks to
 * start login, and after signIn a second launcher build asks to start the queued-posts screen
 * instead.
 */
package com.evberen.riteforge;

import static org.junit.Assert.assertEquals;

import com.evberen.riteforge.ui.QueuedPostsActivity;
import com.evberen.riteforge.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher opens login with no client id stored, else the queue. */
public class LaunchTest extends AppTestBase {

    @Test
    public void launcherOpensLoginThenQueueOnceSignedIn() throws Exception {
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        signIn("test-token");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        assertEquals(QueuedPostsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
