package com.evberen.riteforge.adapter;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evberen.riteforge.MyApplication;
import com.evberen.riteforge.R;
import com.evberen.riteforge.data.AppConstants;
import com.evberen.riteforge.realm.RealmKeyword;

import io.realm.RealmResults;

public class CustomKeywordAdapter extends RecyclerView.Adapter<CustomKeywordAdapter.ViewHolder> {
    /**
     * Held by reference and read directly by getItemCount and onBindViewHolder, so both follow
     * whatever the results contain at the moment they run.
     */
    private RealmResults<RealmKeyword> keywords;

    public CustomKeywordAdapter(RealmResults<RealmKeyword> keywords) {
        this.keywords = keywords;
    }

    @Override
    public CustomKeywordAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_keyword, parent, false);
        return new CustomKeywordAdapter.ViewHolder(v);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(CustomKeywordAdapter.ViewHolder holder, int position) {
        // Uses the holder's current adapter position rather than the position argument. It is
        // RecyclerView.NO_POSITION (-1) when the holder is not tied to an item.
        int adapterPosition = holder.getAdapterPosition();
        RealmKeyword keyword = keywords.get(adapterPosition);
        // Android N added the flags parameter. Legacy mode keeps the older parsing, so both
        // branches render the same text. For a name such as coffee, the result is the string
        // resource, a space, and coffee in bold.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.title.setText(Html.fromHtml(MyApplication.getAppContext().getString(R.string.when_i_type) +  " <b>" + keyword.realmGet$name() + "</b>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.title.setText(Html.fromHtml(MyApplication.getAppContext().getString(R.string.when_i_type) +  " <b>" + keyword.realmGet$name() + "</b>"));
        }
        // Each flag below is an int compared with 1. Any other value, such as 0 or 2, gives the
        // gray filter.
        if (keyword.realmGet$keyType() == AppConstants.KeywordType.ENHANCE.getValue()) {
            holder.undoLayout.setVisibility(View.GONE);
            holder.enhanceLayout.setVisibility(View.VISIBLE);
            // SRC_ATOP recolors only the pixels the drawable already paints, keeping its shape and
            // transparent areas.
            PorterDuffColorFilter grayFilter = new PorterDuffColorFilter(ContextCompat.getColor(MyApplication.getAppContext(), R.color.BackgroundGray), PorterDuff.Mode.SRC_ATOP);
            PorterDuffColorFilter greenFilter = new PorterDuffColorFilter(ContextCompat.getColor(MyApplication.getAppContext(), R.color.BackgroundGreen), PorterDuff.Mode.SRC_ATOP);
            // Every frame is given a filter on every enhance bind because holders are recycled. A
            // filter skipped here would keep the tint from the previous keyword.
            holder.hashtagFrame.setColorFilter((keyword.realmGet$autoHashtag()==1) ? greenFilter : grayFilter);
            holder.imageFrame.setColorFilter((keyword.realmGet$addImages()==1) ? greenFilter : grayFilter);
            holder.quoteFrame.setColorFilter((keyword.realmGet$isQuoteImageEnabled()==1) ? greenFilter : grayFilter);
            holder.ctaFrame.setColorFilter((keyword.realmGet$isCTAEnabled()==1) ? greenFilter : grayFilter);
            holder.twitterHandleFrame.setColorFilter((keyword.realmGet$twitterHandler()==1) ? greenFilter : grayFilter);
            holder.appendTextFrame.setColorFilter((keyword.realmGet$isAppendTextEnabled()==1) ? greenFilter : grayFilter);
            holder.replaceFrame.setColorFilter((keyword.realmGet$isReplaceTextEnabled()==1) ? greenFilter : grayFilter);
            holder.emojifyFrame.setColorFilter((keyword.realmGet$isAutoEmojify()==1) ? greenFilter : grayFilter);
        } else {
            holder.undoLayout.setVisibility(View.VISIBLE);
            holder.enhanceLayout.setVisibility(View.GONE);
        }
        // Visibility is set in both branches so a pin shown for a default keyword does not linger
        // when the holder is reused for a non-default one.
        if (keyword.realmGet$isDefault()) {
            holder.lockImage.setVisibility(View.VISIBLE);
        } else {
            holder.lockImage.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return keywords.size();
    }

    /**
     * The four annotated fields are filled by ButterKnife.bind through the generated binding
     * class. The eight frame drawables are fetched by direct lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.layout_undo)
        LinearLayout undoLayout;

        @BindView(R.id.layout_enhance)
        LinearLayout enhanceLayout;

        @BindView(R.id.title)
        TextView title;

        @BindView(R.id.image_pin)
        ImageView lockImage;

        Drawable hashtagFrame;
        Drawable imageFrame;
        Drawable quoteFrame;
        Drawable ctaFrame;
        Drawable twitterHandleFrame;
        Drawable appendTextFrame;
        Drawable replaceFrame;
        Drawable emojifyFrame;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Stores the background drawable rather than the view, so onBindViewHolder can tint it
            // without another lookup. If a frame id is absent from the inflated row, findViewById
            // returns null and getBackground throws.
            hashtagFrame = itemView.findViewById(R.id.frame_hashtag).getBackground();
            imageFrame = itemView.findViewById(R.id.frame_image).getBackground();
            quoteFrame = itemView.findViewById(R.id.frame_quote).getBackground();
            ctaFrame = itemView.findViewById(R.id.frame_cta).getBackground();
            twitterHandleFrame = itemView.findViewById(R.id.frame_twitter_handle).getBackground();
            appendTextFrame = itemView.findViewById(R.id.frame_append_text).getBackground();
            replaceFrame = itemView.findViewById(R.id.frame_replace).getBackground();
            emojifyFrame = itemView.findViewById(R.id.frame_emojify).getBackground();
        }
    }
}
