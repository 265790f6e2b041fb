/*
 * Builds a post for the user's selected social accounts and submits it through EvbeRenClient in
 * one of four ways: at once, to the queue, on a picked date and time, or as an edit of an existing
 * scheduled post. Text comes from typing, a shared intent or an edit intent. Images come from the
 * picker, shares, enhance results or the edited post, and each image's URI is collected in
 * mImagesList, which every submit call sends. Typing updates a weighted-length counter and scans
 * for stored keywords, and a matched keyword runs an enhance request that can be undone. Uploads
 * share three counters so that one summary appears when the last pending upload finishes, and
 * onCreate must bind views and install the text watcher before handleIntent fills the editor.
 */
package com.evberen.riteforge.ui.compose;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.evberen.riteforge.MyApplication;
import com.evberen.riteforge.R;
import com.evberen.riteforge.client.EvbeRenClient;
import com.evberen.riteforge.data.AppConstants;
import com.evberen.riteforge.data.ErrorHandlingUtils;
import com.evberen.riteforge.data.SynchronizedCounter;
import com.evberen.riteforge.data.UiUtils;
import com.evberen.riteforge.realm.RealmAccount;
import com.evberen.riteforge.realm.RealmKeyword;
import com.evberen.riteforge.realm.RealmReplacement;
import com.evberen.riteforge.realm.RealmSingleton;
import com.evberen.riteforge.service.UserDataManager;
import com.twitter.twittertext.TwitterTextParser;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the listener for both bottom sheets: the accounts sheet reports its saved selection to
 * onAccountsSaved, and the keywords sheet reports a chosen keyword to onKeywordSelected.
 */
public class ComposeActivity extends AppCompatActivity implements AppConstants,
        AccountsBottomSheetDialog.OnAccountsSavedListener, KeywordsBottomSheetDialog.OnKeywordSelectedListener {

    private static final String TAG = "ComposeActivity";
    /**
     * Matched in onActivityResult to tell the image picker's result apart from any other activity
     * result.
     */
    private static final int IMAGE_PICKER_REQUEST_CODE = 123;
    /**
     * Bundle key under which mImagesList is written in onSaveInstanceState and read back in
     * onRestoreInstanceState.
     */
    private static final String SAVED_IMAGES_TAG = "Saved Images";
    /**
     * Set to true when the accounts sheet is shown. While it is true,
     * showAccountSelectingBottomSheet shows no further sheet, and nothing in this class sets it
     * back to false.
     */
    public boolean isBottomSheetDialogOpen;
    /**
     * Filled in onCreate with every stored account sorted by name, not only the selected ones.
     */
    public ArrayList<RealmAccount> accountsList = new ArrayList<>();

    @BindView(R.id.avatar_imageview) ImageView mAvatarImageView;
    @BindView(R.id.avatar_container) RelativeLayout mAvatarContainer;
    @BindView(R.id.fab_schedule_label) TextView mFabScheduleLabel;
    @BindView(R.id.account_counter) TextView mAccountCounter;
    @BindView(R.id.fab_send_now_label) TextView mFabSendNowLabel;
    @BindView(R.id.fab_queue_label) TextView mFabQueueLabel;
    @BindView(R.id.fab_save_label) TextView mFabSaveLabel;
    @BindView(R.id.progress_bar) ProgressBar mProgressBar;
    @BindView(R.id.undo_button) ImageView mUndoButton;
    @BindView(R.id.uploaded_images_container) LinearLayout mUploadedUImagesContainer;
    @BindView(R.id.fab_post_menu) FloatingActionButton mFabMenuPost;
    @BindView(R.id.fab_send_now) FloatingActionButton mFabSendNow;
    @BindView(R.id.fab_queue) FloatingActionButton mFabQueue;
    @BindView(R.id.fab_save) FloatingActionButton mFabSave;
    @BindView(R.id.fab_schedule) FloatingActionButton mFabSchedule;
    @BindView(R.id.fab_send_now_container) LinearLayout mFabSendNowContainer;
    @BindView(R.id.fab_queue_container) LinearLayout mFabQueueContainer;
    @BindView(R.id.fab_save_container) LinearLayout mFabSaveContainer;
    @BindView(R.id.fab_schedule_container) LinearLayout mFabScheduleContainer;
    @BindView(R.id.composer_edit_text) EditText mEditText;
    @BindView(R.id.add_account_button) ImageButton mAddAccountButton;
    @BindView(R.id.twitter_counter) TextView mTwitterCounter;

    private Animation rotateForward, rotateBackward, fabOpen, fabClose;
    private Calendar calendar;
    /**
     * Schedule of the post being edited, in local wall time. It is parsed from the edit intent and
     * overwritten by save().
     */
    private LocalDateTime mEditPostSchedule;
    /**
     * isEditMode is set only by an edit intent. It changes which menu buttons appear, skips the
     * selected-account check and fixes the Twitter counter to the edited post's account.
     */
    private boolean isEditMode = false, isFabExpanded = false;
    /**
     * The picked schedule parts. scheduleMonth holds 1 to 12, as LocalDateTime.of expects, not the
     * 0-based Calendar month.
     */
    private int mEditPostID, scheduleDay, scheduleMonth, scheduleYear, scheduleMinute;
    /**
     * Id of the account the edited post belongs to, taken from the edit intent.
     */
    private String mEditPostAccount;
    private int scheduleHour;

   /**
    * Counts uploads that have started but not finished. Every path out of uploadImage decrements
    * it, and showImageUploadResults reports only when it reaches zero.
    */
   private SynchronizedCounter imagesUploading = new SynchronizedCounter();
   /**
    * Success and failure counts for the current batch. Callers reset both before starting a batch
    * so that the summary covers only that batch.
    */
   private SynchronizedCounter imageUploadFails = new SynchronizedCounter();
   private SynchronizedCounter imageUploadSuccesses = new SynchronizedCounter();
   /**
    * URIs attached to the post and sent with every compose or edit call. undoEnhance removes
    * previews by index in this list, so the list and the preview container must keep the same
    * order.
    */
   private ArrayList<String> mImagesList = new ArrayList<>();
   /**
    * URIs returned by the last enhance; undoEnhance detaches these from the post.
    */
   private List<String> mAutoEnhanceImages;
   /**
    * Records which submit button started the current compose call. mComposeCallback reads it to
    * choose its toast and sets it back to null there.
    */
   private MessageSendMode composeType;

   /**
    * Both callbacks are built in onCreate, so no submit method can run before it.
    */
   private Callback<EvbeRenClient.API_COMPOSE> mComposeCallback;
   private Callback<EvbeRenClient.API_EDIT_POST> mEditPostCallback;

   /**
    * The Realm is taken when the object is constructed, so the two queries below run before
    * onCreate.
    */
   private Realm realm = RealmSingleton.getInstance().getRealm();
   /**
    * Holds only accounts flagged selected, sorted by name. onAccountsSaved changes the flags, and
    * this result is read afterwards for the avatar and the count.
    */
   private RealmResults<RealmAccount> selectedAccountsRealmResults = realm.where(RealmAccount.class).equalTo("selected", true).findAll().sort("name", Sort.ASCENDING);
   /**
    * Every stored keyword; the text watcher looks for each one's name in the editor.
    */
   private RealmResults<RealmKeyword> realmKeywords = realm.where(RealmKeyword.class).findAll();

    /**
     * Editor text captured just before an enhance request, which undoEnhance puts back.
     */
    private String mPost = "";

    /**
     * Adds one preview per call, 30% of the screen height tall with the width kept in proportion.
     * Its remove button detaches this preview and drops uri from mImagesList, so uri must be the
     * same string the list holds.
     */
    private void addImageToScreen(String uri, Bitmap imageBitmap) {
        mUploadedUImagesContainer.setVisibility(View.VISIBLE);
        LinearLayout imageSelectedContainer = (LinearLayout) View.inflate(this, R.layout.item_uploaded_image, null);

        int oneThirdOfScreenHeight = (int) (UiUtils.getScreenSize(this)[1] * 0.30);

        // For a height of 600 and a 1000×500 bitmap, the width is 600 / 500 × 1000 = 1200.
        int imageWidth = (int) ((double)oneThirdOfScreenHeight / imageBitmap.getHeight() * imageBitmap.getWidth());
        LinearLayout.LayoutParams imageViewPrams = new LinearLayout.LayoutParams(imageWidth, oneThirdOfScreenHeight);
        imageViewPrams.setMargins(10,10,10,10);
        imageSelectedContainer.setLayoutParams(imageViewPrams);
        ImageView imagePreview = imageSelectedContainer.findViewById(R.id.uploaded_imageview);
        ImageButton removeImageButton = imageSelectedContainer.findViewById(R.id.image_remove_button);

        imagePreview.setImageBitmap(imageBitmap);

        removeImageButton.setOnClickListener(view_ -> {
            // The size is checked before removal, so a size of 1 means this is the last image and
            // the container is hidden.
            if (mImagesList.size() == 1) {
                mUploadedUImagesContainer.setVisibility(View.GONE);
            }
            mUploadedUImagesContainer.removeView(imageSelectedContainer);
            mImagesList.remove(uri);
        });

        mUploadedUImagesContainer.addView(imageSelectedContainer);
        // The progress bar stays visible while any upload is still pending.
        if ( imagesUploading.getCount() == 0) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Tests whether any selected account's network field equals the given value, so callers pass a
     * network name such as "twitter". Ids with no stored account are skipped, and an empty
     * selection gives false.
     */
    private boolean accountsContain (String accountName){
        for(String account: UiUtils.getSelectedAccountIds()){
            RealmAccount realmAccount = realm.where(RealmAccount.class).equalTo("id", account).findFirst();
            if (realmAccount != null && realmAccount.realmGet$network().equals(accountName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs its checks in order, and the first failure shows a toast and returns false: empty text,
     * then no selected account outside edit mode, then the limits of the networks among the
     * selected accounts. On success it shows the progress bar, which the caller's request or
     * dialog later hides.
     */
    private boolean checkPostForErrors(String post) {
        if (post.isEmpty()) {
            Toast.makeText(MyApplication.getAppContext(), R.string.empty_post_message, Toast.LENGTH_SHORT).show();
            return false;
        } else if (!isEditMode && selectedAccountsRealmResults.size() < 1 ) {
            Toast.makeText(MyApplication.getAppContext(), R.string.no_accounts_text, Toast.LENGTH_SHORT).show();
            return false;
        } else{
            if (accountsContain("twitter")){
            // The weighted length counts some characters and URLs differently from
            // String.length(). A weighted length of 290 gives 280 − 290 = −10, so the post is
            // refused, while exactly 280 passes.
            int count = TwitterTextParser.parseTweet(post).weightedLength;
              if ( 280 - count < 0) {
                Toast.makeText(MyApplication.getAppContext(), R.string.long_post_message, Toast.LENGTH_SHORT).show();
                return false;
            }  }
            if (accountsContain("pinterest")) {
                // A Pinterest account requires exactly one attached image.
                if (!checkPostForPinterestRequirements()) {
                    return false;
                }
            }
            mProgressBar.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * Accepts only a list of size one. Zero images and two or more each get their own toast.
     */
    private boolean checkPostForPinterestRequirements() {
        if (mImagesList.size() == 0) {
            Toast.makeText(MyApplication.getAppContext(), R.string.image_required_for_pinterest_message, Toast.LENGTH_SHORT).show();
            mProgressBar.setVisibility(View.GONE);
            return false;
        } else if (mImagesList.size() > 1) {
            Toast.makeText(MyApplication.getAppContext(), R.string.only_one_image_in_pinterest_message, Toast.LENGTH_SHORT).show();
            mProgressBar.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    /**
     * Receives one answer per storage permission check, false if either permission was refused.
     */
    interface OnPermissionGrantedListener {
        void onPermissionGranted(boolean isGranted);
    }

    /**
     * Asks for read and write storage together and reports a single boolean. A refusal also shows
     * a toast here, so callers act only on true.
     */
    private void checkStoragePermission(final OnPermissionGrantedListener onPermissionGrantedListener) {
        Dexter.withActivity(this).withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        .withListener(new MultiplePermissionsListener() {
            @Override
            public void onPermissionsChecked(MultiplePermissionsReport report) {
                boolean isPermissionGranted = true;
                if (!report.areAllPermissionsGranted()) {
                    Toast.makeText(ComposeActivity.this, R.string.write_external_permission_required, Toast.LENGTH_LONG).show();
                    isPermissionGranted = false;
                }
                onPermissionGrantedListener.onPermissionGranted(isPermissionGranted);
            }

            @Override
            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // No rationale is shown; the request simply continues to the system prompt.
                token.continuePermissionRequest();
            }
        }).check();
    }

   @OnClick public void addAccount(){
        showAccountSelectingBottomSheet();
   }

   /**
    * Submits the post to the queue, using the queue label string as the only schedule entry. The
    * menu is collapsed only when a request was actually sent.
    */
   @OnClick public void addToQueue() {
       String post = mEditText.getText().toString();
       boolean noSignificantErrorOccurred = checkPostForErrors(post);
       ArrayList<String> scheduledTime = new ArrayList<>();
       scheduledTime.add(getString(R.string.schedule_queue));
       if (noSignificantErrorOccurred) {
           composeType = MessageSendMode.QUEUE;
           // composeType is set first so that the callback shows the queued message.
           EvbeRenClient.compose(post, UiUtils.getSelectedAccountIds(), scheduledTime, mImagesList).enqueue(mComposeCallback);
           toggleFabPostMenu();
       }
    }

    @OnClick public void close() {
        finish();
    }

    /**
     * With text present, a single stored ENHANCE keyword runs directly, while zero or several open
     * the keyword sheet to choose from.
     */
    @OnClick public void enhance() {
        if (!mEditText.getText().toString().isEmpty()) {
            RealmResults<RealmKeyword> enhanceKeywords = realm.where(RealmKeyword.class).equalTo("keyType", KeywordType.ENHANCE.getValue()).findAll();
            if (enhanceKeywords.size() == 1) {
                UiUtils.hideKeyboard(this);
                onKeywordSelected(enhanceKeywords.first());
            } else {
                showKeywordSelectingBottomSheet();
            }
        } else {
            Toast.makeText(MyApplication.getAppContext(), R.string.empty_post_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This reads the DATA column of the first row. If the resolver returns no cursor, the URI's
     * own path is used instead. With no such column or no row, the path is null.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result;
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            result = contentURI.getPath();
        } else {
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.moveToFirst() && idx >= 0 ? cursor.getString(idx) : null;
            cursor.close();
        }
        return result;
    }

    /**
     * Resolves both paths to canonical form, which removes ".." parts and follows symbolic links,
     * then accepts the data dir itself or anything below it. The separator in the prefix keeps a
     * sibling such as /d/app2/x from matching /d/app. A path that cannot be resolved counts as
     * inside, so uploadImage refuses it.
     */
    private boolean isInsideAppDataDir(File file) {
        try {
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Reads the launching intent, which can be a single text or image share, several shared
     * images, or an "edit" request that carries a post to change.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (sharedText != null) {
                    mEditText.setText(sharedText);
                }
            } else if (type.startsWith("image/")) {
                // The URI is read inside the callback, after the permission answer arrives.
                checkStoragePermission(isPermissionGranted -> {
                    if (isPermissionGranted) {
                        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                        if (imageUri != null) {
                            // The counters are reset so the summary covers only this share.
                            imageUploadFails.reset();
                            imageUploadSuccesses.reset();
                            uploadImage(imageUri);
                        }
                    }
                });
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            // Edit mode shows the save button and the schedule-change label, and hides send now
            // and queue.
            if (type.equals("edit")) {
                mFabScheduleLabel.setText(R.string.change_date_time_btn_text);
                mFabSaveContainer.setVisibility(View.VISIBLE);
                mFabSendNowContainer.setVisibility(View.GONE);
                mFabQueueContainer.setVisibility(View.GONE);
                isEditMode = true;

                // List positions: 0 is the post id, 1 the text, 2 an ISO zoned date-time, 3 the
                // account id, and 4 onward are image URIs.
                final ArrayList<String> editPostInfo = intent.getStringArrayListExtra(Intent.EXTRA_STREAM);
                if (editPostInfo != null) {
                    mEditPostID = Integer.parseInt(editPostInfo.get(0));
                    mEditText.setText(editPostInfo.get(1));

                    // The stored instant is moved to the device zone and the zone is dropped, so
                    // the editor and pickers work in local wall time. A value at +00:00 on a
                    // device at +02:00 turns 10:00 into 12:00.
                    mEditPostSchedule = ZonedDateTime.parse(editPostInfo.get(2), org.threeten.bp.format.DateTimeFormatter.ISO_DATE_TIME).withZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
                    mEditPostAccount = editPostInfo.get(3);

                    // Seeding these fields lets save() resend the original time when no new time
                    // is picked; the month here is already 1 to 12.
                    scheduleMinute = mEditPostSchedule.getMinute();
                    scheduleHour = mEditPostSchedule.getHour();
                    scheduleDay = mEditPostSchedule.getDayOfMonth();
                    scheduleMonth = mEditPostSchedule.getMonthValue();
                    scheduleYear = mEditPostSchedule.getYear();

                    // The avatar is fixed to the post's account, so it cannot be tapped and no
                    // accounts can be added.
                    setAvatarSectionToVisible(true);
                    mAvatarImageView.setClickable(false);
                    mAccountCounter.setVisibility(View.GONE);
                    mAddAccountButton.setVisibility(View.INVISIBLE);

                    Uri avatar = Uri.parse(realm.where(RealmAccount.class)
                            .equalTo("id", mEditPostAccount).findFirst().realmGet$avatar());
                    // Glide decodes a 100×100 bitmap, made circular on success; on failure the
                    // default avatar drawable is shown.
                    Glide.with(getApplicationContext())
                            .load(avatar)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>(100,100) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    mAvatarImageView.setImageDrawable(ContextCompat.getDrawable(ComposeActivity.this, R.drawable.default_avatar));
                                }
                                @Override
                                public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                    Drawable drawable = UiUtils.createCircularIcon(ComposeActivity.this, bitmap);
                                    mAvatarImageView.setImageDrawable(drawable);
                                }
                            });

                    // Each image enters mImagesList only once its bitmap loads, so a failed
                    // download leaves it out of the edited post, and the order in which loads
                    // finish decides the list order.
                    if ( editPostInfo.size() > 4) {
                        for (int i = 4; i < editPostInfo.size(); i++) {
                            String imageUri = editPostInfo.get(i);
                            Glide.with(this).load(Uri.parse(editPostInfo.get(i))).asBitmap()
                                    .into(new SimpleTarget<Bitmap>(500, 500) {
                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            super.onLoadFailed(e, errorDrawable);
                                            Toast.makeText(ComposeActivity.this, R.string.failed_to_download_images, Toast.LENGTH_SHORT).show();
                                        }
                                        @Override
                                        public void onResourceReady(Bitmap imageBitmap, GlideAnimation<? super Bitmap> transition) {
                                            mImagesList.add(imageUri);
                                            addImageToScreen(imageUri, imageBitmap);
                                        }
                                    }
                            );
                        }

                    }
                }
            }

            // Also runs for the multiple-image share. The type "edit" never begins with "image/",
            // so an edit request skips this block.
            if (type.startsWith("image/")) {
                checkStoragePermission(isPermissionGranted -> {
                    if (isPermissionGranted) {
                        // All URIs start uploading at once, each adding to imagesUploading, so one
                        // summary appears after the last one finishes.
                        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        if (imageUris != null) {
                            imageUploadFails.reset();
                            imageUploadSuccesses.reset();
                            for (Uri imageUri : imageUris) {
                                uploadImage(imageUri);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Switches between the add-account button and the avatar group. INVISIBLE keeps the hidden
     * views' space in the layout.
     */
    private void setAvatarSectionToVisible(boolean isVisible) {
        if (isVisible){
            mAddAccountButton.setVisibility(View.INVISIBLE);
            mAvatarContainer.setVisibility(View.VISIBLE);
            mAvatarImageView.setVisibility(View.VISIBLE);
            mAccountCounter.setVisibility(View.VISIBLE);
        } else {
            mAddAccountButton.setVisibility(View.VISIBLE);
            mAvatarContainer.setVisibility(View.INVISIBLE);
            mAvatarImageView.setVisibility(View.INVISIBLE);
            mAccountCounter.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A new dialog object is built on each call, but it is shown only while the flag is false.
     */
    private void showAccountSelectingBottomSheet() {
        AccountsBottomSheetDialog bottomSheetDialog = new AccountsBottomSheetDialog();
        if(!isBottomSheetDialogOpen) {
            bottomSheetDialog.show(getSupportFragmentManager(), bottomSheetDialog.getTag());
            isBottomSheetDialogOpen = true;
        }
    }

    /**
     * Shows the avatar of the first selected account, in name order, whose avatar URL is not null,
     * with the total selected count beside it. With no selected account, the add button shows
     * instead.
     */
    private void showAvatar() {
        if (selectedAccountsRealmResults.size() > 0) {
            setAvatarSectionToVisible(true);
            for (int i = 0; i < selectedAccountsRealmResults.size(); i++) {
                String url = Objects.requireNonNull(selectedAccountsRealmResults.get(i)).realmGet$avatar();
                if (url != null) {
                    Uri avatarUri = Uri.parse(url);
                    Glide.with(getApplicationContext())
                            .load(avatarUri)
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>(100,100) {
                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    mAvatarImageView.setImageDrawable(ContextCompat.getDrawable(ComposeActivity.this, R.drawable.default_avatar));
                                }
                                @Override
                                public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                    Drawable drawable = UiUtils.createCircularIcon(ComposeActivity.this, bitmap);
                                    mAvatarImageView.setImageDrawable(drawable);
                                }
                            });
                    // Only one avatar is loaded; later accounts are counted but not drawn.
                    break;
                }
            }
            mAccountCounter.setText(String.valueOf(selectedAccountsRealmResults.size()));

        } else {
            setAvatarSectionToVisible(false);
        }

    }

    /**
     * Does nothing until the pending count is zero, then reports successes and failures in
     * separate toasts, each only if nonzero. For three images of which two upload, two toasts show
     * the counts 2 and 1.
     */
    private void showImageUploadResults() {
        if (imagesUploading.getCount() == 0) {
            mProgressBar.setVisibility(View.GONE);
            if( imageUploadSuccesses.getCount() != 0){
                String message = getString(R.string.images_upload_success_fmt, imageUploadSuccesses.getCount());
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
            if (imageUploadFails.getCount()!= 0) {
                String message = getString(R.string.images_upload_failure_fmt, imageUploadFails.getCount());
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the text and a keyword's settings to the enhance endpoint after making sure the plan
     * state is known. The callback replaces the editor text with the result, offers undo and may
     * download result images.
     */
    private void enhance(String tweetText, int addImage, int quoteImage,  int autoHashtag, int twitterHandler, String appendText, RealmList<RealmReplacement> replaceText, String ctaid, int isAutoEmojify, int maxHashtags, String hashtagPosition) {

        mProgressBar.setVisibility(View.VISIBLE);

        final Callback<EvbeRenClient.API_AUTO_ENHANCE> autoEnhanceCallback = new Callback<EvbeRenClient.API_AUTO_ENHANCE>() {
            @Override
            public void onResponse(Call<EvbeRenClient.API_AUTO_ENHANCE> call, Response<EvbeRenClient.API_AUTO_ENHANCE> response) {
                // The response can arrive after the activity is destroyed, and views are not
                // touched then.
                if (ComposeActivity.this.isDestroyed()) {
                    Log.e(TAG, "Activity Destroyed!");
                    return;
                }
                EvbeRenClient.API_AUTO_ENHANCE result = response.body();
                // An error status has no body; it fails like a lost connection.
                if (result == null) {
                    mProgressBar.setVisibility(View.GONE);
                    ErrorHandlingUtils.showError(getApplicationContext(), null);
                    return;
                }

                // Two server messages call UiUtils.openLoginPage instead of showing the generic
                // failure toast: one containing "upgrade" and one containing "bitly", each with
                // its own target.
                if (!result.result) {
                    Toast errorToast;
                    if (result.message.contains("upgrade")) {
                        Toast.makeText(getApplicationContext(), R.string.plan_required, Toast.LENGTH_LONG).show();
                        UiUtils.openLoginPage(getApplicationContext(), ":Evberen:Pricing:", Intent.FLAG_ACTIVITY_NEW_TASK);
                        return;
                    } else if (result.message.contains("bitly")) {
                        Toast.makeText(getApplicationContext(), R.string.connect_bitly, Toast.LENGTH_LONG).show();
                        UiUtils.openLoginPage(getApplicationContext(), ":Evberen:Integrations:bitly", Intent.FLAG_ACTIVITY_NEW_TASK);
                        return;
                    } else {
                        errorToast = Toast.makeText(getApplicationContext(), R.string.enhance_failed, Toast.LENGTH_LONG);
                    }
                    errorToast.show();
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    Toast successToast;
                    // setText fires the text watcher, which hides the undo button and scans the
                    // new text for keywords, so the button is made visible after this call, not
                    // before.
                    mEditText.setText(result.post);
                    mUndoButton.setVisibility(View.VISIBLE);
                    // Kept for undoEnhance even when no images are downloaded.
                    mAutoEnhanceImages = result.images;
                    // Images are fetched only when the keyword asked for added or quoted images.
                    if (addImage != 0 || quoteImage != 0) {
                        int imagesNumber = mAutoEnhanceImages.size();
                        if (imagesNumber > 0) {
                            // For 3 images the toast reads the downloading string followed by "3
                            // images"; for 1 it ends in "1 image".
                            String toastText =  getString(R.string.downloading) + imagesNumber;
                            toastText += imagesNumber == 1 ? " image" : " images";
                            Toast.makeText(ComposeActivity.this, toastText, Toast.LENGTH_SHORT).show();
                            for (int i = 0; i < imagesNumber; i++) {
                                String imageUri = mAutoEnhanceImages.get(i);
                                Glide.with(ComposeActivity.this).load(mAutoEnhanceImages.get(i))
                                        .asBitmap()
                                        .into(new SimpleTarget<Bitmap>(500, 500) {
                                            @Override
                                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                                super.onLoadFailed(e, errorDrawable);
                                                Toast.makeText(ComposeActivity.this, R.string.failed_to_download_images, Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onResourceReady(Bitmap imageBitmap, GlideAnimation<? super Bitmap> transition) {
                                                // The URI is added only after a successful load, and
                                                // then its preview is shown.
                                                mImagesList.add(imageUri);
                                                addImageToScreen(imageUri, imageBitmap);
                                            }
                                        }
                                        );
                            }
                        } else {
                            Toast.makeText(ComposeActivity.this, R.string.no_images_found, Toast.LENGTH_SHORT).show();
                        }
                    }
                    successToast = Toast.makeText(getApplicationContext(), R.string.tweet_enhanced, Toast.LENGTH_SHORT);
                    successToast.show();
                    mProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<EvbeRenClient.API_AUTO_ENHANCE> call, Throwable t) {
                if (ComposeActivity.this.isDestroyed()) {
                    Log.e(TAG, "Activity Destroyed!");
                    return;
                }
                mProgressBar.setVisibility(View.GONE);
                Log.d(TAG, String.valueOf(t));
                ErrorHandlingUtils.showError(getApplicationContext(), t);
            }
        };

        // isPlanActive returns a Boolean, and null means the plan state has not been fetched. In
        // that case user info is loaded first, and the request is sent only if the plan is then
        // active.
        if (MyApplication.isPlanActive() == null) {
            UserDataManager u = new UserDataManager(this);
            u.fetchUserInfo(new UserDataManager.UserInfoCallback() {
                @Override
                public void failure(Throwable t) {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), R.string.plan_check_error, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onStartNetworkCall(){
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void success(EvbeRenClient.API_USER_INFO result) {
                    mProgressBar.setVisibility(View.GONE);
                    if (MyApplication.isPlanActive()) {
                        EvbeRenClient.enhance(tweetText,addImage, quoteImage, autoHashtag, twitterHandler, appendText, replaceText, ctaid, isAutoEmojify, maxHashtags, hashtagPosition).enqueue(autoEnhanceCallback);
                    } else {
                        // An inactive plan shows a toast only when the message mentions
                        // verification; otherwise nothing is shown.
                        if (result.message.contains("verification")){
                            Toast.makeText(getApplicationContext(), R.string.verification_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                    }
            }, new UserDataManager.TrialCallback() {
                // The trial callback only drives the progress bar and reports a failed trial
                // start.
                @Override
                public void onStartNetworkCall() {
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void success(EvbeRenClient.API_START_TRIAL apiStartTrial) {
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void failure(Throwable t) {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), R.string.trial_error, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // With the plan state known, an inactive plan gets a toast and no request.
            if (MyApplication.isPlanActive()) {
                EvbeRenClient.enhance(tweetText, addImage, quoteImage, autoHashtag, twitterHandler, appendText, replaceText, ctaid, isAutoEmojify, maxHashtags, hashtagPosition).enqueue(autoEnhanceCallback);
            } else {
                Toast.makeText(this, R.string.plan_check_error, Toast.LENGTH_LONG).show();
                mProgressBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shown on every call; the chosen keyword comes back through onKeywordSelected.
     */
    private void showKeywordSelectingBottomSheet() {
        KeywordsBottomSheetDialog bottomSheetDialog = new KeywordsBottomSheetDialog();
        bottomSheetDialog.show(getSupportFragmentManager(), bottomSheetDialog.getTag());
    }

    /**
     * In edit mode only the edited post's account decides; otherwise any selected Twitter account
     * shows the counter. When shown, the counter is refreshed from the current text.
     */
    private void showTwitterCounterIfAccountSelected() {
        RealmAccount editPostAccount = realm.where(RealmAccount.class).equalTo("id", mEditPostAccount).findFirst();
        if((isEditMode && editPostAccount != null && editPostAccount.realmGet$network().equals("twitter")) || (!isEditMode && accountsContain("twitter"))) {
            mTwitterCounter.setVisibility(View.VISIBLE);
            updateTwitterCounter(mEditText.getText().toString());
        }
        else {
            mTwitterCounter.setVisibility(View.GONE);
        }
    }

    /**
     * Shows how many weighted characters are left out of 280. Using 279 shows 1 in black; using
     * 280 shows 0 and using 300 shows −20, both in the alternate color.
     */
    private void updateTwitterCounter(String str) {
        String cleanPost = str;
        int count = TwitterTextParser.parseTweet(cleanPost).weightedLength;
        mTwitterCounter.setText(String.valueOf(280 - count));
        if (count < 280) {
            mTwitterCounter.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else {
            mTwitterCounter.setTextColor(ContextCompat.getColor(this, R.color.ac_googleplus));
        }
    }
    /**
     * Every start increments imagesUploading, and every exit path decrements it exactly once, so
     * showImageUploadResults sees zero only after the last upload of a batch.
     */
    private void uploadImage(Uri imageUri) {
        imagesUploading.increment();
        mProgressBar.setVisibility(View.VISIBLE);
        String filePath = getRealPathFromURI(imageUri);
        // A URI with no resolvable file path, or a file inside the app's own data directory,
        // counts as a failed upload, and nothing is sent.
        if (filePath == null || isInsideAppDataDir(new File(filePath))) {
            imageUploadFails.increment();
            imagesUploading.decrement();
            showImageUploadResults();
            return;
        }
        // Takes the text after the last dot. With no dot, lastIndexOf gives −1, so the whole path
        // becomes the extension and then fails the check.
        String extension = filePath.substring(filePath.lastIndexOf(".")+1);
        File file = new File(filePath);
        double fileSizeMB = file.length() / 1024.0 / 1024.0;
        Log.d(TAG, "Image size is " + fileSizeMB);
        final Callback<EvbeRenClient.API_UPLOAD> uploadCallback = new Callback<EvbeRenClient.API_UPLOAD>() {
            @Override
            public void onResponse(Call<EvbeRenClient.API_UPLOAD> call, Response<EvbeRenClient.API_UPLOAD> response) {
                // A response without a success status changes neither result counter; only the
                // pending count falls.
                if (response.isSuccessful()) {
                    EvbeRenClient.API_UPLOAD result = response.body();
                    if (result != null && result.result) {
                        imageUploadSuccesses.increment();
                        // The server's URI, not the local path, is what the post will carry.
                        String remoteImageUri = result.file.uri;
                        mImagesList.add(remoteImageUri);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first decode reads only the dimensions. The second decodes a bitmap
                        // downsampled toward 256×256 by the sample size UiUtils computes, which
                        // keeps the preview small in memory.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath,options);
                        options.inSampleSize = UiUtils.calculateInSampleSize(options, 256, 256);
                        options.inJustDecodeBounds = false;
                        Bitmap mbmp = BitmapFactory.decodeFile(filePath,options);
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        mbmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        addImageToScreen(remoteImageUri, mbmp);
                    } else {
                        imageUploadFails.increment();
                    }
                }
                imagesUploading.decrement();
                showImageUploadResults();
            }

            @Override
            public void onFailure(Call<EvbeRenClient.API_UPLOAD> call, Throwable t) {
                imageUploadFails.increment();
                imagesUploading.decrement();
                showImageUploadResults();
                Log.d(TAG, "Failure: Failed to upload the image " + call.request().url());
                Log.d(TAG, "Failure: Failed to upload the image " + t);

            }
        };
            // Only the lowercase forms jpg, jpeg, gif and png pass; "JPG" is rejected because
            // equals is case sensitive.
            if (extension.equals("jpg") || extension.equals("gif") || extension.equals("jpeg") || extension.equals("png")) {
                // file.length() is in bytes: a file of 5,347,737 bytes passes, and one of
                // 5,347,738 bytes fails.
                if (file.length() < 5.3477376E6) {
                    // The file is sent under the form field "file" with the file's own name.
                    MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
                    EvbeRenClient.uploadImage(body).enqueue(uploadCallback);
                } else {
                    imageUploadFails.increment();
                    imagesUploading.decrement();
                    Toast.makeText(MyApplication.getAppContext(), R.string.uploading_image_too_big_message, Toast.LENGTH_LONG).show();
                    showImageUploadResults();
                }
            } else {
                imageUploadFails.increment();
                imagesUploading.decrement();
                Toast.makeText(MyApplication.getAppContext(), R.string.uploading_image_wrong_extension_message, Toast.LENGTH_LONG).show();
                showImageUploadResults();
            }
    }
    @Override
    public void onAccountsSaved(ArrayList<RealmAccount> accounts) {
        realm.beginTransaction();
        RealmResults<RealmAccount> withselected = realm.where(RealmAccount.class).findAll().sort("name", Sort.ASCENDING);
        if (withselected != null && withselected.size() > 0) {
            for (int i = 0; i < withselected.size(); i ++) {
                RealmAccount account = withselected.get(i);
                account.realmSet$selected(false);
            }
            for (int i = 0; i < accounts.size(); i ++) {
                // Accounts are matched by id, so the passed objects need only their ids.
                RealmAccount account = withselected.where().equalTo("id", accounts.get(i).realmGet$id()).findFirst();
                if (account != null) {
                account.realmSet$selected(true);
                }
            }
        }
        realm.commitTransaction();
        showAvatar();
        showTwitterCounterIfAccountSelected();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful picker result is handled; a cancel leaves the post unchanged.
        if (requestCode == IMAGE_PICKER_REQUEST_CODE &&  resultCode == RESULT_OK) {
                Uri uri = null;
                uri = data.getData();
                imageUploadFails.reset();
                imageUploadSuccesses.reset();
                uploadImage(uri);
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compose);
        ButterKnife.bind(this);
        fabOpen = AnimationUtils.loadAnimation(this, R.anim.fab_open);
        fabClose = AnimationUtils.loadAnimation(this, R.anim.fab_close);
        rotateForward = AnimationUtils.loadAnimation(this, R.anim.rotate_forward);
        rotateBackward = AnimationUtils.loadAnimation(this, R.anim.rotate_backward);

        showTwitterCounterIfAccountSelected();
        showAvatar();
        // Every stored account is added, sorted by name.
        accountsList.addAll(realm.where(RealmAccount.class).findAll().sort("name", Sort.ASCENDING));

        // Shared by send now, queue and the schedule dialog.
        mComposeCallback = new Callback<EvbeRenClient.API_COMPOSE>() {
            @Override
            public void onResponse(Call<EvbeRenClient.API_COMPOSE> call, Response<EvbeRenClient.API_COMPOSE> response) {
                mProgressBar.setVisibility(View.GONE);
                // A null body, such as an error status returns, shows a generic creation failure;
                // a false result shows the server's message.
                if (response.body() != null) {
                    if (response.body().result) {
                        // A null composeType gets the generic created message.
                        if (composeType == null) {
                            Toast.makeText(ComposeActivity.this,  R.string.post_created_message,  Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            switch (composeType) {
                                case SEND_NOW:
                                    Toast.makeText(ComposeActivity.this,  R.string.post_sent_message,  Toast.LENGTH_SHORT).show();
                                    composeType = null;
                                    break;
                                case QUEUE:
                                    Toast.makeText(ComposeActivity.this,  R.string.post_scheduled_message,  Toast.LENGTH_SHORT).show();
                                    composeType = null;
                                    break;
                                default:
                                    Toast.makeText(ComposeActivity.this, R.string.post_created_message, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                            finish();
                        }
                    } else {
                        ErrorHandlingUtils.showMessage(ComposeActivity.this, response.body().message);
                    }
                } else {
                    Toast.makeText(ComposeActivity.this, R.string.failed_to_create_post, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<EvbeRenClient.API_COMPOSE> call, Throwable t) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(ComposeActivity.this, R.string.failed_to_create_post, Toast.LENGTH_LONG).show();
            }
        };

        // Only the HTTP status decides: any successful status finishes the activity without
        // reading the body.
        mEditPostCallback = new Callback<EvbeRenClient.API_EDIT_POST>() {
            @Override
            public void onResponse(Call<EvbeRenClient.API_EDIT_POST> call, Response<EvbeRenClient.API_EDIT_POST> response) {
               if (response.isSuccessful()) {
                   mProgressBar.setVisibility(View.GONE);
                   Toast.makeText(ComposeActivity.this, R.string.post_edit_message, Toast.LENGTH_SHORT).show();
                   finish();
               } else {
                   mProgressBar.setVisibility(View.GONE);
                   Toast.makeText(ComposeActivity.this, R.string.edit_fail_message, Toast.LENGTH_SHORT).show();
               }
            }

            @Override
            public void onFailure(Call<EvbeRenClient.API_EDIT_POST> call, Throwable t) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(ComposeActivity.this, R.string.edit_fail_message, Toast.LENGTH_SHORT).show();
            }
            };

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides undo, since the text no longer matches what enhance returned.
                updateTwitterCounter(s.toString());
                mUndoButton.setVisibility(View.GONE);
                String keyword;
                String post = s.toString();
                // Each keyword name is detected and removed as literal text, so regex
                // metacharacters in a name match only themselves.
                for (RealmKeyword realmKeyword : realmKeywords) {
                    keyword = realmKeyword.realmGet$name();
                    Pattern keywordPattern = Pattern.compile(Pattern.quote(keyword));
                    Matcher keywordMatcher = keywordPattern.matcher(post);
                    if ( keywordMatcher.find() )
                    {
                        // All occurrences are removed, then the action runs on the remaining text.
                        // Typing "hi #go" with the keyword "#go" leaves "hi " in the editor, which
                        // is what onKeywordSelected reads. This setText fires the watcher again,
                        // but the removed name no longer matches.
                        mEditText.setText(post.replace(keyword, ""));
                        // A keyword of the UNDO type reverts the last enhance instead of running
                        // one.
                        if (realmKeyword.realmGet$keyType() == KeywordType.UNDO.getValue()) {
                            undoEnhance();
                        } else onKeywordSelected(realmKeyword);

                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        handleIntent();
    }

    @Override
    public void onKeywordSelected(RealmKeyword keyword) {
        mPost = mEditText.getText().toString();
        enhance(mPost, keyword.realmGet$addImages(), keyword.realmGet$quoteImage(), keyword.realmGet$autoHashtag(), keyword.realmGet$twitterHandler(), keyword.realmGet$appendText(), keyword.realmGet$replaceText(), keyword.realmGet$ctaID(), keyword.realmGet$isAutoEmojify(), keyword.realmGet$maxHashtags(), keyword.realmGet$hashtagPosition());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(savedInstanceState != null && savedInstanceState.getStringArrayList(SAVED_IMAGES_TAG) != null) {
            mImagesList = savedInstanceState.getStringArrayList(SAVED_IMAGES_TAG);
            showSavedImages();
        }
    }

    /**
     * Loads each stored URI as a 500×500 bitmap. The list is not changed; only previews are added,
     * in the order the loads finish.
     */
    private void showSavedImages() {
        for ( int i = 0; i < mImagesList.size(); i++) {
            String imageUri = mImagesList.get(i);
            Glide.with(getApplicationContext())
                    .load(imageUri)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>(500, 500) {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            Toast.makeText(ComposeActivity.this, R.string.failed_to_download_images, Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                            addImageToScreen(imageUri, bitmap);
                        }
                    });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showTwitterCounterIfAccountSelected();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the image URIs are saved here.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putStringArrayList(SAVED_IMAGES_TAG, mImagesList);
    }

    /**
     * Opens a single-image picker once storage permission is granted; the result arrives in
     * onActivityResult.
     */
    @OnClick public void pickImage() {
        checkStoragePermission(isPermissionGranted -> {
            if (isPermissionGranted) {
                Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
                pickImageIntent.setType("image/*");
                pickImageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                startActivityForResult(pickImageIntent, IMAGE_PICKER_REQUEST_CODE);
            }
        });
    }

    /**
     * After validation, shows a date picker and then a time picker, both starting from now or, in
     * edit mode, from the post's current schedule. Edit mode saves straight away; otherwise the
     * chosen parts go to RepeatAndSchedule for the schedule-or-repeat dialog.
     */
    @OnClick public void repeatAndSchedule() {
        final String post = mEditText.getText().toString();
        boolean noSignificantErrorOccurred = checkPostForErrors(post);
        if ( noSignificantErrorOccurred ) {
            calendar = Calendar.getInstance();
            if (isEditMode) {
                calendar.setTimeInMillis(mEditPostSchedule.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            }
            // Set before the dialogs open so that the compose callback shows the scheduled
            // message.
            composeType = MessageSendMode.QUEUE;
            TimePickerDialog.OnTimeSetListener timeDialog = (timePicker, selectedHour, selectedMinute) -> {
                scheduleHour = selectedHour;
                scheduleMinute = selectedMinute;
                if (isEditMode) {
                    save();
                }else {
                    RepeatAndSchedule repeatAndSchedule = new RepeatAndSchedule(this,
                                                                                calendar,
                                                                                post,
                                                                                UiUtils.getSelectedAccountIds(),
                                                                                mImagesList,
                                                                                mComposeCallback,
                                                                                scheduleYear,
                                                                                scheduleMonth,
                                                                                scheduleDay,
                                                                                scheduleHour,
                                                                                scheduleMinute) ;
                    repeatAndSchedule.openScheduleOrRepeatDialog();
                    toggleFabPostMenu();
                }
            };

            DatePickerDialog.OnDateSetListener dateDialog = (datePicker, selectedYear, selectedMonth, selectedDay) -> {
                scheduleYear = selectedYear;
                // DatePicker months run 0 to 11, and adding 1 stores 1 to 12, so picking March
                // gives 2 + 1 = 3.
                scheduleMonth = selectedMonth + 1;
                scheduleDay = selectedDay;
                // The time picker opens at the calendar's hour and minute in 12-hour style. The
                // dialog itself handles the positive button, whose label is set to "OK".
                TimePickerDialog datePickerDialog = new TimePickerDialog(this, timeDialog, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", datePickerDialog);
                datePickerDialog.show();
            };

            DatePickerDialog dialog = new DatePickerDialog(this, dateDialog, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            // Dates before today cannot be picked.
            dialog.getDatePicker().setMinDate(System.currentTimeMillis());
            dialog.setTitle(null);
            dialog.show();
            // checkPostForErrors showed the progress bar, which is hidden now that the dialogs
            // wait on the user.
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the edited text, images and schedule for the post identified by mEditPostID and
     * mEditPostAccount. The schedule fields must form a valid date and time, since
     * LocalDateTime.of throws otherwise, for example for month 0.
     */
    @OnClick public void save() {
        mProgressBar.setVisibility(View.VISIBLE);
        final String post = mEditText.getText().toString();
        // The value is rebuilt with seconds set to 0 and sent as local wall time without a zone.
        // toString drops zero seconds, giving the form yyyy-MM-ddTHH:mm.
        mEditPostSchedule = LocalDateTime.parse(LocalDateTime.of(scheduleYear, scheduleMonth, scheduleDay, scheduleHour, scheduleMinute, 0).toString(), org.threeten.bp.format.DateTimeFormatter.ISO_DATE_TIME);
        EvbeRenClient.editPost(mEditPostID, mEditPostAccount, mEditPostSchedule.toString(), post, mImagesList).enqueue(mEditPostCallback);
        toggleFabPostMenu();
    }

    @OnClick public void selectAccount() {
        showAccountSelectingBottomSheet();
    }

    /**
     * Sends the post at once, using the send-now label string as the only schedule entry, and
     * collapses the menu only when a request went out.
     */
    @OnClick public void sendNow() {
        String post = mEditText.getText().toString();
        boolean noSignificantErrorOccurred = checkPostForErrors(post);
        if (noSignificantErrorOccurred) {
            ArrayList<String> scheduledTime = new ArrayList<>();
            scheduledTime.add(getString(R.string.schedule_now));
            composeType = MessageSendMode.SEND_NOW;
            EvbeRenClient.compose(post, UiUtils.getSelectedAccountIds(), scheduledTime, mImagesList).enqueue(mComposeCallback);

            toggleFabPostMenu();
        }
    }

    /**
     * true shows the bar, and false removes it from the layout.
     */
    public void showProgressBar(boolean isVisible) {
        mProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Flips the menu between expanded and collapsed, animating the main button and the items for
     * the current mode: schedule and save in edit mode, or schedule, send now and queue otherwise.
     * View animations change neither visibility nor clickability, so clickable is set explicitly
     * to stop hidden items from taking taps.
     */
    @OnClick public void toggleFabPostMenu() {
        if (isFabExpanded) {
            mFabMenuPost.startAnimation(rotateBackward);
            mFabSchedule.startAnimation(fabClose);
            mFabScheduleLabel.startAnimation(fabClose);
            mFabSchedule.setClickable(false);
            if (isEditMode) {
                mFabSave.startAnimation(fabClose);
                mFabSaveLabel.startAnimation(fabClose);
                mFabSave.setClickable(false);
            } else {
                mFabSendNow.startAnimation(fabClose);
                mFabSendNowLabel.startAnimation(fabClose);
                mFabQueue.startAnimation(fabClose);
                mFabQueueLabel.startAnimation(fabClose);
                mFabSendNow.setClickable(false);
                mFabQueue.setClickable(false);
            }
            isFabExpanded = false;
        } else {
            UiUtils.hideKeyboard(this);
            mFabMenuPost.startAnimation(rotateForward);
            mFabSchedule.startAnimation(fabOpen);
            mFabScheduleLabel.startAnimation(fabOpen);
            mFabSchedule.setClickable(true);
            if (isEditMode) {
                mFabSave.startAnimation(fabOpen);
                mFabSaveLabel.startAnimation(fabOpen);
                mFabSave.setClickable(true);
            } else {
                mFabSendNow.startAnimation(fabOpen);
                mFabSendNowLabel.startAnimation(fabOpen);
                mFabQueue.startAnimation(fabOpen);
                mFabQueueLabel.startAnimation(fabOpen);
                mFabSendNow.setClickable(true);
                mFabQueue.setClickable(true);
            }
            isFabExpanded = true;
        }
    }

    /**
     * Restores the text saved before the last enhance, then removes each result image that is
     * still attached. Previews are removed by the image's index in mImagesList, so this relies on
     * the container's children being in the list's order.
     */
    @OnClick public void undoEnhance() {

        // setText fires the watcher, which also hides the undo button.
        mEditText.setText(mPost);
        if (mAutoEnhanceImages == null) {
            return;
        }
        for (String autoEnhanceImageUri: mAutoEnhanceImages) {
            if (mImagesList.contains(autoEnhanceImageUri)) {
                // A size of 1 before removal means the last image is going, so the container is
                // hidden.
                if (mImagesList.size() == 1) {
                    mUploadedUImagesContainer.setVisibility(View.GONE);
                }
                mUploadedUImagesContainer.removeViewAt(mImagesList.indexOf(autoEnhanceImageUri));
                mImagesList.remove(autoEnhanceImageUri);
            }
        }
    }
}
