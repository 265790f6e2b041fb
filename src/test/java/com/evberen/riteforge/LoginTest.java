/*
 * Tests sign-in and the loss of a session. The first test drives the Twitter button with
 * credentials set as system properties, first a pair the server refuses and then one it accepts.
 * It then checks the stored client id and secret, the next screen and the signed-in user. The
 * second test reaches into EvbeRenClient through interceptorContext to get the context its error
 * interceptor holds. It plants a client id the server does not know and checks that a 401 answer
 * clears the id and queues a login start. That login screen then shows the verification-failed
 * toast.
 */
package com.evberen.riteforge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.evberen.riteforge.client.EvbeRenClient;
import com.evberen.riteforge.ui.QueuedPostsActivity;
import com.evberen.riteforge.ui.login.LoginActivity;

import java.lang.reflect.Proxy;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Sign-in and session loss. */
public class LoginTest extends AppTestBase {

    @Test
    public void twitterSignInStoresKeyAndOpensQueue() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View button = login.findViewById(R.id.twitter_login_button);
        try {
            // The button's sign-in uses these properties here; the first pair must end in the
            // failure toast with the activity still open.
            System.setProperty("twitter.token", "stranger-token");
            System.setProperty("twitter.secret", "stranger-secret");
            button.performClick();
            waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
            assertFalse(login.isFinishing());

            System.setProperty("twitter.token", "test-token");
            System.setProperty("twitter.secret", "test-secret");
            button.performClick();
            waitFor(login::isFinishing);
        } finally {
            System.clearProperty("twitter.token");
            System.clearProperty("twitter.secret");
        }
        SharedPreferences prefs = app().getSharedPreferences("client_ids", Context.MODE_PRIVATE);
        assertEquals(prefs.getString("client_id", null), EvbeRenClient.CLIENT_ID);
        assertTrue(prefs.getString("client_secret", "").length() > 0);
        assertEquals(QueuedPostsActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Test User", EvbeRenClient.userInfo().execute().body().user.name);

        assertTrue(EvbeRenClient.getClientID("test-fb-token").execute().body().result);
        assertFalse(EvbeRenClient.getClientID("test-token").execute().body().result);
    }

    /** The context RetrofitErrorInterceptor got when EvbeRenClient loaded: the first test's. */
    static Context interceptorContext() {
        // Unwraps the static API proxy: its invocation handler is an inner class whose this$0 is
        // the Retrofit instance, whose call factory is the OkHttpClient, and interceptor 0 holds
        // the context field read below.
        Object handler = Proxy.getInvocationHandler(ReflectionHelpers.getStaticField(EvbeRenClient.class, "evbeRenApi"));
        OkHttpClient client = (OkHttpClient) ((Retrofit) ReflectionHelpers.getField(handler, "this$0")).callFactory();
        return ReflectionHelpers.getField(client.interceptors().get(0), "context");
    }

    @Test
    public void unauthorizedAnswerEndsSessionAndLoginSaysWhy() throws Exception {
        signIn("active-token");
        // Preferences are read through the interceptor's own context, not app(), because that
        // context is the one whose client_ids store the 401 handling empties, as the contains
        // check below shows.
        Context context = interceptorContext();
        SharedPreferences prefs = context.getSharedPreferences("client_ids", Context.MODE_PRIVATE);
        prefs.edit().putString("client_id", "unknown").commit();
        EvbeRenClient.CLIENT_ID = "unknown";
        assertEquals(401, EvbeRenClient.userInfo().execute().code());
        assertEquals("", EvbeRenClient.CLIENT_ID);
        assertFalse(prefs.contains("client_id"));
        // The login start is read from that context's main thread instrumentation rather than
        // through nextStarted, since the interceptor started it from its own context.
        ActivityThread thread = ReflectionHelpers.getField(((ContextWrapper) context).getBaseContext(), "mMainThread");
        Intent next = ReflectionHelpers.callInstanceMethod(Shadow.extract(thread.getInstrumentation()), "getNextStartedActivity");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        assertEquals(app().getString(R.string.verification_failed), ShadowToast.getTextOfLatestToast());
    }
}
