/*
 * Shows the queued posts of every stored account as one list grouped under day headers. onCreate
 * loads accounts through UserDataManager, and its callback starts getQueuedPosts. That method
 * sends one request per account; each callback adds its posts to the shared static queueArrayList
 * and updates the counters. checkQueuedPostResults waits until every request has answered, then
 * passes the list to groupPostsInQueue or shows an error. The isFetchingPosts flag is set before a
 * round starts and cleared when it ends, so swipe-refresh, onResume and the retry tap cannot start
 * a second round while one is running.
 */
package com.evberen.riteforge.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.evberen.riteforge.MyApplication;
import com.evberen.riteforge.R;
import com.evberen.riteforge.adapter.QueuedPostsAdapter;
import com.evberen.riteforge.client.EvbeRenClient;
import com.evberen.riteforge.data.AppConstants;
import com.evberen.riteforge.model.Item;
import com.evberen.riteforge.model.PostItem;
import com.evberen.riteforge.model.TextItem;
import com.evberen.riteforge.realm.InitialRealmTransaction;
import com.evberen.riteforge.realm.RealmAccount;
import com.evberen.riteforge.realm.RealmSingleton;
import com.evberen.riteforge.service.LogoutHelper;
import com.evberen.riteforge.service.SetIdHelper;
import com.evberen.riteforge.service.UserDataManager;
import com.evberen.riteforge.ui.compose.ComposeActivity;
import com.evberen.riteforge.ui.recyclerviewchoicemode.MultiSelector;

import io.intercom.android.sdk.Intercom;
import io.realm.Case;
import io.realm.Realm;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class QueuedPostsActivity extends AppCompatActivity implements UserDataManager.AccountsListener, QueuedPostsAdapter.QueuedPostsRefreshListener, AppConstants {

    public static final String TAG = "QueuedPostsActivity";

    /**
     * Count the answered and the status-200 account requests in the current round. Both are reset
     * at the start of getQueuedPosts and compared with mAccountsList.size() in
     * checkQueuedPostResults.
     */
    private int mTotalCalls = 0;
    private int mSuccessfulCalls = 0;
    /**
     * True from the start of a fetch round until checkQueuedPostResults or
     * onAccountRetrievalFailure ends it. Each entry point checks it and sets it before fetching.
     */
    private boolean isFetchingPosts;

    private MultiSelector mMultiSelector = new MultiSelector();
    /**
     * Static. Holds the accounts queried in the current round; its size is the number of answers
     * checkQueuedPostResults waits for.
     */
    private static ArrayList<RealmAccount> mAccountsList;

    /**
     * Raw posts from all accounts for the current round, filled by the request callbacks. Cleared
     * when each round starts and sorted in place by groupPostsInQueue.
     */
    static ArrayList<EvbeRenClient.Post> queueArrayList = new ArrayList<>();
    /**
     * Rows the adapter shows: one TextItem header per day followed by that day's PostItem rows.
     * The adapter was built with this same list, so it is cleared and refilled but never
     * reassigned.
     */
    private List<Item> queuedPostList;
    private QueuedPostsAdapter queuedPostsAdapter;

    private Context mContext = this;

    @BindView(R.id.queue_toolbar)
    Toolbar mToolbar;

    @BindView(R.id.error_layout)
    LinearLayout mErrorLayout;

    @BindView(R.id.error_text_view)
    TextView mErrorTextView;

    @BindView(R.id.error_image)
    ImageView mErrorImage;

    @BindView(R.id.error_retry)
    TextView mErrorRetry;

    @BindView(R.id.loading_spinner)
    ProgressBar spinner;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @BindView(R.id.rv_queued_posts)
    RecyclerView mQueuedPostsRecyclerView;

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    @BindView(R.id.queued_post_layout)
    CoordinatorLayout mCoordinatorLayout;

    @BindView(R.id.tv_tutorial)
    TextView mTutorialTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queued_posts);

        // Runs before any fetch below reads the accounts from Realm.
        new InitialRealmTransaction().addRealmData();
        new SetIdHelper(this).setDefaultSetId();
        // Must come before any use of the bound fields such as mToolbar and
        // mQueuedPostsRecyclerView.
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);

        mQueuedPostsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        queuedPostList = new ArrayList<>();

        queuedPostsAdapter = new QueuedPostsAdapter(queuedPostList, spinner, this, mMultiSelector);
        mQueuedPostsRecyclerView.setAdapter(queuedPostsAdapter);
        spinner.setVisibility(View.VISIBLE);
        // A pull hides the pull indicator at once and relies on the spinner instead. A pull during
        // a running round starts nothing, but it still ends any multi-selection.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            mSwipeRefreshLayout.setRefreshing(false);
            if (!isFetchingPosts) {
                isFetchingPosts = true;
                getQueuedPosts();
            }
            queuedPostsAdapter.finishSelection();
        });

        // Accounts are loaded first, and onRetrieveAccounts then starts getQueuedPosts with the
        // flag still set. Because of that, onResume, which runs right after onCreate, does not
        // start a second round.
        if (!isFetchingPosts) {
            isFetchingPosts = true;
            new UserDataManager(getApplicationContext()).loadAccounts(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_queue_post, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i;

        switch (item.getItemId()) {
            case R.id.item_subscription:
                i = new Intent(this, SubscriptionActivity.class);
                startActivity(i);
                break;

            case R.id.item_logout:
                mProgressBar.setVisibility(View.VISIBLE);
                new LogoutHelper(this).logout();

                break;

            case R.id.item_tutorial:
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://postplanner.example/tutorial"));
                startActivity(i);
                break;

            case R.id.action_keywords:
                i = new Intent(this, KeywordsActivity.class);
                startActivity(i);
                 break;

            case R.id.item_help:
                Intercom.client().displayMessenger();
                break;

        }

        // Every item, whether handled above or not, is also passed to the superclass, and its
        // result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isPlanActive gives a Boolean that can be null. Null counts as not active, and the null
        // test runs first so the unboxing never meets null.
        if (MyApplication.isPlanActive() == null || !MyApplication.isPlanActive()) {
            checkSubscription();
        }
        if (!isFetchingPosts) {
            isFetchingPosts = true;
            getQueuedPosts();
        }
    }

    /**
     * Fetches user info and trial status. Both callbacks only toggle mProgressBar, and either
     * failure shows an indefinite snackbar whose retry action calls this method again.
     */
    final void checkSubscription() {
        new UserDataManager(mContext).fetchUserInfo(new UserDataManager.UserInfoCallback() {
            @Override
            public void onStartNetworkCall() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void success(EvbeRenClient.API_USER_INFO api_account_info) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void failure(Throwable t) {
                mProgressBar.setVisibility(View.GONE);
                Snackbar.make(mCoordinatorLayout, R.string.check_subscription_failed_message, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.retry, view -> checkSubscription()).show();
            }
        }, new UserDataManager.TrialCallback() {
            @Override
            public void onStartNetworkCall() {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void success(EvbeRenClient.API_START_TRIAL api_start_trial) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void failure(Throwable t) {
                mProgressBar.setVisibility(View.GONE);
                Snackbar.make(mCoordinatorLayout, R.string.check_subscription_failed_message, Snackbar.LENGTH_INDEFINITE)
                        .setAction(R.string.retry, view -> checkSubscription()).show();
            }
        });
    }

    /**
     * Turns a post's scheduledAt into the day header text: read with its offset, written in UTC
     * as weekday, day number, full month name and year. Returns null when parsing fails; the
     * trace is printed and nothing is thrown.
     */
    public String getDateFormat(String dateString) {
        // XXX accepts offsets such as +02:00 or Z. Example: a time of 23:30 at offset -02:00 is
        // 01:30 UTC on the next day, so the header shows that next day.
        SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String convTime = null;

        try {
            Date date = utcFormat.parse(dateString);
            // The same formatter gets a new pattern but keeps its UTC zone, so the header shows
            // the UTC day. Locale.US gives English weekday and month names.
            utcFormat.applyPattern("EEE, d MMMM yyyy");
            convTime = utcFormat.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convTime;
    }


    @OnClick({R.id.error_layout})
    public void onClickRetry() {
        // The spinner and the hidden error layout take effect even if a round is already running;
        // only the fetch is skipped.
        spinner.setVisibility(View.VISIBLE);

        mErrorLayout.setVisibility(View.GONE);
        if (!isFetchingPosts) {
            isFetchingPosts = true;
            getQueuedPosts();
        }
    }

    @OnClick(R.id.tv_tutorial)
    public void openTutorial() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://postplanner.example/tutorial"));
        startActivity(i);
    }

    @OnClick(R.id.compose_fab)
    public void goToComposeScreen() {

        startActivity(new Intent(this, ComposeActivity.class));
    }

    @Override
    public void onRetrieveAccounts() {
        getQueuedPosts();
    }

    @Override
    public void onAccountRetrievalFailure() {
        isFetchingPosts = false;
        spinner.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);

        mErrorLayout.setVisibility(View.VISIBLE);
        mErrorTextView.setText(R.string.could_not_fetch_data);
        mErrorImage.setVisibility(View.VISIBLE);
        mErrorRetry.setVisibility(View.VISIBLE);
    }

    @Override
    public void getQueuedPosts() {
        mTotalCalls = 0;
        mSuccessfulCalls = 0;

        spinner.setVisibility(View.VISIBLE);
        mErrorLayout.setVisibility(View.GONE);
        queueArrayList.clear();
        queuedPostList.clear();
        queuedPostsAdapter.notifyDataSetChanged();
        Realm realm = RealmSingleton.getInstance().getRealm();
        // Only accounts whose service matches evberen, ignoring case, sorted by name. Copying them
        // into an ArrayList keeps this round's count fixed.
        mAccountsList = new ArrayList<>(realm.where(RealmAccount.class).equalTo("service", "evberen", Case.INSENSITIVE).sort("name").findAll());

        // One request per account; results are collected in checkQueuedPostResults()
        for (RealmAccount account: mAccountsList) {
            Call<EvbeRenClient.API_GET_QUEUED_POSTS> getQueuedPostsCall = EvbeRenClient.getQueuedPosts(account.realmGet$id());
            // On Android, Retrofit delivers these callbacks on the main thread, so the counters
            // and lists are changed from one thread.
            getQueuedPostsCall.enqueue(getQueuedPostsCallback(account));
        }
        // With no account no answer comes, so the round ends here.
        if (mAccountsList.isEmpty()) {
            checkQueuedPostResults();
        }
    }

    /**
     * Wraps one account so that each of its posts can be stamped with that account's network and
     * name. Each answer, success or failure, adds one to mTotalCalls.
     */
    public Callback<EvbeRenClient.API_GET_QUEUED_POSTS> getQueuedPostsCallback(final RealmAccount acc) {

        return new Callback<EvbeRenClient.API_GET_QUEUED_POSTS>() {


            @Override
            public void onResponse(Call<EvbeRenClient.API_GET_QUEUED_POSTS> call, Response<EvbeRenClient.API_GET_QUEUED_POSTS> response) {
                mTotalCalls++;
                // Only status 200 counts as a success. Other statuses count as answered but add no
                // posts. A 200 whose body has result false still counts as a success, so an empty
                // list is shown rather than the error.
                if (response.code() == 200) {
                    mSuccessfulCalls++;
                    EvbeRenClient.API_GET_QUEUED_POSTS accountInfo = response.body();
                    // requireNonNull throws if a 200 response has no body.
                    if(Objects.requireNonNull(accountInfo).result) {
                        int postSize = accountInfo.posts.size();
                        mErrorLayout.setVisibility(View.GONE);
                        for(int i = 0; i < postSize; i++) {
                            EvbeRenClient.Post post = accountInfo.posts.get(i);
                            // The rebuilt Post keeps the server's fields and adds the account's
                            // network and name.
                            EvbeRenClient.Post newPost = new EvbeRenClient.Post(post.id, post.text, post.account, post.scheduledAt, post.images, acc.realmGet$network(), acc.realmGet$name());
                            queueArrayList.add(newPost);
                        }
                    }
                }

                checkQueuedPostResults();
            }

            @Override
            public void onFailure(Call<EvbeRenClient.API_GET_QUEUED_POSTS> call, Throwable t) {
                // A network failure still counts as an answer, so the round can finish.
                mTotalCalls++;
                checkQueuedPostResults();
            }
        };
    }

    // Shows the results only once every account request has returned
    private void checkQueuedPostResults() {
        // Example: with 3 accounts, the first two answers log 1/3 and 2/3 and return; the third
        // answer goes on.
        if(mTotalCalls < mAccountsList.size()) {
            Log.d(TAG, "Total account calls: " + mTotalCalls + "/" + mAccountsList.size());
            return;
        }

        // One successful account is enough to show results; posts from failed accounts are simply
        // absent. With no accounts the empty result is shown. When every request failed, a toast is used if the list still has rows. Otherwise
        // the full-screen error with retry is shown.
        if(mSuccessfulCalls > 0 || mAccountsList.isEmpty()) {
            Log.d(TAG, "Total account calls: " + mTotalCalls);
            Log.d(TAG, "Successful account calls: " + mSuccessfulCalls);
            Log.d(TAG, "Queued posts retrieved: " + queueArrayList.size());

            mSwipeRefreshLayout.setRefreshing(false);
            groupPostsInQueue(queueArrayList);
        } else {
            spinner.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            if(queuedPostsAdapter != null && queuedPostsAdapter.getItemCount() > 0) {
                Toast.makeText(this.getApplicationContext(), R.string.could_not_fetch_data, Toast.LENGTH_SHORT).show();
            } else {
                mErrorLayout.setVisibility(View.VISIBLE);
                mErrorTextView.setText(R.string.could_not_fetch_data);
                mErrorImage.setVisibility(View.VISIBLE);
                mErrorRetry.setVisibility(View.VISIBLE);
            }
        }

        // Cleared after every finished round, whether it succeeded or showed an error, so the next
        // refresh, resume or retry can start.
        isFetchingPosts = false;
    }

    public void groupPostsInQueue(List<EvbeRenClient.Post> queueArrayList) {
        // Sorts the caller's list in place by scheduled time. A scheduledAt that fails to parse
        // sorts after every one that parses.
        Collections.sort(queueArrayList, new Comparator<EvbeRenClient.Post>() {
            // Offsets are parsed, so posts compare as instants: 10:00+02:00 sorts before 09:00Z.
            DateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.getDefault());

            @Override
            public int compare(EvbeRenClient.Post o1, EvbeRenClient.Post o2) {
                // parse with a ParsePosition returns null on failure instead of throwing, which
                // compare needs because it cannot throw ParseException.
                Date date1 = f.parse(o1.scheduledAt, new ParsePosition(0));
                Date date2 = f.parse(o2.scheduledAt, new ParsePosition(0));
                if (date1 == null || date2 == null) {
                    // Boolean.compare puts false before true. A null date1 with a parsed date2
                    // gives 1, so the unparsed post goes last; two nulls give 0.
                    return Boolean.compare(date1 == null, date2 == null);
                }
                return date1
                        .compareTo(date2);
            }
        });

        // Posts grouped by day, keeping the sorted order
        Map<String, List<EvbeRenClient.Post>> queuedMap = new LinkedHashMap<>();

        for(EvbeRenClient.Post post: queueArrayList) {

            String date = getDateFormat(post.scheduledAt);

            // Example: sorted posts A and B on one day and C on the next give the entries day1 →
            // A, B and day2 → C.
            if(queuedMap.containsKey(date))
                queuedMap.get(date).add(post);
            else {
                List<EvbeRenClient.Post> list = new ArrayList<>();
                list.add(post);
                queuedMap.put(date, list);
            }
        }

        // Rebuilt in place as header, its posts, next header. The map above gives five rows:
        // header1, A, B, header2, C.
        this.queuedPostList.clear();
        for(String date : queuedMap.keySet()){
            TextItem header = new TextItem();
            header.setText(date);
            this.queuedPostList.add(header);
            for(EvbeRenClient.Post post: queuedMap.get(date)) {
                PostItem item = new PostItem();
                item.setPost(post);
                this.queuedPostList.add(item);
            }
        }
        queuedPostsAdapter.notifyDataSetChanged();
        spinner.setVisibility(View.GONE);

        // An empty round, including one with no accounts, shows the no-posts message and the
        // tutorial link without the image or retry.
        if(mQueuedPostsRecyclerView.getAdapter().getItemCount() <= 0) {
            mErrorLayout.setVisibility(View.VISIBLE);
            mErrorTextView.setVisibility(View.VISIBLE);
            mErrorTextView.setText(R.string.no_posts_in_queue);
            mErrorImage.setVisibility(View.GONE);
            mErrorRetry.setVisibility(View.GONE);
            mTutorialTV.setVisibility(View.VISIBLE);
        } else {
            mTutorialTV.setVisibility(View.GONE);
        }
    }
}
