/*
 * Drives the queued-posts screen against the test server. open resets the plan flag, signs in and
 * waits for the loading spinner to hide, and post schedules one post through the client. rows lays
 * the RecyclerView out at a fixed size and reads each row's text. swipe fires the refresh listener
 * directly. The tests cover the stored user data, grouping by UTC day, image binding on rebound
 * rows, multi-select delete, the menu actions and logout.
 */
package com.evberen.riteforge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evberen.riteforge.adapter.QueuedPostsAdapter;
import com.evberen.riteforge.client.EvbeRenClient;
import com.evberen.riteforge.realm.RealmAccount;
import com.evberen.riteforge.realm.RealmCTA;
import com.evberen.riteforge.realm.RealmKeyword;
import com.evberen.riteforge.realm.RealmQuote;
import com.evberen.riteforge.realm.RealmSingleton;
import com.evberen.riteforge.ui.KeywordsActivity;
import com.evberen.riteforge.ui.QueuedPostsActivity;
import com.evberen.riteforge.ui.SubscriptionActivity;
import com.evberen.riteforge.ui.login.LoginActivity;

import io.realm.Realm;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The queue, with one header per day. */
public class QueueTest extends AppTestBase {

    static void post(String text, String account, String at) throws Exception {
        // The server's result flag is asserted here, so a refused post fails at this call and not
        // later in a row comparison.
        assertTrue(EvbeRenClient.compose(text, Arrays.asList(account), new ArrayList<>(Arrays.asList(at)),
                new ArrayList<>()).execute().body().result);
    }

    static QueuedPostsActivity open(String token) throws Exception {
        // Clearing the cached plan flag makes each open run the plan check again, which PlanTest's
        // dialogs depend on.
        MyApplication.setPlanActive(null);
        signIn(token);
        QueuedPostsActivity a = Robolectric.buildActivity(QueuedPostsActivity.class).setup().get();
        // The spinner going away marks the end of the first fetch, so callers can read rows or
        // dialogs from here.
        waitFor(() -> a.findViewById(R.id.loading_spinner).getVisibility() == View.GONE);
        return a;
    }

    /** The text of each row: day headers and post texts. */
    static List<String> rows(QueuedPostsActivity a) {
        RecyclerView rv = a.findViewById(R.id.rv_queued_posts);
        // A RecyclerView creates child views only on layout, so it is measured and laid out at
        // 1000 by 3000 px; rows beyond that height would not be read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 3000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Header rows are bare TextViews; post rows keep their text in the R.id.post view.
            TextView text = row instanceof TextView ? (TextView) row : row.findViewById(R.id.post);
            out.add(text.getText().toString());
        }
        return out;
    }

    static void swipe(QueuedPostsActivity a) throws Exception {
        // mListener is private, so reflection reads SwipeRefreshLayout's listener and onRefresh is
        // called as a swipe would, with no gesture.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(a.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }

    static String text(QueuedPostsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void queueStoresUserDataAndListsPostsByDay() throws Exception {
        QueuedPostsActivity a = open("active-token");
        Realm realm = RealmSingleton.getInstance().getRealm();
        // Waits until both quotes are stored before checking the CTA, keyword and account tables.
        waitFor(() -> realm.where(RealmQuote.class).findAll().size() == 2);
        assertEquals("Sign up today", realm.where(RealmCTA.class).equalTo("id", "c1").findFirst().realmGet$name());
        assertEquals(2, realm.where(RealmCTA.class).findAll().size());
        assertEquals(2, realm.where(RealmKeyword.class).equalTo("isDefault", true).findAll().size());
        assertEquals(5, realm.where(RealmAccount.class).findAll().size());
        // With no posts yet, the queue shows the no-posts text and the tutorial link.
        assertEquals(a.getString(R.string.no_posts_in_queue), text(a, R.id.error_text_view));
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_tutorial).getVisibility());

        // Posted out of order over two days and three accounts; the rows come back with one header
        // per day and the posts in time order within each day, e.g. early at 09:30 before late at
        // 18:00.
        post("late", "41", "2026-12-21T18:00:00");
        post("early", "42", "2026-12-21T09:30:00");
        post("first", "41", "2026-12-20T10:00:00");
        post("elsewhere", "44", "2026-12-20T11:00:00");
        swipe(a);
        waitFor(() -> a.findViewById(R.id.loading_spinner).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Sun, 20 December 2026", "first", "elsewhere", "Mon, 21 December 2026", "early", "late"), rows(a));

        // With the server down the refresh shows the fetch error and the retry view; after
        // restart, a new signIn and a new post, a tap on the error layout reloads the list.
        server.stop();
        swipe(a);
        waitFor(() -> a.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.could_not_fetch_data), text(a, R.id.error_text_view));
        assertEquals(View.VISIBLE, a.findViewById(R.id.error_retry).getVisibility());

        restartServer();
        signIn("active-token");
        post("again", "43", "2026-12-22T08:00:00");
        a.findViewById(R.id.error_layout).performClick();
        waitFor(() -> a.findViewById(R.id.loading_spinner).getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Tue, 22 December 2026", "again"), rows(a));

        // with no account to ask, the fetch ends with the empty queue
        RealmSingleton.getInstance().getRealm().executeTransaction(r -> {
            for (RealmAccount account : r.where(RealmAccount.class).findAll()) account.realmSet$service("external");
        });
        swipe(a);
        waitFor(() -> a.findViewById(R.id.loading_spinner).getVisibility() == View.GONE);
        assertEquals(a.getString(R.string.no_posts_in_queue), text(a, R.id.error_text_view));
        assertTrue(rows(a).isEmpty());
    }

    @Test
    public void groupsPostsByUtcDayInTimeOrder() throws Exception {
        QueuedPostsActivity a = open("active-token");
        List<EvbeRenClient.Post> posts = new ArrayList<>();
        // Times straddle UTC midnight: 20:00-03:00 is 23:00 UTC and 04:40:45+05:00 is 23:40:45
        // UTC, so both fall on 31 December, while 00:10 UTC begins 1 January; soon does not parse.
        for (String at : new String[]{"2027-01-01T00:10:00+00:00", "soon", "2026-12-31T23:30:00+00:00", "2027-01-01T04:40:45+05:00",
                "2026-12-31T20:00:00-03:00", "2026-12-31T08:05:00+00:00"})
            posts.add(new EvbeRenClient.Post("1", at, "41", at, new ArrayList<>(), "twitter", "activeowner"));
        // Called directly with this list, so the rows reflect only these posts and not the
        // server's queue.
        a.groupPostsInQueue(posts);
        // offsets count; a time that does not parse comes last, under an empty header
        assertEquals(Arrays.asList("Thu, 31 December 2026", "2026-12-31T08:05:00+00:00", "2026-12-31T20:00:00-03:00",
                "2026-12-31T23:30:00+00:00", "2027-01-01T04:40:45+05:00", "Fri, 1 January 2027", "2027-01-01T00:10:00+00:00",
                "", "soon"), rows(a));
        RecyclerView rv = a.findViewById(R.id.rv_queued_posts);
        // Row 4 is the +05:00 post, after the header and three earlier posts; its time label is
        // the local time format of the same instant, 23:40:45 UTC.
        assertEquals(android.text.format.DateFormat.getTimeFormat(a).format(new Date(Instant.parse("2026-12-31T23:40:45Z").toEpochMilli())),
                ((TextView) rv.getChildAt(4).findViewById(R.id.post_time)).getText().toString());
        // getDateFormat returns null for a time that is not in the ISO form used above.
        assertNull(a.getDateFormat("31.12.2026 08:05"));
    }

    private static int images(RecyclerView.ViewHolder row) {
        // Counts the image views added to a row's image container.
        return ((ViewGroup) row.itemView.findViewById(R.id.queued_images_container)).getChildCount();
    }

    /** A row bound to another post shows only that post's images, also when the old ones arrive late. */
    @Test
    public void reboundRowShowsOnlyItsPostsImages() throws Exception {
        QueuedPostsActivity a = open("active-token");
        EvbeRenClient.Image image = new EvbeRenClient.Image();
        image.url = server.url() + "/img/photo-desk.png";
        a.groupPostsInQueue(new ArrayList<>(Arrays.asList(
                new EvbeRenClient.Post("1", "with", "41", "2026-12-20T09:00:00+00:00", Arrays.asList(image), "twitter", "activeowner"),
                new EvbeRenClient.Post("2", "without", "41", "2026-12-20T10:00:00+00:00", new ArrayList<>(), "twitter", "activeowner"))));
        RecyclerView rv = a.findViewById(R.id.rv_queued_posts);
        QueuedPostsAdapter adapter = (QueuedPostsAdapter) rv.getAdapter();
        // Both holders use view type 1 and are bound to positions 1 and 2, the two posts after the
        // day header at position 0.
        RecyclerView.ViewHolder late = adapter.createViewHolder(rv, 1), loaded = adapter.createViewHolder(rv, 1);
        // late starts loading the image post's picture and is at once rebound to the imageless
        // post, so that load finishes for a post the row no longer shows.
        adapter.bindViewHolder(late, 1);
        adapter.bindViewHolder(late, 2);
        adapter.bindViewHolder(loaded, 1);
        waitFor(() -> images(loaded) == 1);
        // By the time loaded has its image, late's load has had the same time to finish, and it
        // must have added nothing.
        assertEquals(0, images(late));
        adapter.bindViewHolder(loaded, 2);
        // Rebinding to the imageless post removes the previous image at once.
        assertEquals(0, images(loaded));
    }

    @Test
    public void longPressSelectsAndDeletesPosts() throws Exception {
        QueuedPostsActivity a = open("active-token");
        // Three posts at 11:00, 12:00 and 13:00 on one day give four rows: the header, then the
        // posts.
        for (int i = 1; i <= 3; i++)
            post("post " + i, "41", "2026-12-20T1" + i + ":00:00");
        swipe(a);
        waitFor(() -> rows(a).size() == 4);
        RecyclerView rv = a.findViewById(R.id.rv_queued_posts);
        // The long press on row 1 starts selection with that post; tapping row 3 adds it, and
        // tapping row 2 twice adds then removes it, leaving 2 selected.
        rv.getChildAt(1).performLongClick();
        assertEquals("1 selected", a.<ActionBarContextView>findViewById(R.id.action_mode_bar).getTitle());
        rv.getChildAt(3).performClick();
        rv.getChildAt(2).performClick();
        rv.getChildAt(2).performClick();
        assertEquals("2 selected", a.<ActionBarContextView>findViewById(R.id.action_mode_bar).getTitle());
        // Confirming the delete leaves the header and the unselected row 2 post, which must be the
        // only post the server still holds for account 41.
        a.findViewById(R.id.action_delete_post).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(a).size() == 2);
        assertEquals(rows(a).get(1), EvbeRenClient.getQueuedPosts("41").execute().body().posts.get(0).text);
        assertEquals(1, EvbeRenClient.getQueuedPosts("41").execute().body().posts.size());
    }

    @Test
    public void menuOpensTutorialHelpSubscriptionAndKeywords() throws Exception {
        QueuedPostsActivity a = open("active-token");
        a.findViewById(R.id.tv_tutorial).performClick();
        waitFor(() -> true); // lets ButterKnife's debounce enable clicks again
        shadowOf(a).clickMenuItem(R.id.item_tutorial);
        // The tutorial link and the menu item each start a view intent for the same tutorial URL,
        // so two are read in order.
        for (int i = 0; i < 2; i++) {
            Intent view = nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("https://postplanner.example/tutorial", view.getDataString());
        }
        shadowOf(a).clickMenuItem(R.id.item_help);
        // Help starts no activity, so it is checked through the Intercom log tag.
        assertTrue(ShadowLog.getLogsForTag("Intercom").stream().anyMatch(l -> l.msg.startsWith("messenger shown")));
        shadowOf(a).clickMenuItem(R.id.item_subscription);
        assertEquals(SubscriptionActivity.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(a).clickMenuItem(R.id.action_keywords);
        assertEquals(KeywordsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logoutClearsSessionAndData() throws Exception {
        QueuedPostsActivity a = open("active-token");
        // The id is kept so the server can be asked after logout whether it still accepts it.
        String id = EvbeRenClient.CLIENT_ID;
        shadowOf(a).clickMenuItem(R.id.item_logout);
        waitFor(() -> EvbeRenClient.CLIENT_ID.isEmpty());
        // Logout must empty the client_ids preferences and the account and keyword tables, then
        // start login without the show_message extra.
        assertTrue(app().getSharedPreferences("client_ids", Context.MODE_PRIVATE).getAll().isEmpty());
        Realm realm = RealmSingleton.getInstance().getRealm();
        assertEquals(0, realm.where(RealmAccount.class).findAll().size() + realm.where(RealmKeyword.class).findAll().size());
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.hasExtra("show_message"));
        // The server no longer accepts the old id, so a second logout with it returns false.
        assertFalse(EvbeRenClient.logout(id).execute().body().result);
    }
}
