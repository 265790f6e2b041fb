/*
 * Binds four views of a keyword row to the holder's fields by resource id when constructed, and
 * clears them on unbind. Each lookup throws if the view is missing or is not of the expected type.
 * unbind can run only once, because the second call finds the target already cleared and throws.
 */
package com.evberen.riteforge.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evberen.riteforge.R;

public class CustomKeywordAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CustomKeywordAdapter.ViewHolder target;

  public CustomKeywordAdapter$ViewHolder_ViewBinding(CustomKeywordAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.undoLayout = Utils.findRequiredViewAsType(source, R.id.layout_undo, "field 'undoLayout'", LinearLayout.class);
    target.enhanceLayout = Utils.findRequiredViewAsType(source, R.id.layout_enhance, "field 'enhanceLayout'", LinearLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.lockImage = Utils.findRequiredViewAsType(source, R.id.image_pin, "field 'lockImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    CustomKeywordAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before nulling the fields is what makes a repeated unbind reach the
    // check above.
    this.target = null;

    target.undoLayout = null;
    target.enhanceLayout = null;
    target.title = null;
    target.lockImage = null;
  }
}
