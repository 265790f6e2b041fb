package com.evberen.riteforge.ui;

import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evberen.riteforge.R;

/**
 * Binds the keyword editor's view fields to views in its layout; unbind() nulls them again.
 */
public class ModifyKeywordActivity_ViewBinding implements Unbinder {
  private ModifyKeywordActivity target;

  public ModifyKeywordActivity_ViewBinding(ModifyKeywordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ModifyKeywordActivity_ViewBinding(ModifyKeywordActivity target, View source) {
    this.target = target;

    target.switchAppend = Utils.findRequiredViewAsType(source, R.id.switch_append, "field 'switchAppend'", SwitchCompat.class);
    target.appendEditText = Utils.findRequiredViewAsType(source, R.id.append_edit_text, "field 'appendEditText'", TextInputEditText.class);
    target.keywordEditText = Utils.findRequiredViewAsType(source, R.id.keyword_name_edit_text, "field 'keywordEditText'", TextInputEditText.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.appendTextInputLayout = Utils.findRequiredViewAsType(source, R.id.appendTextInputLayout, "field 'appendTextInputLayout'", TextInputLayout.class);
    target.keywordNameTextInputLayout = Utils.findRequiredViewAsType(source, R.id.keywordNameTextInputLayout, "field 'keywordNameTextInputLayout'", TextInputLayout.class);
    target.maxTagsEditText = Utils.findRequiredViewAsType(source, R.id.max_tags_edit_text, "field 'maxTagsEditText'", EditText.class);
    target.maxTagsInputLayout = Utils.findRequiredViewAsType(source, R.id.maxTagsInputLayout, "field 'maxTagsInputLayout'", TextInputLayout.class);
    target.switchReplace = Utils.findRequiredViewAsType(source, R.id.switch_replace, "field 'switchReplace'", SwitchCompat.class);
    target.replacementsContainer = Utils.findRequiredViewAsType(source, R.id.replacementsContainer, "field 'replacementsContainer'", LinearLayout.class);
    target.addNewReplacementButton = Utils.findRequiredViewAsType(source, R.id.addNewReplacementButton, "field 'addNewReplacementButton'", Button.class);
    target.hashtagSwitch = Utils.findRequiredViewAsType(source, R.id.hashtag_switch, "field 'hashtagSwitch'", SwitchCompat.class);
    target.imageSwitch = Utils.findRequiredViewAsType(source, R.id.image_switch, "field 'imageSwitch'", SwitchCompat.class);
    target.switchEmojify = Utils.findRequiredViewAsType(source, R.id.switch_auto_emojify, "field 'switchEmojify'", SwitchCompat.class);
    target.switchAppendAuthor = Utils.findRequiredViewAsType(source, R.id.switch_append_author, "field 'switchAppendAuthor'", SwitchCompat.class);
    target.linkSwitch = Utils.findRequiredViewAsType(source, R.id.link_switch, "field 'linkSwitch'", SwitchCompat.class);
    target.ctaSpinner = Utils.findRequiredViewAsType(source, R.id.ctaSpinner, "field 'ctaSpinner'", Spinner.class);
    target.tagPositionSpinner = Utils.findRequiredViewAsType(source, R.id.tag_position_spinner, "field 'tagPositionSpinner'", Spinner.class);
    target.switchQuoteImage = Utils.findRequiredViewAsType(source, R.id.switch_quote_image, "field 'switchQuoteImage'", SwitchCompat.class);
    target.quoteSpinner = Utils.findRequiredViewAsType(source, R.id.quote_spinner, "field 'quoteSpinner'", Spinner.class);
  }

  @Override
  public void unbind() {
    ModifyKeywordActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switchAppend = null;
    target.appendEditText = null;
    target.keywordEditText = null;
    target.mToolbar = null;
    target.appendTextInputLayout = null;
    target.keywordNameTextInputLayout = null;
    target.maxTagsEditText = null;
    target.maxTagsInputLayout = null;
    target.switchReplace = null;
    target.replacementsContainer = null;
    target.addNewReplacementButton = null;
    target.hashtagSwitch = null;
    target.imageSwitch = null;
    target.switchEmojify = null;
    target.switchAppendAuthor = null;
    target.linkSwitch = null;
    target.ctaSpinner = null;
    target.tagPositionSpinner = null;
    target.switchQuoteImage = null;
    target.quoteSpinner = null;
  }
}
