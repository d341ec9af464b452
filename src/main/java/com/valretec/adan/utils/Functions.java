package com.valretec.adan.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.valretec.adan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Small helpers shared by the screens and the notifications.
 */
public class Functions {

    private static final String CHANNEL_ID = "adan_channel";
    private static final int LINE_LENGTH = 40;

    /**
     * Returns the name of the Hijri month (1 to 12) from the given list of month names.
     */
    public String getMonthHijri(String[] months, int month) {
        return months[month - 1];
    }

    /**
     * Creates the app's notification channel (once) and returns its id.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static String createNotificationChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);
        return CHANNEL_ID;
    }

    /**
     * Splits a text into lines of about LINE_LENGTH characters, on word boundaries, for the inbox
     * style of a notification.
     */
    public static List<String> splitTextToLine(String text) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            if (line.length() > 0 && line.length() + word.length() >= LINE_LENGTH) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
        }
        if (line.length() > 0) {
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Returns the message to show for a failed request, by kind of failure.
     */
    public String getErrorRequest(VolleyError error, Context context) {
        if (error instanceof NoConnectionError) {
            return context.getString(R.string.message_error_no_connection);
        } else if (error instanceof TimeoutError) {
            return context.getString(R.string.message_error_timeout);
        } else if (error instanceof ServerError) {
            return context.getString(R.string.message_service_not_found);
        }
        return context.getString(R.string.message_error_http);
    }
}
