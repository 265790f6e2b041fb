/*
 * Edits the settings of one stored keyword. onCreate loads the keyword named by the "keywordName"
 * intent extra from Realm into switches, text fields, spinners and a list of pattern/replacement
 * rows. Only after that does it attach change listeners, so the loading itself does not fire them.
 * While the user edits, the listeners show or hide dependent views and ask for storage permissions
 * when an image option is switched on. Leaving through back or the close icon compares every
 * control with the stored keyword and offers to save if anything differs. Saving, from the menu or
 * from that dialog, runs validateKeyword first, then writes every field in one Realm transaction,
 * sets RESULT_OK and finishes; deleting works the same way but removes the keyword instead.
 */
package com.evberen.riteforge.ui;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.evberen.riteforge.R;
import com.evberen.riteforge.adapter.CtaSpinnerAdapter;
import com.evberen.riteforge.adapter.QuoteSpinnerAdapter;
import com.evberen.riteforge.data.AppConstants;
import com.evberen.riteforge.realm.RealmCTA;
import com.evberen.riteforge.realm.RealmKeyword;
import com.evberen.riteforge.realm.RealmQuote;
import com.evberen.riteforge.realm.RealmReplacement;
import com.evberen.riteforge.realm.RealmSingleton;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.List;

/**
 * Implementing AppConstants makes hashtagPositions available unqualified. The tag position spinner
 * index i is read as hashtagPositions[i] both when loading and when saving, so that array and the
 * tag_position_adapter resource have to list positions in the same order.
 */
public class ModifyKeywordActivity extends AppCompatActivity implements AppConstants {

    private static final String TAG = "ModifyKeywordActivity";

    /**
     * Shared Realm taken from RealmSingleton when the activity object is constructed. Every query
     * and transaction in this class goes through it, including the managed realmKeywordName.
     */
    private Realm realm = RealmSingleton.getInstance().getRealm();

    /**
     * All bound views are filled in by ButterKnife.bind in onCreate, so none of them may be used
     * before that call.
     */
    @BindView(R.id.switch_append)
    SwitchCompat switchAppend;
    @BindView(R.id.append_edit_text)
    TextInputEditText appendEditText;
    @BindView(R.id.keyword_name_edit_text)
    TextInputEditText keywordEditText;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.appendTextInputLayout)
    TextInputLayout appendTextInputLayout;
    @BindView(R.id.keywordNameTextInputLayout)
    TextInputLayout keywordNameTextInputLayout;
    @BindView(R.id.max_tags_edit_text)
    EditText maxTagsEditText;
    @BindView(R.id.maxTagsInputLayout)
    TextInputLayout maxTagsInputLayout;
    @BindView(R.id.switch_replace)
    SwitchCompat switchReplace;
    @BindView(R.id.replacementsContainer)
    LinearLayout replacementsContainer;
    @BindView(R.id.addNewReplacementButton)
    Button addNewReplacementButton;
    @BindView(R.id.hashtag_switch)
    SwitchCompat hashtagSwitch;
    @BindView(R.id.image_switch)
    SwitchCompat imageSwitch;
    @BindView(R.id.switch_auto_emojify)
    SwitchCompat switchEmojify;
    @BindView(R.id.switch_append_author)
    SwitchCompat switchAppendAuthor;
    @BindView(R.id.link_switch)
    SwitchCompat linkSwitch;
    @BindView(R.id.ctaSpinner)
    Spinner ctaSpinner;
    @BindView(R.id.tag_position_spinner)
    Spinner tagPositionSpinner;
    @BindView(R.id.switch_quote_image)
    SwitchCompat switchQuoteImage;
    @BindView(R.id.quote_spinner)
    Spinner quoteSpinner;

    /**
     * Set when the user removes the last replacement row, which also turns switchReplace off. It
     * lets executeSaveRealm still clear the stored replacements even though the switch is now off.
     */
    private boolean lastReplacementRemoved;

    /**
     * Managed Realm object for the keyword being edited, loaded by setUpMainView.
     * isSettingsChanged compares the controls against it, and executeSaveRealm writes into it
     * inside a transaction.
     */
    private RealmKeyword realmKeywordName;
    /**
     * Result intent aimed at KeywordsActivity. onOptionsItemSelected creates it, and it is handed
     * to setResult when the keyword is saved or deleted.
     */
    private Intent closeActivityIntent;


    /**
     * Back follows the same rule as the toolbar close icon: unsaved differences open the save
     * dialog, otherwise the screen closes without writing to Realm.
     */
    @Override
    public void onBackPressed() {
        if (isSettingsChanged()) {
            showSaveDialog();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_keyword);

        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.ic_close);
        // The close icon repeats the onBackPressed check, so both ways out guard unsaved edits.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSettingsChanged()) {
                    showSaveDialog();
                } else {
                    finish();
                }
            }
        });

        keywordEditText.clearFocus();
        // Hint animation is switched off here, as it is for every replacement row built in
        // setUpMainView.
        keywordNameTextInputLayout.setHintAnimationEnabled(false);
        appendTextInputLayout.setHintAnimationEnabled(false);

        // Order matters. setUpMainView loads realmKeywordName, which setUpSpinners reads.
        // Listeners come last so the setChecked calls made while loading do not trigger them,
        // which is why setUpMainView sets the dependent view visibilities itself.
        setUpMainView();
        setUpSpinners();
        setUpListeners();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_modify_keyword, menu);
        MenuItem deleteMenuItem = menu.findItem(R.id.item_delete_keyword);
        // Depends on onCreate having already loaded realmKeywordName. A default keyword cannot be
        // deleted from here, so its delete item is hidden.
        if (realmKeywordName.realmGet$isDefault()) {
            deleteMenuItem.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Built before the switch so that both the save path in executeSaveRealm and the delete
        // branch can pass it to setResult.
        closeActivityIntent = new Intent(this, KeywordsActivity.class);

        switch (item.getItemId()) {
            case R.id.item_save_keyword:
                // If validation fails, the activity stays open with the field errors showing and
                // nothing is written.
                if (validateKeyword()) {
                    executeSaveRealm();
                }
                break;

            case R.id.item_delete_keyword:
                // Deletion runs in its own transaction. realmKeywordName is no longer valid
                // afterwards, so the activity finishes at once without reading it again.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realmKeywordName.deleteFromRealm();
                    }
                });

                setResult(RESULT_OK, closeActivityIntent);
                finish();
                break;

        }

        // Every item, handled above or not, is also passed to the superclass, and its return value
        // is what this method returns.
        return super.onOptionsItemSelected(item);
    }

    private void setUpListeners() {
        // Turning image adding on asks for storage permissions; if they are refused,
        // checkPermissionGranted turns this switch back off. Turning it off needs no check.
        imageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    checkPermissionGranted(imageSwitch);
                }
            }
        });

        // The quote spinner appears as soon as the switch is checked. If permission is then
        // refused, the switch is unchecked, this listener runs again and the spinner is hidden.
        switchQuoteImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    checkPermissionGranted(switchQuoteImage);
                    quoteSpinner.setVisibility(View.VISIBLE);
                } else {
                    quoteSpinner.setVisibility(View.GONE);
                }
            }
        });

        // The CTA spinner is visible only while links are on, matching setUpMainView, which shows
        // it only for a stored enabled value.
        linkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ctaSpinner.setVisibility(View.VISIBLE);
                } else {
                    ctaSpinner.setVisibility(View.GONE);
                }
            }
        });

        // Re-enabling append reloads the stored append text into the field, replacing anything
        // typed before it was switched off. Disabling only hides the field and keeps its text.
        switchAppend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    appendTextInputLayout.setVisibility(View.VISIBLE);
                    appendEditText.setText(realmKeywordName.realmGet$appendText());
                } else {
                    appendTextInputLayout.setVisibility(View.GONE);
                }
            }
        });

        // Switching replacement on guarantees at least one row to edit. Switching it off only
        // hides the rows and the add button; the rows themselves stay in the container.
        switchReplace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {
                    replacementsContainer.setVisibility(View.VISIBLE);
                    addNewReplacementButton.setVisibility(View.VISIBLE);
                    if (replacementsContainer.getChildCount() == 0) {
                        addNewReplacementLayout();
                    }
                } else {
                    replacementsContainer.setVisibility(View.GONE);
                    addNewReplacementButton.setVisibility(View.GONE);
                }
            }
        });

        addNewReplacementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewReplacementLayout();
            }
        });

    }

    private void setUpMainView() {
        // The intent must carry the name of an existing keyword. findFirst returns null when
        // nothing matches, and the next statement dereferences the result.
        String keyWordName = getIntent().getStringExtra("keywordName");
        realmKeywordName = realm.where(RealmKeyword.class)
                .equalTo("name", keyWordName)
                .findFirst();

        // The default keyword is labelled with the enhance string instead of keyword_name.
        if (realmKeywordName.realmGet$isDefault()) {
            keywordNameTextInputLayout.setHint(getString(R.string.enhance));
        } else {
            keywordNameTextInputLayout.setHint(getString(R.string.keyword_name));
        }

        keywordEditText.setText(realmKeywordName.realmGet$name());

        // Realm stores these options as ints with 1 meaning on, so any other stored value leaves
        // the switch off.
        hashtagSwitch.setChecked(realmKeywordName.realmGet$autoHashtag() == 1);
        imageSwitch.setChecked(realmKeywordName.realmGet$addImages() == 1);
        switchEmojify.setChecked(realmKeywordName.realmGet$isAutoEmojify() == 1);
        // The Html.fromHtml overload that takes a mode flag exists from API 24 (N); older versions
        // use the one-argument form. Both render the BETA label as small superscript text after
        // the option name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            switchEmojify.setText(Html.fromHtml(getString(R.string.auto_emojify) + "<sup><small> BETA </small></sup>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            switchEmojify.setText(Html.fromHtml(getString(R.string.auto_emojify) + "<sup><small> BETA </small></sup>"));
        }

        //Quotes
        switchQuoteImage.setChecked(realmKeywordName.realmGet$isQuoteImageEnabled() == 1);
        // Listeners are not attached yet, so each dependent view is shown by hand after its switch
        // is set.
        if (switchQuoteImage.isChecked()) {
            quoteSpinner.setVisibility(View.VISIBLE);
        }

        //CTAs
        linkSwitch.setChecked(realmKeywordName.realmGet$isCTAEnabled() == 1);
        if (linkSwitch.isChecked()) {
            ctaSpinner.setVisibility(View.VISIBLE);
        }

        switchAppendAuthor.setChecked(realmKeywordName.realmGet$twitterHandler() == 1);

        // The stored append text is put into the field only when append is on; otherwise the field
        // stays empty until the listener fills it.
        switchAppend.setChecked(realmKeywordName.realmGet$isAppendTextEnabled() == 1);
        if (switchAppend.isChecked()) {
            appendTextInputLayout.setVisibility(View.VISIBLE);
            appendEditText.setText(realmKeywordName.realmGet$appendText());
        }

        switchReplace.setChecked(realmKeywordName.realmGet$isReplaceTextEnabled() == 1);
        // An enabled switch with no stored replacements gets one blank row. When stored
        // replacements exist, the loop below builds the rows instead.
        if (switchReplace.isChecked()) {
            replacementsContainer.setVisibility(View.VISIBLE);
            addNewReplacementButton.setVisibility(View.VISIBLE);
            if ((replacementsContainer.getChildCount() == 0) &&
                    (realmKeywordName.realmGet$replaceText().size() == 0)) {
                addNewReplacementLayout();
            }
        }

        // Stored replacements are inflated even when the switch is off, so the container mirrors
        // the stored list in the same order, which is what isSettingsChanged compares by index.
        // Each row holds the pattern field at child 0, the replacement field at child 1 and the
        // remove button at child 2; every other method reads rows by these positions.
        if (realmKeywordName.realmGet$replaceText().size() > 0) {
            for (int i = 0; i < realmKeywordName.realmGet$replaceText().size(); i++) {
                RealmReplacement realmReplacement = realmKeywordName.realmGet$replaceText().get(i);
                final LinearLayout replaceTextLayout = (LinearLayout) getLayoutInflater()
                        .inflate(R.layout.item_replace_text_layout, replacementsContainer, false);

                TextInputLayout patternLayout = (TextInputLayout) replaceTextLayout.getChildAt(0);
                TextInputLayout replacementLayout = (TextInputLayout) replaceTextLayout.getChildAt(1);

                patternLayout.setHintAnimationEnabled(false);
                if (patternLayout.getEditText() != null) {
                    patternLayout.getEditText().setText(realmReplacement.getPattern());
                }

                replacementLayout.setHintAnimationEnabled(false);
                if (replacementLayout.getEditText() != null) {
                    replacementLayout.getEditText().setText(realmReplacement.getReplacement());
                }

                // Each remove button captures its own row layout, so removeReplacement drops
                // exactly that row.
                Button removeRowButton = (Button) replaceTextLayout.getChildAt(2);
                removeRowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeReplacement(replaceTextLayout);
                    }
                });

                // Appending at getChildCount keeps the rows in the stored list's order.
                replacementsContainer.addView(replaceTextLayout, replacementsContainer.getChildCount());
            }
        }

        maxTagsEditText.setText(String.valueOf(realmKeywordName.realmGet$maxHashtags()));
        // Pressing Done clamps the typed number into 1..20: 35 becomes 20, and 0 or -3 becomes 1.
        // Text that does not parse is left as it is for validateKeyword to reject. Only Done is
        // consumed; any other action returns false and keeps its default handling.
        maxTagsEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Editable editable = maxTagsEditText.getText();
                    try {
                        int maxTags = Integer.parseInt(editable.toString());
                        if (maxTags > 20) {
                            editable.replace(0, editable.length(), "20", 0, 2);
                        } else if (maxTags < 1) {
                            editable.replace(0, editable.length(), "1", 0, 1);
                        }
                    } catch (NumberFormatException e) { /*nothing*/ }
                    return true;
                }
                return false;
            }
        });
    }

    private void setUpSpinners() {
        // The stored ctaID is matched against each CTA id. The position of the last match is
        // selected, and 0 is used when ctaID is null, empty or not found. With no CTAs at all, the
        // spinner gets no adapter and is disabled; isSettingsChanged and executeSaveRealm check
        // isEnabled before reading its selection.
        RealmResults<RealmCTA> callToActions = realm.where(RealmCTA.class).findAll();
        int ctaPosition = 0;
        if (callToActions.size() != 0) {
            if (realmKeywordName.realmGet$ctaID() != null && !realmKeywordName.realmGet$ctaID().equals("")) {
                for (int i = 0; i < callToActions.size(); i++) {
                    if (realmKeywordName.realmGet$ctaID().equals(callToActions.get(i).realmGet$id())) {
                        ctaPosition = i;
                    }
                }
            }
            CtaSpinnerAdapter ctaAdapter = new CtaSpinnerAdapter(this, R.layout.layout_spinner_item, callToActions);
            ctaSpinner.setAdapter(ctaAdapter);
            ctaSpinner.setSelection(ctaPosition);
        } else {
            ctaSpinner.setEnabled(false);
        }

        RealmResults<RealmQuote> quotes = realm.where(RealmQuote.class).findAll();
        int quotePosition = 0;
        if (quotes.size() != 0) {
            // A stored quoteImage of 0 means none was chosen. Otherwise, a stored id of 7 found at
            // index 2 selects position 2, and an id that is not found falls back to position 0.
            if (realmKeywordName.realmGet$quoteImage() != 0) {
                for (int i = 0; i < quotes.size(); i++) {
                    if (realmKeywordName.realmGet$quoteImage() == quotes.get(i).realmGet$id()) {
                        quotePosition = i;
                    }
                }
            }
            QuoteSpinnerAdapter quoteAdapter = new QuoteSpinnerAdapter(this, R.layout.layout_spinner_item, quotes);
            quoteSpinner.setAdapter(quoteAdapter);
            quoteSpinner.setSelection(quotePosition);
        } else {
            quoteSpinner.setEnabled(false);
        }

        // The spinner labels come from the tag_position_adapter array, while the stored value is
        // looked up in hashtagPositions. If the stored value matches no entry, the spinner keeps
        // its default first selection.
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this, R.array.tag_position_adapter, android.R.layout.simple_spinner_item);
        arrayAdapter.setDropDownViewResource(R.layout.layout_spinner_item);
        tagPositionSpinner.setAdapter(arrayAdapter);

        String tagPosition = realmKeywordName.realmGet$hashtagPosition();
        for (int i = 0; i < hashtagPositions.length; i++){
            if (tagPosition.equals(hashtagPositions[i])) {
                tagPositionSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Appends an empty pattern/replacement row at the end of the container and wires its remove
     * button to removeReplacement, like the rows built from storage.
     */
    private void addNewReplacementLayout() {
        final LinearLayout replaceTextLayout = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.item_replace_text_layout, replacementsContainer, false);

        replacementsContainer.addView(replaceTextLayout, replacementsContainer.getChildCount());

        Button removeRowButton = (Button) replaceTextLayout.getChildAt(2);
        removeRowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeReplacement(replaceTextLayout);
            }
        });
    }

    /**
     * Removing the last row turns switchReplace off, and its listener hides the container and the
     * add button. It also sets lastReplacementRemoved so that saving still wipes the stored list.
     */
    private void removeReplacement(LinearLayout layout) {
        replacementsContainer.removeView(layout);
        if (replacementsContainer.getChildCount() == 0) {
            switchReplace.setChecked(false);
            lastReplacementRemoved = true;
        }
    }

    /**
     * Checks the controls in a fixed order and returns true at the first one whose value differs
     * from realmKeywordName; false means every control matches and leaving needs no dialog. Typed
     * texts other than max tags are trimmed first, so added spaces alone do not count as a change.
     */
    private boolean isSettingsChanged() {
        boolean hasKeyWordNameChanged;
        boolean hasHashtagSettingChanged;
        boolean hasAddImagesChanged;
        boolean hasQuoteSettingChanged;
        boolean hasCTAChanged;
        boolean hasAppendAuthorChanged;
        boolean hasAppendChanged;
        boolean hasReplacementChanged;
        boolean hasTagPositionChanged;

        String keyName = keywordEditText.getText().toString().trim();
        String originalKeyName = realmKeywordName.realmGet$name();
        hasKeyWordNameChanged = !keyName.equals(originalKeyName);
        if (hasKeyWordNameChanged) {
            return true;
        }

        int hashtagSwitchValue = hashtagSwitch.isChecked() ? 1 : 0;
        int originalHashtagSwitchValue = realmKeywordName.realmGet$autoHashtag();
        hasHashtagSettingChanged = hashtagSwitchValue != originalHashtagSwitchValue;
        if (hasHashtagSettingChanged) {
            return true;
        }

        int emojifySwitchValue = switchEmojify.isChecked() ? 1 : 0;
        int originalEmojifySwitchValue = realmKeywordName.realmGet$isAutoEmojify();
        hasHashtagSettingChanged = emojifySwitchValue != originalEmojifySwitchValue;
        if (hasHashtagSettingChanged) {
            return true;
        }

        int imagesValue = imageSwitch.isChecked() ? 1 : 0;
        int realmImageValue = realmKeywordName.realmGet$addImages();
        hasAddImagesChanged = imagesValue != realmImageValue;
        if (hasAddImagesChanged) {
            return true;
        }

        int quoteImageSwitchValue = switchQuoteImage.isChecked() ? 1 : 0;
        int realmQuoteImageEnabled = realmKeywordName.realmGet$isQuoteImageEnabled();
        // A disabled spinner has no adapter; saving stores 0 in that case
        int quoteSpinnerValue = quoteSpinner.isEnabled()
                ? ((RealmQuote) quoteSpinner.getSelectedItem()).realmGet$id() : 0;
        int realmQuoteImageValue = realmKeywordName.realmGet$quoteImage();
        hasQuoteSettingChanged = quoteImageSwitchValue != realmQuoteImageEnabled;
        if (hasQuoteSettingChanged) {
            return true;
        }
        // The selected quote matters only while quote images are on; with them off, a different
        // spinner selection is not a change.
        if (quoteImageSwitchValue == 1) {
            hasQuoteSettingChanged = quoteSpinnerValue != realmQuoteImageValue;
            if (hasQuoteSettingChanged) {
                return true;
            }
        }

        int linkSwitchValue = linkSwitch.isChecked() ? 1 : 0;
        int realmLinkImageValue = realmKeywordName.realmGet$isCTAEnabled();
        // A disabled spinner has no adapter; saving stores "0" in that case
        String ctaSpinnerValue = ctaSpinner.isEnabled()
                ? ((RealmCTA) ctaSpinner.getSelectedItem()).realmGet$id() : "0";
        String realmCTAImageValue = realmKeywordName.realmGet$ctaID();
        hasCTAChanged = linkSwitchValue != realmLinkImageValue;
        if (hasCTAChanged) {
            return true;
        }
        // The selected CTA is compared, as a string with equals, only while links are on.
        if (linkSwitchValue == 1) {
            hasCTAChanged = !ctaSpinnerValue.equals(realmCTAImageValue);
            if (hasCTAChanged) {
                return true;
            }
        }

        int realmAppendAuthorSwitchValue = switchAppendAuthor.isChecked() ? 1 : 0;
        int originalAppendAuthorSwitchValue = realmKeywordName.realmGet$twitterHandler();
        hasAppendAuthorChanged = realmAppendAuthorSwitchValue != originalAppendAuthorSwitchValue;
        if (hasAppendAuthorChanged) {
            return true;
        }

        int appendSwitchValue = switchAppend.isChecked() ? 1 : 0;
        int realmAppendValue = realmKeywordName.realmGet$isAppendTextEnabled();
        String appendEditTextValue = appendEditText.getText().toString().trim();
        String realmAppendEditTextValue = realmKeywordName.realmGet$appendText();
        hasAppendChanged = appendSwitchValue != realmAppendValue;
        if (hasAppendChanged) {
            return true;
        }
        // Append text is compared only while append is on, matching executeSaveRealm, which writes
        // the text only in that case.
        if (appendSwitchValue == 1) {
            hasAppendChanged = !appendEditTextValue.equals(realmAppendEditTextValue);
            if (hasAppendChanged) {
                return true;
            }
        }

        int replacementSwitchValue = switchReplace.isChecked() ? 1 : 0;
        int originalReplacementSwitchValue = realmKeywordName.realmGet$isReplaceTextEnabled();
        RealmList<RealmReplacement> replacements = realmKeywordName.realmGet$replaceText();
        hasReplacementChanged = replacementSwitchValue != originalReplacementSwitchValue;
        if (hasReplacementChanged) {
            return true;
        }

        // Rows are compared by position against the stored list, so editing either field or
        // reordering rows counts as a change. A row count that differs from the stored list
        // returns true at the first row checked, and an empty container skips the loop entirely.
        for (int i = 0; i < replacementsContainer.getChildCount(); i++) {
            LinearLayout layout = (LinearLayout) replacementsContainer.getChildAt(i);
            TextInputLayout patternLayout = (TextInputLayout) layout.getChildAt(0);
            TextInputLayout replacementLayout = (TextInputLayout) layout.getChildAt(1);

            if ((patternLayout.getEditText() != null) && (replacementLayout.getEditText() != null)) {
                String patternTextValue = patternLayout.getEditText().getText().toString().trim();
                String replacementTextValue = replacementLayout.getEditText().getText().toString().trim();

                if (replacementsContainer.getChildCount() != replacements.size()) {
                    return true;
                }

                if (!replacements.get(i).getPattern().equals(patternTextValue)
                        || !replacements.get(i).getReplacement().equals(replacementTextValue)) {
                    return true;
                }
            }
        }

        int maxTagsTextValue;
        try {
            // A blank or non-numeric field becomes 0, which differs from any count saving can
            // store (1..20), so it counts as a change.
            maxTagsTextValue = Integer.parseInt(maxTagsEditText.getText().toString());
        } catch (NumberFormatException nex) {
            maxTagsTextValue = 0;
        }
        int realmMaxTagsValue = realmKeywordName.realmGet$maxHashtags();
        hasHashtagSettingChanged = maxTagsTextValue != realmMaxTagsValue;
        if (hasHashtagSettingChanged) {
            return true;
        }

        // The selected index maps into hashtagPositions exactly as in setUpSpinners.
        String tagPositionValue = hashtagPositions[tagPositionSpinner.getSelectedItemPosition()];
        String realmTagPositionValue = realmKeywordName.realmGet$hashtagPosition();
        hasTagPositionChanged = !tagPositionValue.equals(realmTagPositionValue);
        if (hasTagPositionChanged) {
            return true;
        }

        return false;
    }

    private void showSaveDialog() {
        // Save runs the same validate-then-save path as the menu item. If validation fails, the
        // dialog still closes and the activity stays open with the errors showing. Discard
        // finishes without writing anything.
        new AlertDialog.Builder(this)
                .setTitle(R.string.save_changes_dialog_title)
                .setMessage(R.string.save_enhance_settings_message)
                .setPositiveButton(R.string.save_changes_dialog_positive_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (validateKeyword()) {
                            executeSaveRealm();
                        }
                    }
                })
                .setNegativeButton(R.string.save_changes_dialog_negative_button_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Every field is written inside one transaction, so all the changes commit together; after
     * that RESULT_OK is set and the activity ends. Both callers run validateKeyword first, and
     * that check is what keeps the max tags parseInt from throwing inside the transaction.
     */
    private void executeSaveRealm() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                //Keyword Name
                realmKeywordName.realmSet$name(keywordEditText.getText().toString().trim());

                //Hashtag
                realmKeywordName.realmSet$autoHashtag(hashtagSwitch.isChecked() ? 1 : 0);

                //Emojify
                realmKeywordName.realmSet$isAutoEmojify(switchEmojify.isChecked() ? 1 : 0);

                //Add Images
                realmKeywordName.realmSet$addImages(imageSwitch.isChecked() ? 1 : 0);

                //Quote Image Settings save
                realmKeywordName.realmSet$isQuoteImageEnabled(switchQuoteImage.isChecked() ? 1 : 0);
                // A quote id is stored only when the option is on and the spinner has an adapter.
                // Otherwise 0 is stored, the value setUpSpinners reads as none chosen.
                if ((realmKeywordName.realmGet$isQuoteImageEnabled() != 0) && (quoteSpinner.isEnabled())) {
                    realmKeywordName.realmSet$quoteImage(((RealmQuote) quoteSpinner.getSelectedItem()).realmGet$id());
                    Log.d(TAG, "Saved quote image ID: " + realmKeywordName.realmGet$quoteImage());
                } else {
                    realmKeywordName.realmSet$quoteImage(0);
                }

                //CTA Settings
                realmKeywordName.realmSet$isCTAEnabled(linkSwitch.isChecked() ? 1 : 0);
                // Likewise, a CTA id is stored only when links are on and CTAs exist; otherwise
                // the string "0" is stored.
                if ((realmKeywordName.realmGet$isCTAEnabled() != 0) && (ctaSpinner.isEnabled())) {
                    realmKeywordName.realmSet$ctaID(((RealmCTA) ctaSpinner.getSelectedItem()).realmGet$id());
                } else {
                    realmKeywordName.realmSet$ctaID("0");
                }

                //Twitter Handler
                realmKeywordName.realmSet$twitterHandler(switchAppendAuthor.isChecked() ? 1 : 0);

                //Append Text Settings save
                realmKeywordName.realmSet$isAppendTextEnabled(switchAppend.isChecked() ? 1 : 0);
                // With append off, the stored append text is kept, so switching append back on
                // restores it through the switchAppend listener.
                if (realmKeywordName.realmGet$isAppendTextEnabled() == 1) {
                    realmKeywordName.realmSet$appendText(appendEditText.getText().toString().trim());
                }

                //Replacement Settings
                realmKeywordName.realmSet$isReplaceTextEnabled(switchReplace.isChecked() ? 1 : 0);
                // The stored list is rebuilt from the rows when replacement is on, or when the
                // user has emptied it; otherwise it is left untouched. deleteAllFromRealm removes
                // the old replacement objects from Realm itself, not only from the list.
                if ((realmKeywordName.realmGet$isReplaceTextEnabled() == 1) || lastReplacementRemoved) {
                    realmKeywordName.realmGet$replaceText().deleteAllFromRealm();
                    for (int i = 0; i < replacementsContainer.getChildCount(); i++) {
                        LinearLayout layout = (LinearLayout) replacementsContainer.getChildAt(i);
                        TextInputLayout patternLayout = (TextInputLayout) layout.getChildAt(0);
                        TextInputLayout replacementLayout = (TextInputLayout) layout.getChildAt(1);

                        if ((patternLayout.getEditText() != null) && (replacementLayout.getEditText() != null)) {
                            String patternText = patternLayout.getEditText().getText().toString().trim();
                            String replacementText = replacementLayout.getEditText().getText().toString().trim();

                            RealmReplacement replacement = new RealmReplacement();
                            replacement.setPattern(patternText);
                            replacement.setReplacement(replacementText);

                            // A row whose trimmed pattern is already in the rebuilt list is
                            // skipped, so the first of two rows with the same pattern wins. For
                            // example, rows (a, x) and (a, y) store only (a, x).
                            if (realmKeywordName.realmGet$replaceText().size() == 0) {
                                realmKeywordName.realmGet$replaceText().add(replacement);
                            } else {
                                final RealmResults<RealmReplacement> replacements = realmKeywordName
                                        .realmGet$replaceText().where().equalTo("pattern", patternText).findAll();
                                if (replacements.size() <= 0) {
                                    realmKeywordName.realmGet$replaceText().add(replacement);
                                }
                            }
                        }
                    }
                }

                //Max Tags saving
                realmKeywordName.realmSet$maxHashtags(Integer.parseInt(maxTagsEditText.getText().toString()));

                //Hashtag Position saving
                realmKeywordName.realmSet$hashtagPosition(hashtagPositions[tagPositionSpinner.getSelectedItemPosition()]);
            }
        });
        setResult(RESULT_OK, closeActivityIntent);
        finish();
    }

    /**
     * Every check runs before the results are combined, so each invalid field shows its own error
     * in a single pass. The name is checked only when it differs from the stored one.
     */
    private boolean validateKeyword() {
        boolean isNameValid;
        boolean isAppendTextValid;
        boolean isReplaceTextValid;

        String typedKeywordName = keywordEditText.getText().toString().trim();
        String originalKeywordName = realmKeywordName.realmGet$name();

        if (!typedKeywordName.equals(originalKeywordName)) {
            RealmResults<RealmKeyword> sameRealmKeywords = realm.where(RealmKeyword.class)
                    .equalTo("name", typedKeywordName)
                    .findAll();
            // One match means another keyword already uses the typed name. An empty name is
            // rejected by the check below.
            if (sameRealmKeywords.size() == 1) {
                isNameValid = false;
                keywordNameTextInputLayout.setError(getString(R.string.keyword_already_exists));
            } else {
                if (typedKeywordName.length() == 0) {
                    isNameValid = false;
                    keywordNameTextInputLayout.setError(getString(R.string.edit_text_error));
                } else {
                    isNameValid = true;
                }
            }
        } else {
            isNameValid = true;
        }

        // With append on, the append text must be non-empty after trimming.
        if (switchAppend.isChecked()) {
            String appendText = appendEditText.getText().toString().trim();
            if (appendText.length() == 0) {
                isAppendTextValid = false;
                appendTextInputLayout.setError(getString(R.string.edit_text_error));
            } else {
                isAppendTextValid = true;
            }
        } else {
            isAppendTextValid = true;
        }

        // Holds one flag per row, true only when that row's pattern is non-empty after trimming;
        // the replacement text may be empty. A row that passes has any earlier error on it
        // cleared.
        boolean[] replacementTextArray = new boolean[replacementsContainer.getChildCount()];
        if (switchReplace.isChecked()) {
            for (int i = 0; i < replacementsContainer.getChildCount(); i++) {
                LinearLayout layout = (LinearLayout) replacementsContainer.getChildAt(i);
                TextInputLayout patternLayout = (TextInputLayout) layout.getChildAt(0);

                if (patternLayout.getEditText() != null) {
                    String patternText = patternLayout.getEditText().getText().toString().trim();
                    if (!patternText.equals("")) {
                        replacementTextArray[i] = true;
                    } else {
                        replacementTextArray[i] = false;
                        patternLayout.setError(getString(R.string.edit_text_error));
                    }
                }
                if (replacementTextArray[i] && patternLayout.isErrorEnabled()) {
                    patternLayout.setErrorEnabled(false);
                }
            }
            // No replacement rows counts as invalid
            boolean booleanReplacementText = false;
            // Every row must pass. For example, flags true, false, true give false, while true,
            // true give true.
            for (boolean item : replacementTextArray) {
                if (!item) {
                    booleanReplacementText = false;
                    break;
                }
                booleanReplacementText = true;
            }
            isReplaceTextValid = booleanReplacementText;
        } else {
            isReplaceTextValid = true;
        }

        // Errors left from an earlier attempt are cleared once the field passes.
        if (isNameValid && keywordNameTextInputLayout.isErrorEnabled()) {
            keywordNameTextInputLayout.setErrorEnabled(false);
        }
        if (isAppendTextValid && appendTextInputLayout.isErrorEnabled()) {
            appendTextInputLayout.setErrorEnabled(false);
        }

        boolean isMaxTagsValid;
        try {
            // Max tags must parse as an integer and lie within 1..20, the same bounds the Done
            // clamp in setUpMainView applies.
            int maxTags = Integer.parseInt(maxTagsEditText.getText().toString());
            if ((maxTags < 1) || (maxTags > 20)) {
                maxTagsInputLayout.setError(getString(R.string.edit_max_tags_error));
                isMaxTagsValid = false;
            } else {
                isMaxTagsValid = true;
            }
        } catch (NumberFormatException nex) {
            maxTagsInputLayout.setError(getString(R.string.edit_max_tags_error));
            isMaxTagsValid = false;
        }

        return isNameValid && isAppendTextValid && isReplaceTextValid && isMaxTagsValid;
    }

    /**
     * The parameter is whichever switch asked, so a refusal unchecks that switch; unchecking
     * switchQuoteImage also hides the quote spinner through its listener. Both the read and the
     * write external storage permissions must be granted.
     */
    private void checkPermissionGranted(final SwitchCompat imageSwitch) {
        Dexter.withActivity(ModifyKeywordActivity.this)
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (!report.areAllPermissionsGranted()) {
                            imageSwitch.setChecked(false);
                            Toast.makeText(ModifyKeywordActivity.this, R.string.write_external_permission_required, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // The request goes on without showing a rationale first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }
}
