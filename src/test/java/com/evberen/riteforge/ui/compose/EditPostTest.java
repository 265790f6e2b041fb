/*
 * Tests editing a queued post: the post is created on the server with a future time and an image,
 * the queue screen is opened, and tapping its row yields the intent that builds ComposeActivity in
 * edit mode. That one intent is reused three times, for a text edit, a reschedule and an
 * empty-text refusal, and the server's stored post is read back after each.
 */
package com.evberen.riteforge.ui.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evberen.riteforge.R;
import com.evberen.riteforge.client.EvbeRenClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.Test;

/** A tapped queue row opens the post for editing; Save, or a new date and time, saves it. */
public class EditPostTest extends ComposeTestBase {

    /** In a zone off UTC, so an unchanged Save keeps the post's time; an empty text is refused. */
    @Test
    public void tappedPostOpensInEditModeAndSaves() throws Exception {
        // Kolkata is UTC+5:30, so 10:00 there is 04:30 UTC, the time the stored post must keep
        // after Save.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        signIn("test-token");
        EvbeRenClient.startTrial().execute();
        String image = server.url() + "/img/photo.png";
        EvbeRenClient.compose("Old text", Collections.singletonList("11"), new ArrayList<>(Arrays.asList("2040-05-01T10:00")),
                new ArrayList<>(Collections.singletonList(image))).execute();
        RecyclerView rows = openQueue("test-token").findViewById(R.id.rv_queued_posts);
        // The post is expected at adapter position 1 of the queue list.
        waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent edit = nextStarted();

        ComposeActivity c = compose(edit);
        assertEquals("Old text", c.mEditText.getText().toString());
        // Edit mode swaps the queue button for Save.
        assertEquals(View.VISIBLE, c.mFabSaveContainer.getVisibility());
        assertEquals(View.GONE, c.mFabQueueContainer.getVisibility());
        waitFor(() -> c.mAvatarImageView.getDrawable() instanceof RoundedBitmapDrawable
                && c.mUploadedUImagesContainer.getChildCount() == 1);
        c.mEditText.setText("New text");
        click(c, R.id.fab_post_menu);
        click(c, R.id.fab_save);
        waitFor(c::isFinishing);
        assertEquals(c.getString(R.string.post_edit_message), toast());
        EvbeRenClient.Post saved = queue("11").get(0);
        assertEquals("New text", saved.text);
        assertEquals("2040-05-01T04:30:00+00:00", saved.scheduledAt);
        assertEquals(image, saved.images.get(0).url);

        ComposeActivity again = compose(edit);
        // 07:45 on 2 June at UTC+5:30 is 02:15 UTC; a queue size of 1 shows the reschedule
        // replaced the post instead of adding one.
        pickDateTime(again, 2040, 6, 2, 7, 45);
        waitFor(again::isFinishing);
        assertEquals("2040-06-02T02:15:00+00:00", queue("11").get(0).scheduledAt);
        assertEquals(1, queue("11").size());

        ComposeActivity empty = compose(edit);
        empty.mEditText.setText("");
        click(empty, R.id.fab_post_menu);
        click(empty, R.id.fab_save);
        // An empty text is refused with edit_fail_message and the screen stays open.
        waitFor(() -> empty.getString(R.string.edit_fail_message).equals(toast()));
        assertFalse(empty.isFinishing());
    }
}
