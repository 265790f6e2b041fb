/*
 * Shows the queue of scheduled posts as one list mixing date header rows (type 0) and post rows
 * (type 1), with each entry reporting its own type. Tapping a post opens the compose screen with
 * the post's data, unless the selector claims the tap, in which case the selection count updates
 * the action mode. A long press starts a contextual action mode offering delete. Deleting asks for
 * confirmation, shows a blocking progress dialog and sends one request per selected post. When all
 * succeed, the activity reloads the queue and the mode ends. Post rows fetch their images
 * asynchronously as thumbnails.
 */
package com.evberen.riteforge.adapter;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evberen.riteforge.MyApplication;
import com.evberen.riteforge.R;
import com.evberen.riteforge.client.EvbeRenClient;
import com.evberen.riteforge.data.UiUtils;
import com.evberen.riteforge.model.Item;
import com.evberen.riteforge.model.PostItem;
import com.evberen.riteforge.model.TextItem;
import com.evberen.riteforge.ui.QueuedPostsActivity;
import com.evberen.riteforge.ui.compose.ComposeActivity;
import com.evberen.riteforge.ui.recyclerviewchoicemode.CardViewSwappingHolder;
import com.evberen.riteforge.ui.recyclerviewchoicemode.ModalMultiSelectorCallback;
import com.evberen.riteforge.ui.recyclerviewchoicemode.MultiSelector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("SimplifiableIfStatement")
public class QueuedPostsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header entries are TextItem and post entries are PostItem. getPost and getDateHeader cast by
     * position, so each entry's reported type must match its class.
     */
    private List<Item> posts;
    private ProgressBar progressBar;
    private QueuedPostsActivity activity;
    private MultiSelector multiSelector;
    /**
     * Assigned only in onCreateActionMode, so it stays null until the first long press starts a
     * mode. finishSelection checks for that null.
     */
    private ActionMode actionMode;
    private QueuedPostsRefreshListener refreshListener;
    /**
     * Replaced on every post-row bind. The confirm dialog enqueues whichever instance the latest
     * bind assigned, and all instances share deletedCount and progressDialog through the adapter.
     */
    private Callback<EvbeRenClient.API_DELETE_POST> deleteCallback;
    private Drawable networkLogo;
    /**
     * Replaced on every bind. A long press starts the action mode with the instance current at
     * that moment.
     */
    private ActionMode.Callback multiSelectorCallback;
    /**
     * Successful delete responses in the current batch. It is reset to 0 when the user confirms
     * and compared with the selection size after each success.
     */
    private int deletedCount;
    /**
     * A new dialog is made for each delete batch. The callback dismisses it after the whole batch
     * succeeds or on any failure.
     */
    private ProgressDialog progressDialog;

    public QueuedPostsAdapter(List<Item> posts, ProgressBar progressBar, QueuedPostsActivity activity, MultiSelector multiSelector) {
        this.posts = posts;
        this.progressBar = progressBar;
        this.multiSelector = multiSelector;
        // The activity acts as both the dialog and action-mode host and the refresh listener, so
        // its type must implement QueuedPostsRefreshListener.
        this.refreshListener = activity;
        this.activity = activity;
    }

    private PostItem getPost(int position) {
        return (PostItem) posts.get(position);
    }

    /**
     * Parses a timestamp whose offset is written like +02:00 or Z, then formats only the time of
     * day using the device's 12/24-hour setting and default time zone. On a parse failure it
     * returns null, which leaves the time label blank.
     */
    private String formatTime(String time) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date;
        String formattedTime;
        try {
            date = formatter.parse(time);
            formattedTime = DateFormat.getTimeFormat(MyApplication.getAppContext()).format(date);

        } catch (ParseException e) {
            e.printStackTrace();
            formattedTime = null;
        }
        return formattedTime;
    }

    /**
     * The thumbnail height is a tenth of the second screen-size entry, and the width keeps the
     * bitmap's aspect ratio. For example, a 1920 value gives thumbHeight 192, and a 300x200 bitmap
     * then gets width 192/200*300 = 288.
     */
    private void addImageThumbnail(Bitmap bitmap, LinearLayout container) {
        progressBar.setVisibility(View.VISIBLE);
        LinearLayout imageLayout = (LinearLayout) View.inflate(MyApplication.getAppContext(), R.layout.item_uploaded_image, null);
        int height = UiUtils.getScreenSize(MyApplication.getAppContext())[1];
        int thumbHeight = (int) (height * 0.1);
        int thumbWidth = (int) (((double) thumbHeight / bitmap.getHeight()) * bitmap.getWidth());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbWidth, thumbHeight);
        // Margins are raw pixels, not density-independent units.
        params.setMargins(10, 10, 10, 10);
        imageLayout.setLayoutParams(params);
        ImageView uploadedImageView = imageLayout.findViewById(R.id.uploaded_imageview);
        ImageButton removeButton = imageLayout.findViewById(R.id.image_remove_button);
        // Queued images are shown read-only, so the remove button from the shared layout is
        // hidden.
        removeButton.setVisibility(View.GONE);
        uploadedImageView.setImageBitmap(bitmap);
        container.addView(imageLayout);
        progressBar.setVisibility(View.GONE);
    }

    private void onPostClicked(PostDetailViewHolder postDetailViewHolder, PostItem item) {
        // When tapSelection returns false, the tap opens the post for editing. When it returns
        // true, the count of selected positions retitles the action mode, and an empty selection
        // clears and ends it.
        boolean wasSelected = multiSelector.tapSelection(postDetailViewHolder);
        if (!wasSelected) {
            Intent intent = new Intent(MyApplication.getAppContext(), ComposeActivity.class);
            // The extras are positional: id, text, scheduled time, account, then one entry per
            // image URL, so the reader must take them in this order. A post with two images sends
            // six entries.
            ArrayList<String> dataToSend = new ArrayList<>();
            dataToSend.add(String.valueOf(item.getPost().id));
            dataToSend.add(item.getPost().text);
            dataToSend.add(item.getPost().scheduledAt);
            dataToSend.add(item.getPost().account);
            for (EvbeRenClient.Image image : item.getPost().images) {
                dataToSend.add(image.url);
            }
            intent.putStringArrayListExtra(Intent.EXTRA_STREAM, dataToSend).setAction(Intent.ACTION_SEND_MULTIPLE).setType("edit");
            activity.startActivity(intent);
        } else {
            int itemCount = multiSelector.getSelectedPositions().size();
            if (itemCount <= 0) {
                multiSelector.clearSelections();
                // Relies on actionMode having been stored when the mode started from a long press.
                actionMode.finish();
            } else {
                actionMode.setTitle(activity.getResources().getString(R.string.selected, itemCount));
            }

        }
    }

    private boolean onPostLongClicked(PostDetailViewHolder postDetailViewHolder) {
        // Only a long press made while the selector is not selectable starts a mode. Later long
        // presses return false, so the view treats them as not consumed.
        if (!multiSelector.isSelectable()) {
            // startSupportActionMode calls onCreateActionMode before returning, which stores the
            // mode in actionMode. The setTitle call below depends on that order.
            activity.startSupportActionMode(multiSelectorCallback);
            multiSelector.setSelectable(true);
            multiSelector.setSelected(postDetailViewHolder, true);
            int itemCount = multiSelector.getSelectedPositions().size();

            actionMode.setTitle(activity.getResources().getString(R.string.selected, itemCount));

            return true;
        } else {
            return false;
        }
    }

    private TextItem getDateHeader(int position) {
        return (TextItem) posts.get(position);
    }

    private void showDeleteProgress() {
        progressDialog = new ProgressDialog(activity);

        // The selection size picks the singular or plural wording. The dialog is not cancelable,
        // so it stays up until a delete callback dismisses it.
        if (multiSelector.getSelectedPositions().size() > 1) {

            progressDialog.setMessage(activity.getResources().getString(R.string.deleting_posts));
        } else {
            progressDialog.setMessage(activity.getResources().getString(R.string.deleting_post));
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void confirmDelete(int deleteMessageID) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.delete_post_title)
                .setMessage(deleteMessageID)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // showDeleteProgress runs first, while the selection it measures is still
                        // intact.
                        showDeleteProgress();
                        deletedCount = 0;
                        if (!multiSelector.getSelectedPositions().isEmpty()) {

                            List<Integer> deletePostList = multiSelector.getSelectedPositions();
                            // Requests go out from the highest selected position down. Each post
                            // id is read by position now, before any response can change the list.
                            Collections.sort(deletePostList, Collections.reverseOrder());
                            for (int position : deletePostList) {
                                // Integer.parseInt throws NumberFormatException if the id is not a
                                // decimal int. Every request reports to the same deleteCallback,
                                // which counts the successes.
                                EvbeRenClient.deletePost(Integer.parseInt(getPost(position).getPost().id)).enqueue(deleteCallback);
                            }

                        }
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Ends selection mode if a mode was ever created. Finishing runs onDestroyActionMode, which
     * clears the selections and rebinds every row.
     */
    public void finishSelection() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Returns the entry's own type. onCreateViewHolder builds holders only for 0 and 1, and
        // any other value leaves its holder null.
        return posts.get(position).getItemType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // A fresh callback is built on every bind and reads the adapter's fields when it runs, so
        // each instance acts on the same shared selection state.
        multiSelectorCallback = new ModalMultiSelectorCallback(multiSelector) {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                activity.getMenuInflater().inflate(R.menu.menu_queue_post_context, menu);
                // Stored so taps, the delete callback and finishSelection can retitle or end this
                // mode.
                actionMode = mode;
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was left unchanged.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                if (item.getItemId() == R.id.action_delete_post) {
                    int deleteMessageID = multiSelector.getSelectedPositions().size() > 1
                            ? R.string.delete_multiple_post_text : R.string.delete_post_text;
                    confirmDelete(deleteMessageID);
                }
                // Returns true for any item, so every click counts as handled, including items
                // other than delete.
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                super.onDestroyActionMode(mode);
                multiSelector.clearSelections();
                // Rebinding all rows resets their selected look and rebuilds both callbacks.
                notifyDataSetChanged();
            }
        };
        // The cases must match the types from getItemViewType and the holders created in
        // onCreateViewHolder.
        switch (holder.getItemViewType()) {
            // date header
            case 0:

                final DateHeaderViewHolder dateHeaderViewHolder = (DateHeaderViewHolder) holder;
                TextItem textItem = getDateHeader(position);
                dateHeaderViewHolder.dateText.setText(textItem.getText());

                break;


            // queued post
            case 1:
                final PostDetailViewHolder postDetailViewHolder = (PostDetailViewHolder) holder;
                final PostItem item = getPost(position);
                final String postText = item.getPost().text;
                final List<EvbeRenClient.Image> imageUrls = item.getPost().images;
                // deletedCount counts successful responses. When it reaches the selection size,
                // the dialog closes, the queue reloads and the action mode ends. msgId is read
                // before actionMode.finish() because onDestroyActionMode clears the selection,
                // after which the size would be 0.
                deleteCallback = new Callback<EvbeRenClient.API_DELETE_POST>() {
                    @Override
                    public void onFailure(Call<EvbeRenClient.API_DELETE_POST> call, Throwable t) {
                        // Any single failure dismisses the dialog and shows a toast. The action
                        // mode and selection are left as they are.
                        progressDialog.dismiss();
                        Toast.makeText(MyApplication.getAppContext(), R.string.delete_fail_message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Call<EvbeRenClient.API_DELETE_POST> call, Response<EvbeRenClient.API_DELETE_POST> response) {
                        // onResponse runs for any HTTP status; an error status is a failed delete.
                        // Each other reply adds one.
                        if (!response.isSuccessful()) {
                            onFailure(call, null);
                            return;
                        }
                        deletedCount = deletedCount + 1;
                        // For example, with three selected posts, the first two successes only
                        // count and the third runs this block. If one of the three fails, the
                        // count stops at 2 and the block does not run.
                        if (deletedCount == multiSelector.getSelectedPositions().size()) {
                            progressDialog.dismiss();
                            // Asks the activity, through the listener interface, to reload the
                            // queue.
                            refreshListener.getQueuedPosts();
                            int msgId = multiSelector.getSelectedPositions().size() > 1 ? R.string.posts_delete_message : R.string.post_delete_message;
                            actionMode.finish();
                            Toast.makeText(MyApplication.getAppContext(), msgId, Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                // The listeners are set again on every bind, so a recycled holder acts on the post
                // it now shows rather than on an earlier one.
                postDetailViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return onPostLongClicked(postDetailViewHolder);
                    }
                });
                postDetailViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPostClicked(postDetailViewHolder, item);
                    }
                });
                // The image container gets the same handlers as the card, so a press on the images
                // behaves like a press on the rest of the card.
                postDetailViewHolder.queuedImagesContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return onPostLongClicked(postDetailViewHolder);
                    }
                });
                postDetailViewHolder.queuedImagesContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPostClicked(postDetailViewHolder, item);
                    }
                });

                // Each image loads as a 300x300 bitmap and is appended when ready. Loads are
                // asynchronous, so thumbnails can arrive in a different order than the URLs. A
                // load that arrives after the row was bound again is dropped.
                final Object binding = new Object();
                postDetailViewHolder.queuedImagesContainer.setTag(binding);
                // Old thumbnails are removed before new loads start, so a recycled row does not
                // show the previous post's images.
                postDetailViewHolder.queuedImagesContainer.removeAllViews();
                if (imageUrls.size() > 0) {
                    for (EvbeRenClient.Image image : imageUrls) {
                        Uri uri = Uri.parse(image.url);
                        Glide.with(MyApplication.getAppContext())
                                .load(uri)
                                .asBitmap()
                                .placeholder(R.drawable.placeholder)
                                .into(new SimpleTarget<Bitmap>(300, 300) {

                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                        // This is an identity comparison. A rebind sets a new
                                        // token object, so only loads started by the current bind
                                        // match.
                                        if (postDetailViewHolder.queuedImagesContainer.getTag() == binding) {
                                            addImageThumbnail(resource, postDetailViewHolder.queuedImagesContainer);
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                        super.onLoadFailed(e, errorDrawable);
                                        // Each failing image shows its own toast, so three failed
                                        // images give three toasts.
                                        Toast.makeText(MyApplication.getAppContext(), R.string.failed_to_download_images, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }

                }
                postDetailViewHolder.accountName.setText(item.getPost().accountName);
                // A null from formatTime shows as empty text.
                String time = formatTime(item.getPost().scheduledAt);
                postDetailViewHolder.postTime.setText(time);
                // An empty or unlisted network shows no icon.
                networkLogo = null;
                if (!item.getPost().network.equals("")) {
                    // Matching is exact and case-sensitive, so a value like "Twitter" finds no
                    // case and leaves no icon.
                    switch (item.getPost().network) {
                        case "twitter":
                            networkLogo = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.ac_twitter_logo);
                            break;
                        case "googleplus":
                            networkLogo = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.ac_googleplus_logo);
                            break;
                        case "pinterest":
                            networkLogo = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.ac_pinterest_logo);
                            break;
                        case "linkedin":
                            networkLogo = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.ac_linkedin_logo);
                            break;
                        case "facebook":
                            networkLogo = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.ac_facebook_logo);
                            break;
                        case "group":
                            networkLogo = ContextCompat.getDrawable(MyApplication.getAppContext(), R.drawable.logo_account_group);
                            break;
                    }
                }
                // Setting null when no case matched clears any icon left by the post previously
                // bound to this holder.
                postDetailViewHolder.accountIcon.setImageDrawable(networkLogo);
                postDetailViewHolder.postText.setText(postText);
                UiUtils.ellipsizeToLines(postDetailViewHolder.postText,
                        3,
                        MyApplication.getAppContext().getString(R.string.post_ellipsis));

                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any view type other than 0 or 1.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            // date header
            case 0:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_queued_post_date, parent, false);
                viewHolder = new DateHeaderViewHolder(headerView);
                break;

            // queued post
            case 1:
                View postView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_queued_post, parent, false);
                viewHolder = new PostDetailViewHolder(postView);
                break;
        }
        return viewHolder;
    }

    /**
     * Passes the adapter's multiSelector to CardViewSwappingHolder, so holders can only be built
     * once the constructor has set it. Only the images container is bound by ButterKnife; the
     * other four views are found by direct lookups.
     */
    class PostDetailViewHolder extends CardViewSwappingHolder {

        /**
         * Holds the same view as the inherited itemView field, which this declaration hides.
         */
        View itemView;

        @BindView(R.id.queued_images_container)
        LinearLayout queuedImagesContainer;

        TextView accountName;
        ImageView accountIcon;
        TextView postText;
        TextView postTime;

        PostDetailViewHolder(View itemView) {
            super(itemView, multiSelector);
            this.itemView = itemView;

            ButterKnife.bind(this, itemView);

            accountName = itemView.findViewById(R.id.account_name);
            accountIcon = itemView.findViewById(R.id.account_icon);
            postText = itemView.findViewById(R.id.post);
            postTime = itemView.findViewById(R.id.post_time);
        }
    }

    /**
     * Header row holding only the date label, which is filled from the TextItem's text.
     */
    class DateHeaderViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView dateText;

        DateHeaderViewHolder(View v) {
            super(v);
            rootView = v;
            dateText = v.findViewById(R.id.tv_queue_post_date);
        }
    }

    /**
     * Implemented by the activity given to the constructor. getQueuedPosts is called once a whole
     * delete batch has succeeded.
     */
    public interface QueuedPostsRefreshListener {
        void getQueuedPosts();
    }
}
