/*
 * Wires the compose screen's views to ComposeActivity. Required views are stored in the activity's
 * fields, and click listeners are attached that call the matching activity method. Every view
 * given a click handler is also kept in this object's own fields, so unbind can detach each
 * listener after clearing the activity's fields. The constructor needs the activity's layout to be
 * in place, and unbind may run only once; a second call throws IllegalStateException.
 */
package com.evberen.riteforge.ui.compose;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evberen.riteforge.R;

public class ComposeActivity_ViewBinding implements Unbinder {
  private ComposeActivity target;

  /**
   * Each of these fields holds a view whose click listener was set in the constructor, kept so
   * unbind can remove that listener. Three of them (close, image upload and enhance) have no
   * matching activity field.
   */
  private View addAccountButtonView;
  private View saveButtonView;
  private View sendNowButtonView;
  private View queueButtonView;
  private View scheduleButtonView;
  private View postMenuButtonView;
  private View avatarView;
  private View undoButtonView;
  private View composeCloseButtonView;
  private View uploadImageButtonView;
  private View enhanceButtonView;

  /**
   * Searches from the window's decor view, so any view in the activity's layout can be found.
   */
  public ComposeActivity_ViewBinding(ComposeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ComposeActivity_ViewBinding(final ComposeActivity target, View source) {
    this.target = target;

    View view;
    // The view is found once and then cast, so the same instance is stored in the activity field,
    // kept for unbind and given the listener. The quoted text names the field and method in the
    // error raised if the id is missing or the type does not match.
    view = Utils.findRequiredView(source, R.id.add_account_button, "field 'mAddAccountButton' and method 'addAccount'");
    target.mAddAccountButton = Utils.castView(view, R.id.add_account_button, "field 'mAddAccountButton'", ImageButton.class);
    addAccountButtonView = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap does not call
    // addAccount twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addAccount();
      }
    });
    // The container and label of each floating action button are bound as plain fields with no
    // listener; only the button itself gets a click handler.
    target.mFabSaveContainer = Utils.findRequiredViewAsType(source, R.id.fab_save_container, "field 'mFabSaveContainer'", LinearLayout.class);
    target.mFabSaveLabel = Utils.findRequiredViewAsType(source, R.id.fab_save_label, "field 'mFabSaveLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fab_save, "field 'mFabSave' and method 'save'");
    target.mFabSave = Utils.castView(view, R.id.fab_save, "field 'mFabSave'", FloatingActionButton.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.save();
      }
    });
    target.mFabSendNowContainer = Utils.findRequiredViewAsType(source, R.id.fab_send_now_container, "field 'mFabSendNowContainer'", LinearLayout.class);
    target.mFabSendNowLabel = Utils.findRequiredViewAsType(source, R.id.fab_send_now_label, "field 'mFabSendNowLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fab_send_now, "field 'mFabSendNow' and method 'sendNow'");
    target.mFabSendNow = Utils.castView(view, R.id.fab_send_now, "field 'mFabSendNow'", FloatingActionButton.class);
    sendNowButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendNow();
      }
    });
    target.mFabQueueContainer = Utils.findRequiredViewAsType(source, R.id.fab_queue_container, "field 'mFabQueueContainer'", LinearLayout.class);
    target.mFabQueueLabel = Utils.findRequiredViewAsType(source, R.id.fab_queue_label, "field 'mFabQueueLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fab_queue, "field 'mFabQueue' and method 'addToQueue'");
    target.mFabQueue = Utils.castView(view, R.id.fab_queue, "field 'mFabQueue'", FloatingActionButton.class);
    queueButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addToQueue();
      }
    });
    target.mFabScheduleContainer = Utils.findRequiredViewAsType(source, R.id.fab_schedule_container, "field 'mFabScheduleContainer'", LinearLayout.class);
    target.mFabScheduleLabel = Utils.findRequiredViewAsType(source, R.id.fab_schedule_label, "field 'mFabScheduleLabel'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fab_schedule, "field 'mFabSchedule' and method 'repeatAndSchedule'");
    target.mFabSchedule = Utils.castView(view, R.id.fab_schedule, "field 'mFabSchedule'", FloatingActionButton.class);
    scheduleButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.repeatAndSchedule();
      }
    });
    // The post menu button calls toggleFabPostMenu and has no container or label field, unlike the
    // four action buttons above it.
    view = Utils.findRequiredView(source, R.id.fab_post_menu, "field 'mFabMenuPost' and method 'toggleFabPostMenu'");
    target.mFabMenuPost = Utils.castView(view, R.id.fab_post_menu, "field 'mFabMenuPost'", FloatingActionButton.class);
    postMenuButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleFabPostMenu();
      }
    });
    // The counters, edit text and avatar container are only stored here and get no listener.
    target.mTwitterCounter = Utils.findRequiredViewAsType(source, R.id.twitter_counter, "field 'mTwitterCounter'", TextView.class);
    target.mEditText = Utils.findRequiredViewAsType(source, R.id.composer_edit_text, "field 'mEditText'", EditText.class);
    target.mAvatarContainer = Utils.findRequiredViewAsType(source, R.id.avatar_container, "field 'mAvatarContainer'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.avatar_imageview, "field 'mAvatarImageView' and method 'selectAccount'");
    target.mAvatarImageView = Utils.castView(view, R.id.avatar_imageview, "field 'mAvatarImageView'", ImageView.class);
    avatarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.selectAccount();
      }
    });
    target.mAccountCounter = Utils.findRequiredViewAsType(source, R.id.account_counter, "field 'mAccountCounter'", TextView.class);
    target.mUploadedUImagesContainer = Utils.findRequiredViewAsType(source, R.id.uploaded_images_container, "field 'mUploadedUImagesContainer'", LinearLayout.class);
    // The undo control is an ImageView, yet it is wired like the buttons and calls undoEnhance.
    view = Utils.findRequiredView(source, R.id.undo_button, "field 'mUndoButton' and method 'undoEnhance'");
    target.mUndoButton = Utils.castView(view, R.id.undo_button, "field 'mUndoButton'", ImageView.class);
    undoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.undoEnhance();
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    // These last three views are needed only for their click handlers, so they are found but
    // neither cast nor stored on the activity.
    view = Utils.findRequiredView(source, R.id.compose_close_button, "method 'close'");
    composeCloseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    view = Utils.findRequiredView(source, R.id.upload_image_button, "method 'pickImage'");
    uploadImageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.pickImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.enhance_button, "method 'enhance'");
    enhanceButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.enhance();
      }
    });
  }

  @Override
  public void unbind() {
    ComposeActivity target = this.target;
    // Reading and clearing target first makes a second unbind fail before any field or listener is
    // touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the activity's fields lets the bound views be collected while the activity object
    // lives on.
    target.mAddAccountButton = null;
    target.mFabSaveContainer = null;
    target.mFabSaveLabel = null;
    target.mFabSave = null;
    target.mFabSendNowContainer = null;
    target.mFabSendNowLabel = null;
    target.mFabSendNow = null;
    target.mFabQueueContainer = null;
    target.mFabQueueLabel = null;
    target.mFabQueue = null;
    target.mFabScheduleContainer = null;
    target.mFabScheduleLabel = null;
    target.mFabSchedule = null;
    target.mFabMenuPost = null;
    target.mTwitterCounter = null;
    target.mEditText = null;
    target.mAvatarContainer = null;
    target.mAvatarImageView = null;
    target.mAccountCounter = null;
    target.mUploadedUImagesContainer = null;
    target.mUndoButton = null;
    target.mProgressBar = null;

    // Each listener reaches the activity through target, so every one of the eleven stored views
    // has its listener removed and its reference dropped. This list must match the views that get
    // listeners in the constructor.
    addAccountButtonView.setOnClickListener(null);
    addAccountButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    sendNowButtonView.setOnClickListener(null);
    sendNowButtonView = null;
    queueButtonView.setOnClickListener(null);
    queueButtonView = null;
    scheduleButtonView.setOnClickListener(null);
    scheduleButtonView = null;
    postMenuButtonView.setOnClickListener(null);
    postMenuButtonView = null;
    avatarView.setOnClickListener(null);
    avatarView = null;
    undoButtonView.setOnClickListener(null);
    undoButtonView = null;
    composeCloseButtonView.setOnClickListener(null);
    composeCloseButtonView = null;
    uploadImageButtonView.setOnClickListener(null);
    uploadImageButtonView = null;
    enhanceButtonView.setOnClickListener(null);
    enhanceButtonView = null;
  }
}
