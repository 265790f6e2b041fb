package com.evberen.riteforge.ui.recyclerviewchoicemode;

import android.content.res.ColorStateList;
import android.support.v7.widget.CardView;
import android.util.TypedValue;
import android.view.View;

import com.bignerdranch.android.multiselector.SwappingHolder;
import com.evberen.riteforge.R;

/**
 * SwappingHolder for rows drawn as a CardView. The card keeps its own background, which draws its
 * rounded shape, in both modes; a selected card is shown in the theme's accent colour instead.
 * Any other item view keeps SwappingHolder's background swap.
 */
public class CardViewSwappingHolder extends SwappingHolder {

    private ColorStateList defaultCardColor;
    private int selectedCardColor;

    public CardViewSwappingHolder(View itemView, MultiSelector multiSelector) {
        super(itemView, multiSelector);
        if (itemView instanceof CardView) {
            CardView cardView = (CardView) itemView;
            setSelectionModeBackgroundDrawable(cardView.getBackground());
            setDefaultModeBackgroundDrawable(cardView.getBackground());
            defaultCardColor = cardView.getCardBackgroundColor();
            TypedValue accent = new TypedValue();
            itemView.getContext().getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
            selectedCardColor = accent.data;
        }
    }

    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        if (itemView instanceof CardView) {
            CardView cardView = (CardView) itemView;
            if (activated) {
                cardView.setCardBackgroundColor(selectedCardColor);
            } else {
                cardView.setCardBackgroundColor(defaultCardColor);
            }
        }
    }
}
