/*
 * Connects QueuedPostsActivity's @BindView fields and @OnClick methods to the views of its layout,
 * and undoes this in unbind. The constructor looks up each id in the source view, which defaults
 * to the window's decor view. It casts each view to the field's type and writes it into the
 * activity. Three views get click listeners that call onClickRetry, openTutorial and
 * goToComposeScreen. Those views are kept in fields so that unbind can remove their listeners.
 */
package com.evberen.riteforge.ui;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evberen.riteforge.R;

public class QueuedPostsActivity_ViewBinding implements Unbinder {
  private QueuedPostsActivity target;

  private View errorLayoutView;

  private View composeFabView;

  private View tutorialView;

  public QueuedPostsActivity_ViewBinding(QueuedPostsActivity target) {
    // Uses the decor view as the root, so the content view must already be set; onCreate sets it
    // before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  public QueuedPostsActivity_ViewBinding(final QueuedPostsActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.queue_toolbar, "field 'mToolbar'", Toolbar.class);
    // The error layout is both a field and a click target, so it is looked up once as a plain View
    // and then cast.
    view = Utils.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout' and method 'onClickRetry'");
    target.mErrorLayout = Utils.castView(view, R.id.error_layout, "field 'mErrorLayout'", LinearLayout.class);
    errorLayoutView = view;
    // DebouncingOnClickListener drops repeated clicks that come in quick succession, so a double
    // tap starts a single retry.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickRetry();
      }
    });
    target.mErrorTextView = Utils.findRequiredViewAsType(source, R.id.error_text_view, "field 'mErrorTextView'", TextView.class);
    target.mErrorImage = Utils.findRequiredViewAsType(source, R.id.error_image, "field 'mErrorImage'", ImageView.class);
    target.mErrorRetry = Utils.findRequiredViewAsType(source, R.id.error_retry, "field 'mErrorRetry'", TextView.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.loading_spinner, "field 'spinner'", ProgressBar.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mQueuedPostsRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_queued_posts, "field 'mQueuedPostsRecyclerView'", RecyclerView.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.queued_post_layout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_tutorial, "field 'mTutorialTV' and method 'openTutorial'");
    target.mTutorialTV = Utils.castView(view, R.id.tv_tutorial, "field 'mTutorialTV'", TextView.class);
    tutorialView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.openTutorial();
      }
    });
    // The compose button has no field, only a listener, so only its View is kept for unbind.
    view = Utils.findRequiredView(source, R.id.compose_fab, "method 'goToComposeScreen'");
    composeFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToComposeScreen();
      }
    });
  }

  @Override
  public void unbind() {
    QueuedPostsActivity target = this.target;
    // A second unbind throws, because target is cleared just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind the activity no longer holds references to these views.
    target.mToolbar = null;
    target.mErrorLayout = null;
    target.mErrorTextView = null;
    target.mErrorImage = null;
    target.mErrorRetry = null;
    target.spinner = null;
    target.mSwipeRefreshLayout = null;
    target.mQueuedPostsRecyclerView = null;
    target.mProgressBar = null;
    target.mCoordinatorLayout = null;
    target.mTutorialTV = null;

    // Removes the listeners so the views no longer call into the activity.
    errorLayoutView.setOnClickListener(null);
    errorLayoutView = null;
    tutorialView.setOnClickListener(null);
    tutorialView = null;
    composeFabView.setOnClickListener(null);
    composeFabView = null;
  }
}
