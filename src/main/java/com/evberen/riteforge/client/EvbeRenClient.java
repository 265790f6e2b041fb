/*
 * Wraps a Retrofit interface for the composer, enhancement and account endpoints behind static
 * methods, plus plain response classes that Gson fills from JSON. A static block builds the client
 * once, when the class is first used: OkHttp with the error interceptor in front of a logging
 * interceptor, Retrofit with Gson, and then the stored client id. Because of this, the application
 * context must already be available the first time any member here is touched. Each wrapper reads
 * CLIENT_ID at call time and returns an unstarted Call, which the caller must execute or enqueue.
 */
package com.evberen.riteforge.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import retrofit2.converter.gson.GsonConverterFactory;

import com.evberen.riteforge.MyApplication;
import com.evberen.riteforge.realm.RealmReplacement;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Static entry point over the EvbeRen interface. Every call except sign-in and logout attaches the
 * stored CLIENT_ID.
 */
@SuppressWarnings("WeakerAccess")
public class EvbeRenClient {
    /**
     * Read from preferences only once, at class load; a later sign-in reaches these calls only if
     * this static field is assigned, since no wrapper reads the preferences again.
     */
    public static String CLIENT_ID;
    private static EvbeRen evbeRenApi;
    /**
     * A JVM system property can replace the base URL; otherwise the built-in default applies.
     */
    private static final String API_URL = System.getProperty("evberen.api.url", "https://api.composer-service.example");


    static {


        // request and response bodies carry tokens and secrets, so they are not logged
        OkHttpClient okClient = new OkHttpClient.Builder()
                .addInterceptor(new RetrofitErrorInterceptor(MyApplication.getAppContext()))
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE))
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okClient)
                .build();
        // Builds the proxy whose methods the static wrappers below delegate to.
        evbeRenApi = retrofit.create(EvbeRen.class);


        SharedPreferences sharedPreferences = MyApplication.getAppContext().getSharedPreferences("client_ids",
                Context.MODE_PRIVATE);
        // When nothing is stored this is an empty string, so calls then send an empty client_id
        // parameter.
        CLIENT_ID = sharedPreferences.getString("client_id", "");
    }
    public static Call<API_START_TRIAL> startTrial() {
        // The server value is fixed here, so callers pass nothing.
        return evbeRenApi.startTrial("FORGE", CLIENT_ID);
    }
    public static Call<API_USER_INFO> userInfo() {
        return evbeRenApi.userInfo(CLIENT_ID);
    }
    /**
     * The one-argument overload posts a single token to the facebook sign-in path.
     */
    public static Call<API_GET_CLIENT_ID> getClientID(String token) {
        return evbeRenApi.getClientIdFacebook(token);
    }
    /**
     * The two-argument overload posts a token and a secret to the twitter sign-in path; both
     * overloads return the same key response.
     */
    public static Call<API_GET_CLIENT_ID> getClientID(String token, String secret) {
        return evbeRenApi.getClientIdTwitter(token, secret);
    }
    public static Call<API_UPLOAD> uploadImage(MultipartBody.Part file){
        return evbeRenApi.uploadImages(CLIENT_ID,file);
    }

    public static Call<API_SET_ID_LIST> getEnhanceSetList(){
        return evbeRenApi.getEnhanceSetList(CLIENT_ID);
    }


    /**
     * The parameter shadows the static field, so the id sent is whatever the caller passes and not
     * necessarily the current CLIENT_ID.
     */
    public static Call<API_LOGOUT> logout(String CLIENT_ID) {
        return evbeRenApi.logout(CLIENT_ID);
    }

    public static Call<API_USER_ACCOUNTS> getUserAccounts() {
        return evbeRenApi.userAccounts(CLIENT_ID);
    }

    /**
     * Retrofit expands each list into repeated query parameters, so accounts ["a","b"] become
     * accounts[]=a&accounts[]=b; scheduledAt is copied into a new list before it is sent.
     */
    public static Call<API_COMPOSE> compose(String text, List<String> Accounts, ArrayList<String> scheduledAt, ArrayList<String> images) {
        List<String> list = new ArrayList<>();
        list.addAll(scheduledAt);
        return evbeRenApi.compose(CLIENT_ID, Accounts, list, text,images, "");
    }

    public static Call<API_GET_QUEUED_POSTS> getQueuedPosts(String Account) {
        // The account string is placed in the URL path, not in the query.
        return evbeRenApi.getQueuedPosts(Account, CLIENT_ID);
    }

    public static Call<API_DELETE_POST> deletePost(int id) {
        return evbeRenApi.deletePost(id, CLIENT_ID);
    }

    public static Call<API_EDIT_POST> editPost(int id, String Accounts, String scheduledAt, String textmsg, ArrayList<String> images) {
        // Unlike compose, account and time go as single form fields, while the images list becomes
        // repeated images[] fields.
        return evbeRenApi.editPost(id, CLIENT_ID, Accounts, scheduledAt, textmsg,images);

    }



    /**
     * The wrapper takes extractImage before autoHashtag, but the interface takes autoHashtag
     * first; the call below passes them by meaning, so keep the two orders matched when either
     * signature changes.
     */
    public static Call<API_AUTO_ENHANCE> enhance(String postMessage, int extractImage,
                                                int QuoteImage, int autoHashtag, int twitterCreator,
                                                String appendMsg, RealmList<RealmReplacement> replacements, String shortLink,
                                                int autoEmoji, int MaxHashTag, String HashtagPosition) {
        // replacement rules are sent as indexed query parameters
        Map<String,String> replacementMap = new TreeMap<>();
        // Two rules yield four keys, replaceText[0][pattern], replaceText[0][replacement],
        // replaceText[1][pattern] and replaceText[1][replacement]; an empty list adds nothing, and
        // replacements must not be null. The TreeMap orders keys as strings, so index 10 comes
        // before index 2.
        for(int i = 0;i<replacements.size();i++){
            replacementMap.put("replaceText["+i+"][pattern]",replacements.get(i).getPattern());
            replacementMap.put("replaceText["+i+"][replacement]",replacements.get(i).getReplacement());

        }
        return evbeRenApi.enhance(CLIENT_ID,
                postMessage,
                autoHashtag,
                extractImage,
                QuoteImage,
                shortLink,
                twitterCreator,
                appendMsg,
                autoEmoji,
                MaxHashTag,
                HashtagPosition,
                replacementMap
        );
    }

    public static Call<API_USER_SETTINGS> enhanceSettings(int setID) {
        return evbeRenApi.enhanceSettings(setID,CLIENT_ID);

    }

    /**
     * The paths begin with a slash, so Retrofit resolves them against the host root and drops any
     * path given in the base URL.
     */
    public interface EvbeRen {

        @GET("/v1/user/info")
        Call<API_USER_INFO> userInfo(
                @Query("client_id") String clientId
        );

        @GET("/v1/user/start-trial")
        Call<API_START_TRIAL> startTrial(
                @Query("server") String server,
                @Query("client_id") String clientId
        );

        @FormUrlEncoded
        @POST("/v1/sign/twitter")
        Call<API_GET_CLIENT_ID> getClientIdTwitter(
                @Field("token") String token,
                @Field("secret") String secret
        );
        @FormUrlEncoded
        @POST("/v1/sign/facebook")
        Call<API_GET_CLIENT_ID> getClientIdFacebook(
                @Field("token") String token
        );

        @GET("/v1/enhance/sets")
        Call<API_SET_ID_LIST> getEnhanceSetList(@Query("client_id")String client_id);

        // the form field is a placeholder; the data travels as query parameters
        @FormUrlEncoded
        @POST("/v1/composer/post")
        Call<API_COMPOSE> compose(@Query("client_id") String cid,
                                 @Query("accounts[]") List<String> accounts,
                                 @Query("scheduledAt[]") List<String> scheduledAt,
                                 @Query("text") String text,
                                 @Query("images[]") List<String> images,
                                 @Field("dummyfield") String dummyField
        );

        /**
         * The accounts value fills the path segment, so it must be a single path-safe string.
         */
        @GET("/v1/composer/post/{accounts}")
        Call<API_GET_QUEUED_POSTS> getQueuedPosts(@Path("accounts") String accounts,
                                                 @Query("client_id") String clientId);

        @GET("/v1/enhance/sets/{SET_ID}")
        Call<API_USER_SETTINGS> enhanceSettings(@Path("SET_ID")int settid,@Query("client_id") String clientId);

        @DELETE("/v1/composer/post/{id}")
        Call<API_DELETE_POST> deletePost(@Path("id") int id,
                                        @Query("client_id") String clientId);

        /**
         * A form-encoded PUT, so the fields travel in the body while client_id stays in the query
         * string.
         */
        @FormUrlEncoded
        @PUT("/v1/composer/post/{id}")
        Call<API_EDIT_POST> editPost(@Path("id") int id,
                                              @Query("client_id") String cid,
                                              @Field("accounts[]") String Accounts,
                                              @Field("scheduledAt[]") String scheduledAt,
                                              @Field("text") String text,
                                              @Field("images[]") List<String> images
                                              );


        @GET("/v1/user/logout")
        Call<API_LOGOUT> logout(@Query("client_id") String aid);

        @GET("/v1/composer/accounts")
        Call<API_USER_ACCOUNTS> userAccounts(@Query("client_id") String aid);

        /**
         * Named parameters are added first, then each entry of the map as an extra query
         * parameter.
         */
        @GET("/v1/enhance/enhance")
        Call<API_AUTO_ENHANCE> enhance(
                @Query("client_id") String cid,
                @Query("post") String message,
                @Query("autoHashtags") int autoHashtags,
                @Query("extractImage") int extractImage,
                @Query("quoteImage") int quoteImage,
                @Query("shortLink") String shortLink,
                @Query("twitterCreator") int twitterCreator,
                @Query("appendText") String appendText,
                @Query("autoEmoji") int autoEmoji,
                @Query("maxHashtags") int maxHashtags,
                @Query("hashtagPosition") String HashtagPosition,
                @QueryMap Map<String, String> NameValuePairs
                );

        /**
         * The single part carries the file, and the client id still goes in the query string; this
         * path sits under /api/v2, unlike the /v1 paths.
         */
        @Multipart
        @POST("/api/v2/file/image")
        Call<API_UPLOAD> uploadImages(@Query("client_id") String cid,
                @Part MultipartBody.Part file
                );

    }


    /**
     * The response holders below are filled by Gson through their public fields; a field missing
     * from the JSON keeps its default, false for result and null for objects.
     */
    public static class API_START_TRIAL {
        public boolean result;
        public String message;
    }


    public static class API_LOGOUT {
        public boolean result;
    }

    public static class API_COMPOSE {
        public boolean result;
        public String message;
    }

    public static class API_GET_QUEUED_POSTS {
        public boolean result;
        public String account;
        public String message;
        public List<Post> posts;

    }

    public static class API_DELETE_POST {
        public boolean result;
        public String message;
    }

    public static class API_EDIT_POST {
        public boolean result;
        public String message;
    }

    public static class API_UPLOAD {
        public boolean result;
        public UploadedImage file;
    }

    public static class API_USER_ACCOUNTS {
        public boolean result;
        public List<API_ACCOUNT> accounts;
    }

    public static class API_AUTO_ENHANCE {
        public String message;
        public boolean result;
        public String post;
        public List<String> images;
    }

    public static class API_USER_INFO {
        public boolean result;
        public String message;
        public UserInfo user;
        public PLAN_TYPES plans;
    }

    public static class API_USER_SETTINGS {
        public EnhanceSettings settings;
    }

    public static class API_GET_CLIENT_ID {
        public boolean result;
        public Key key;
    }

    public static class API_SET_ID_LIST {
        public List<Sets> sets;
    }

    public static class Sets {
        public int id;
        public String name;

    }

    public static class Key {
        public String name;
        public String type;
        public String client_id;
        public String client_secret;
        public String user_id;
        public String redirect_url;
        public boolean disabled;
        public String description;
    }


    /**
     * A queued post as returned by the server; the constructor sets every field except sloted,
     * which stays false.
     */
    public static class Post {

        public String id;
        public String text;
        public String scheduledAt;
        public String account;
        public String accountName;
        public List<Image> images;
        public String network;
        public boolean sloted;


        public Post(String id, String text, String account, String scheduledAt, List<Image> images,
                    String network, String accountName) {
            this.id = id;
            this.text = text;
            this.account = account;
            this.images = images;
            this.scheduledAt = scheduledAt;
            this.network = network;
            this.accountName = accountName;


        }

    }


    public static class API_ACCOUNT {

        public String id;
        public String name;
        public String icon;
        public String network;
        public String service;
        public String avatar;
        public boolean selected;
        public List<String> accounts;
    }

    public static class UploadedImage
    {
        public String uri;

    }

    public static class UserInfo {
        @Nullable
        public String name;
        public String profileImage;
        public String email;
        public String id;

    }

    /**
     * One field per product plan, each null when the response leaves that plan out.
     */
    public static class PLAN_TYPES {
        public PLAN_DETAILS ritepush;
        public PLAN_DETAILS ritetag;
        public PLAN_DETAILS riteforge;
        public PLAN_DETAILS ritely;
    }

    public static class PLAN_DETAILS {
        public String name;
        public String expiration;
    }

    public static class Image {

        public String url;
        public String quoteDetails;
    }

    /**
     * Enhancement set details; call-to-action ids are strings here while quote image ids are ints.
     */
    public static class EnhanceSettings{
        public List<Cta> ctaList;
        public List<QuoteImage> quoteImageList;
    }

    public static class QuoteImage
    {
        public int id;
        public String name;
    }

    public static class Cta
    {
        public String id;
        public String name;
    }
}
