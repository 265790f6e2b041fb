/*
 * Drives the compose screen through image picking, the upload checks and share intents, then reads
 * back what the test server queued. pick() answers the picker's ACTION_PICK request with a file or
 * content Uri, as a gallery would. The tests then wait for the preview container to fill and check
 * the toasts and the images stored with the queued post. Real PNG files are written into a
 * temporary folder with ImageIO, so there is image data to decode. Each test opens the queue with
 * a token before it composes, picks or posts.
 */
package com.evberen.riteforge.ui.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;

import com.evberen.riteforge.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Pick and upload with preview and remove, the upload checks, and shares into the app, under
 * native graphics as the start draws them, so the previews decode there too.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest extends ComposeTestBase {
    /**
     * Gives each test a fresh directory that is deleted afterwards. newFile fails on a name that
     * already exists, so file names must differ within one test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void grantStorage() {
        // Runs before each test, so the application already holds both external storage
        // permissions when the activity checks for them.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static Uri png(File file) throws Exception {
        // Writes a 20x10 RGB PNG whose pixels are left at zero and returns its file Uri. The file
        // name decides the extension, so photo.bmp or b.jpg still hold PNG bytes.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", file);
        return Uri.fromFile(file);
    }

    private static void pick(ComposeActivity c, Uri uri) {
        click(c, R.id.upload_image_button);
        // Each button press must start a new picker, because this takes the next started activity.
        // If nothing was started, reading .intent throws a NullPointerException.
        Intent picker = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals("image/*", picker.getType());
        // Delivers RESULT_OK with the Uri as data to the picker request.
        shadowOf(c).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static ViewGroup previews(ComposeActivity c) {
        return c.mUploadedUImagesContainer;
    }

    @Test
    public void pickedImageIsUploadedShownRemovableAndSent() throws Exception {
        openQueue("test-token");
        ComposeActivity c = compose("With a picture");
        pick(c, png(tmp.newFile("first.png")));
        // Polls until one preview exists, because asserting straight after the pick could still
        // see none.
        waitFor(() -> previews(c).getChildCount() == 1);
        assertEquals("1 image(s) uploaded", toast());
        previews(c).getChildAt(0).findViewById(R.id.image_remove_button).performClick();
        // Removing the only preview hides the whole container, not just its child.
        assertEquals(View.GONE, previews(c).getVisibility());
        pick(c, png(tmp.newFile("second.png")));
        waitFor(() -> previews(c).getChildCount() == 1);
        click(c, R.id.fab_post_menu);
        click(c, R.id.fab_queue);
        waitFor(c::isFinishing);
        // The post keeps only the second image, because the first was removed. Its url points at
        // the test server's /files/ path.
        assertEquals(1, queue("11").get(0).images.size());
        assertTrue(queue("11").get(0).images.get(0).url.startsWith(server.url() + "/files/"));
    }

    /** Wrong extension, too big, or inside the app's data dir: refused before any upload. */
    @Test
    public void uploadChecks() throws Exception {
        openQueue("test-token");
        ComposeActivity c = compose("x");
        // The file holds valid PNG bytes and is still refused, so this check goes by the name's
        // extension and not by the content.
        pick(c, png(tmp.newFile("photo.bmp")));
        assertTrue(ShadowToast.showedToast(c.getString(R.string.uploading_image_wrong_extension_message)));
        File big = tmp.newFile("big.png");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // setLength makes a 5,400,000-byte file with no image data, which must be refused for
            // its size.
            f.setLength(5400000);
        }
        pick(c, Uri.fromFile(big));
        assertTrue(ShadowToast.showedToast(c.getString(R.string.uploading_image_too_big_message)));
        // Reset so the counts below include only the toasts from the following picks.
        ShadowToast.reset();
        // A PNG inside the app's own files directory fails as one upload and shows exactly one
        // toast.
        pick(c, png(new File(c.getFilesDir(), "inside.png")));
        assertEquals("1 image(s) failed to upload", toast());
        assertEquals(1, ShadowToast.shownToastCount());
        // Lets pending work run before checking that the failure left no preview behind.
        idle();
        assertEquals(0, previews(c).getChildCount());
        // a provider that gives no file path
        Robolectric.setupContentProvider(NoPathProvider.class, "nopath");
        pick(c, Uri.parse("content://nopath/photo.png"));
        // The count is two since the reset: the earlier failure plus this one.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("1 image(s) failed to upload", toast());
    }

    /** Answers with neither a row nor a file path column. */
    public static class NoPathProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns a cursor with only a display-name column and no rows, so no file path can be
         * read from it. getType still reports image/png, and the write methods do nothing.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            return new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    /** Shared text fills the editor; shared images are uploaded; Pinterest takes exactly one. */
    @Test
    public void sharesIntoTheApp() throws Exception {
        openQueue("test-token");
        // ACTION_SEND with text/plain and EXTRA_TEXT lands in the editor.
        ComposeActivity text = compose(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared words"));
        assertEquals("Shared words", text.mEditText.getText().toString());
        // A single image arrives as EXTRA_STREAM and is uploaded like a picked one.
        ComposeActivity one = compose(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, png(tmp.newFile("one.png"))));
        waitFor(() -> previews(one).getChildCount() == 1);

        // ACTION_SEND_MULTIPLE carries a list of Uris. b.jpg passes the extension check although
        // it holds PNG bytes.
        ComposeActivity two = compose(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(png(tmp.newFile("a.png")), png(tmp.newFile("b.jpg"))))));
        waitFor(() -> previews(two).getChildCount() == 2);
        assertEquals("2 image(s) uploaded", toast());
        two.mEditText.setText("Pin it");
        chooseAccounts(two, "Test Pins");
        click(two, R.id.fab_post_menu);
        click(two, R.id.fab_queue);
        // With the Pinterest account chosen and two images attached, queueing is refused with this
        // toast.
        assertEquals(two.getString(R.string.only_one_image_in_pinterest_message), toast());
        // Removing the second preview leaves one image, and the next queue press goes through.
        previews(two).getChildAt(1).findViewById(R.id.image_remove_button).performClick();
        click(two, R.id.fab_queue);
        waitFor(two::isFinishing);
        assertEquals(1, queue("13").get(0).images.size());
    }
}
