/*
 * Inspects every response of the shared HTTP client after the request completes. A 401 clears the
 * local session through LogoutHelper, and a 402 has its body written to the debug log. In every
 * case the response is passed back unchanged, so callers still see the status code and handle it
 * themselves.
 */
package com.evberen.riteforge.client;

import android.content.Context;
import android.util.Log;

import com.evberen.riteforge.service.LogoutHelper;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class RetrofitErrorInterceptor implements Interceptor {
    private static final String TAG = "RetrofitErrorIntercept";
    private Context context;

    RetrofitErrorInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The status is checked only after proceed, so the request always reaches the server
        // first.
        Response response = chain.proceed(request);

        if (response.code() == 401) {
            LogoutHelper logoutHelper = new LogoutHelper(context);
            logoutHelper.clearSession(false);
        } else if (response.code() == 402) {
            // requireNonNull throws if the response carries no body.
            Log.d(TAG, Objects.requireNonNull(response.body()).string());
        }
        return response;
    }
}
