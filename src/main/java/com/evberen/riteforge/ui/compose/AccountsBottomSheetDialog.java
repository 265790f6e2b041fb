/*
 * Shows a bottom sheet with a checkbox for each stored account, so the user can pick accounts.
 * onCreate copies all accounts, and the ones currently marked selected, out of Realm into two
 * lists. setupDialog runs after onCreate; it sorts the accounts by network, builds a checkbox for
 * each one and keeps the selected list in step with the boxes. The continue button hands that same
 * selected list to the hosting activity through OnAccountsSavedListener and then dismisses the
 * sheet. The other button opens the accounts web page.
 */
package com.evberen.riteforge.ui.compose;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.evberen.riteforge.R;
import com.evberen.riteforge.realm.RealmAccount;
import com.evberen.riteforge.realm.RealmSingleton;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AccountsBottomSheetDialog extends BottomSheetDialogFragment {
    /**
     * mAccountsList holds every account. mSelectedAccountsList starts as the stored selection,
     * then mirrors the checkboxes, and is the list passed to the activity on continue.
     */
    private ArrayList<RealmAccount> mAccountsList, mSelectedAccountsList;
    private Drawable logo;

    /**
     * These network values are matched against an account's network in the icon switch and in
     * NetworkComparator; the match is exact and case-sensitive.
     */
    public static final String PINTEREST = "pinterest";
    public static final String FACEBOOK = "facebook";
    public static final String LINKEDIN = "linkedin";
    public static final String GOOGLEPLUS = "googleplus";
    public static final String TWITTER = "twitter";
    public static final String GROUP = "group";


    /**
     * Both queries sort by name, and their element references are copied into ArrayLists, so the
     * later sort and the adds and removes work on plain lists and not on Realm results.
     * setupDialog reads these lists, so they must be filled here first.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Realm realm = RealmSingleton.getInstance().getRealm();
        RealmResults<RealmAccount> accounts = realm.where(RealmAccount.class).findAllSorted("name", Sort.ASCENDING);
        RealmResults<RealmAccount> selectedAccounts = realm.where(RealmAccount.class).equalTo("selected", true).findAllSorted("name", Sort.ASCENDING);
        mAccountsList = new ArrayList<>(accounts);
        mSelectedAccountsList = new ArrayList<>(selectedAccounts);

    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        // With a retained instance, clearing the dismiss message keeps the view teardown on a
        // configuration change from dismissing the sheet.
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        ((ComposeActivity) getActivity()).isBottomSheetDialogOpen = false;
        super.onDestroyView();
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.layout_accounts_selection, null);
        // Retaining the instance keeps both lists, and with them the checked boxes, across a
        // configuration change; onDestroyView tests this flag.
        setRetainInstance(true);
        LinearLayout checkboxContainer = contentView.findViewById(R.id.checkbox_container);
        Button connectAccountButton = contentView.findViewById(R.id.connect_account_button);
        final Button continueButton = contentView.findViewById(R.id.continue_button);
        final NestedScrollView scrollView = contentView.findViewById(R.id.accounts_scroll_view);

        // This sort comes after the query's name sort, and Collections.sort is stable, so accounts
        // on the same network stay in name order. For example, networks "", twitter, group and
        // facebook come out as group, facebook, twitter, then the empty one.
        Collections.sort(mAccountsList, new NetworkComparator());
        for (int i = 0; i < mAccountsList.size(); i++) {
            final RealmAccount currentAccount = mAccountsList.get(i);
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
            checkBox.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
            // The service match ignores case. Accounts on the "EvbeRen" service show only their
            // name; others show "name (service)".
            String checkBoxText = currentAccount.realmGet$service().equalsIgnoreCase("EvbeRen") ? currentAccount.realmGet$name() : currentAccount.realmGet$name() + " (" + currentAccount.realmGet$service() + ")";
            checkBox.setText(checkBoxText);
            checkBox.setCompoundDrawablePadding(5);
            // An account with an empty or unlisted network gets no icon.
            if (!currentAccount.realmGet$network().equals("")){
                // logo is a field shared by every pass of the loop. Resetting it here keeps an
                // account with an unlisted network from showing the previous account's icon.
                logo = null;
                switch (currentAccount.realmGet$network()) {
                    case TWITTER:
                        logo = ContextCompat.getDrawable(getContext(), R.drawable.ac_twitter_logo);
                        break;
                    case FACEBOOK:
                        logo = ContextCompat.getDrawable(getContext(), R.drawable.ac_facebook_logo);
                        break;
                    case PINTEREST:
                        logo = ContextCompat.getDrawable(getContext(), R.drawable.ac_pinterest_logo);
                        break;
                    case LINKEDIN:
                        logo = ContextCompat.getDrawable(getContext(), R.drawable.ac_linkedin_logo);
                        break;
                    case GOOGLEPLUS:
                        logo = ContextCompat.getDrawable(getContext(), R.drawable.ac_googleplus_logo);
                        break;
                    case GROUP:
                        logo = ContextCompat.getDrawable(getContext(), R.drawable.logo_account_group);
                        break;
                }
                // setCompoundDrawables draws with the drawable's own bounds, so the icon needs
                // these 50 by 50 pixel bounds to show. A null logo leaves the box with no left
                // icon.
                if (logo != null) logo.setBounds(0, 0, 50, 50);
                checkBox.setCompoundDrawables(logo, null, null, null);
            }

            // The box is checked before its listener is attached, so restoring the saved selection
            // does not call the listener. The match uses RealmAccount's equals.
            if (mSelectedAccountsList.contains(mAccountsList.get(i)))
                checkBox.setChecked(true);
            // The contains checks keep duplicates out of the selected list and make unchecking an
            // unselected account do nothing.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!mSelectedAccountsList.contains(currentAccount))
                            mSelectedAccountsList.add(currentAccount);
                    } else if (mSelectedAccountsList.contains(currentAccount)) {
                        mSelectedAccountsList.remove(currentAccount);
                    }
                }
            });
            checkboxContainer.addView(checkBox);
        }
        // With fewer than six accounts, the scroll view is shrunk to 34dp per account, rounded to
        // the nearest pixel; from six accounts on, the layout's own height applies. Example: at
        // density 2.0 with 3 accounts, px is 68 and pixels is (int)(204 + 0.5) = 204. With no
        // accounts the height is 0.
        if (mAccountsList.size() < 6) {
            float px = 34 * getActivity().getResources().getDisplayMetrics().density;
            int pixels = (int) (mAccountsList.size() * px + 0.5f);
            scrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, pixels));
        }

        connectAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the accounts page with an ACTION_VIEW intent and leaves the sheet open.
                Uri uri = Uri.parse("https://app.example/accounts/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // Passes the live selected list, not a copy, then closes the sheet. The activity must
        // implement OnAccountsSavedListener, or the cast throws ClassCastException.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OnAccountsSavedListener) getActivity()).onAccountsSaved(mSelectedAccountsList);
                dialog.dismiss();
            }
        });


        dialog.setContentView(contentView);
    }

    /**
     * Implemented by the hosting activity to receive the accounts checked when continue is
     * pressed.
     */
    interface OnAccountsSavedListener {
        void onAccountsSaved(ArrayList<RealmAccount> selectedAccounts);
    }

    // orders accounts: groups first, then by network, accounts without a network last
    private class NetworkComparator implements Comparator<RealmAccount> {
        /**
         * An account with an empty network sorts after all others and ties with other empty ones.
         * This test comes first, so an empty network never reaches the group or name comparisons.
         */
        @Override
        public int compare(RealmAccount o1, RealmAccount o2) {
            if (o1.realmGet$network().equals("")) {
                return o2.realmGet$network().equals("") ? 0 : 1;
            } else if (o2.realmGet$network().equals("")) {
                return -1;
            }
            // group sorts before any other non-empty network. The remaining networks compare with
            // String.compareTo, which is case-sensitive, so facebook comes before linkedin, which
            // comes before twitter.
            if (o1.realmGet$network().equals(GROUP))
                return o2.realmGet$network().equals(GROUP) ? 0 : -1;
            else if (o2.realmGet$network().equals(GROUP))
                return 1;
            else
                return o1.realmGet$network().compareTo(o2.realmGet$network());
        }
    }
}
