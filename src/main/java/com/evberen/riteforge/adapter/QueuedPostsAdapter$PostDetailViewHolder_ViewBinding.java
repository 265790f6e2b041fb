/*
 * Binds the images container of a queued-post row to its holder field when constructed, and clears
 * it on unbind. The lookup throws if the view is missing or is not a LinearLayout. A second unbind
 * throws because the target is already cleared.
 */
package com.evberen.riteforge.adapter;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evberen.riteforge.R;

public class QueuedPostsAdapter$PostDetailViewHolder_ViewBinding implements Unbinder {
  private QueuedPostsAdapter.PostDetailViewHolder target;

  public QueuedPostsAdapter$PostDetailViewHolder_ViewBinding(
      QueuedPostsAdapter.PostDetailViewHolder target, View source) {
    this.target = target;

    target.queuedImagesContainer = Utils.findRequiredViewAsType(source, R.id.queued_images_container, "field 'queuedImagesContainer'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    QueuedPostsAdapter.PostDetailViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.queuedImagesContainer = null;
  }
}
