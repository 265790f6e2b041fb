/*
 * Shows a bottom sheet with a radio button for each keyword of the enhance type. When the user
 * checks one, it is reported to the hosting activity through OnKeywordSelectedListener and the
 * sheet closes. The keyword query runs when the fragment object is constructed. setupDialog turns
 * each result into a radio button whose id is its index in that result.
 */
package com.evberen.riteforge.ui.compose;

import android.app.Dialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evberen.riteforge.R;
import com.evberen.riteforge.data.AppConstants;
import com.evberen.riteforge.realm.RealmKeyword;
import com.evberen.riteforge.realm.RealmSingleton;

import io.realm.RealmResults;
import io.realm.Sort;

public class KeywordsBottomSheetDialog extends BottomSheetDialogFragment {
    /**
     * This query is filtered to the ENHANCE keyword type and sorted by name. As a field
     * initializer, it reads the shared Realm each time a dialog object is constructed.
     */
    private RealmResults<RealmKeyword> mKeywordsList = RealmSingleton.getInstance().getRealm().where(RealmKeyword.class).equalTo("keyType", AppConstants.KeywordType.ENHANCE.getValue()).findAllSorted("name", Sort.ASCENDING);


    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // With a retained instance, clearing the dismiss message keeps the view teardown on a
        // configuration change from closing the sheet.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.layout_keywords_selection, null);
        LinearLayout keywordsContainer = contentView.findViewById(R.id.keywords_container);

        setRetainInstance(true);

        // A single RadioGroup makes the buttons mutually exclusive; with no keywords it is added
        // empty.
        RadioGroup rg = new RadioGroup(getContext());
        rg.setOrientation(LinearLayout.VERTICAL);
        rg.setMinimumWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < mKeywordsList.size(); i++) {
            RealmKeyword keyword = mKeywordsList.get(i);
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
            radioButton.setText(keyword.realmGet$name());
            // the button id doubles as the keyword's index in mKeywordsList
            radioButton.setId(i);
            rg.addView(radioButton);
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is both the view id and the index into mKeywordsList, so the keyword
                // is taken by position. The activity must implement OnKeywordSelectedListener, or
                // the cast throws.
                RadioButton radioButton = group.findViewById(checkedId);
                if (radioButton.isChecked()) {
                    ((OnKeywordSelectedListener) getActivity()).onKeywordSelected(mKeywordsList.get(checkedId));
                    dialog.dismiss();
                }
            }
        });
        keywordsContainer.addView(rg);


        dialog.setContentView(contentView);
    }

    /**
     * Implemented by the hosting activity to receive the chosen keyword.
     */
    interface OnKeywordSelectedListener {
        void onKeywordSelected(RealmKeyword selectedKeyword);
    }
}
