/*
 * Binds six view fields of SubscriptionActivity to the views with matching ids under a root view,
 * and unbind later sets every one back to null. The constructor needs the activity's layout to be
 * in place already, and unbind may run only once.
 */
package com.evberen.riteforge.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evberen.riteforge.R;

public class SubscriptionActivity_ViewBinding implements Unbinder {
  private SubscriptionActivity target;

  /**
   * Uses the window's decor view as the search root, so the whole activity hierarchy is searched,
   * the toolbar included.
   */
  public SubscriptionActivity_ViewBinding(SubscriptionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SubscriptionActivity_ViewBinding(SubscriptionActivity target, View source) {
    this.target = target;

    // Each lookup fails with an error naming the field in the quoted text if the id is missing or
    // the view has another type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.checkImage = Utils.findRequiredViewAsType(source, R.id.checkmark_image, "field 'checkImage'", ImageView.class);
    target.mStatusTextView = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'mStatusTextView'", TextView.class);
    target.mPlansButton = Utils.findRequiredViewAsType(source, R.id.button_plans, "field 'mPlansButton'", Button.class);
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
    target.mRelativeLayout = Utils.findRequiredViewAsType(source, R.id.relative_layout, "field 'mRelativeLayout'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    SubscriptionActivity target = this.target;
    // Clearing target first makes a second unbind throw before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.checkImage = null;
    target.mStatusTextView = null;
    target.mPlansButton = null;
    target.mProgressBar = null;
    target.mRelativeLayout = null;
  }
}
