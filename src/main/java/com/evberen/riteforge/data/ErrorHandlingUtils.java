/*
 * Turns server messages and failures into feedback for the user, and answers two status checks.
 * showMessage cuts off any markup that starts at the first '<'. If the remaining text mentions
 * something exceeded or required, it opens the upgrade dialog in UiUtils; otherwise it shows a
 * toast. showError shows a toast for a null throwable, a timeout or another I/O failure, and shows
 * nothing for any other error. isNetworkConnected and isPlanExpired are separate checks.
 */
package com.evberen.riteforge.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.evberen.riteforge.R;

import io.fabric.sdk.android.Fabric;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ErrorHandlingUtils {

    public static void showMessage(Context context, String message) {
        if (message == null)
            return;

        // The cut text is used only for the dialog; the toast below still shows the full message.
        // For example, "Limit exceeded<br>" becomes "Limit exceeded".
        String m = message.contains("<") ? message.substring(0, message.indexOf("<")) : message;
        if (m.contains("exceeded") || m.contains("requires"))
            UiUtils.showTwoButtonDialog(context, m, context.getString(R.string.cancel),
                    context.getString(R.string.upgrade));
        else
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, Throwable t) {
        Toast toast;
        // A null throwable is treated as a failed enhance, and a toast is still shown.
        if (t == null) {
            toast = Toast.makeText(context, R.string.enhance_failed, Toast.LENGTH_LONG);
        } else {
            Log.e("ErrorHandlingUtils", String.valueOf(t));
            String errorMessage;
            // SocketTimeoutException is a subclass of IOException, so it has to be tested first;
            // otherwise it would get the general connect message.
            if (t instanceof SocketTimeoutException) {
                errorMessage = "Request timeout, try again later";
            } else if (t instanceof IOException) {
                errorMessage = "Failed to connect to the server";
            } else {
                // Any other throwable is only logged, and no toast is shown.
                return;
            }
            toast = Toast.makeText(context, errorMessage, Toast.LENGTH_LONG);
        }
        toast.show();
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        }
        // Both a missing ConnectivityManager and no active network count as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    @SuppressLint("SimpleDateFormat")
    public static boolean isPlanExpired(String keyExpiry) {
        // The ZZZ pattern expects a numeric zone offset such as +0000 after the seconds.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
        Date date = null;
        try {
            // A null or malformed expiry string throws here, and the plan is then reported as
            // expired.
            date = dateFormat.parse(keyExpiry);
        } catch (Exception e) {
            Log.e("ErrorHandlingUtils", String.valueOf(e));
            // The Crashlytics log is written only when Fabric has started, so this path also runs
            // before crash reporting is set up.
            if (Fabric.isInitialized())
                Crashlytics.log(Log.ERROR, "ErrorHandlingUtils", "Failed to parse plan expiry date: " + keyExpiry);
            return true; // Anyway expired
        }
        // The plan is expired only strictly after the expiry instant; at the same millisecond it
        // still counts as active.
        return System.currentTimeMillis() > date.getTime();
    }

}
