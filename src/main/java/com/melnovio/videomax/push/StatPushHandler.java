package com.melnovio.videomax.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.melnovio.browser.common.SettingManager;
import com.melnovio.statistics.StatisticsManager;

/**
 * Shows a pushed message as a notification while the notification setting is on. Its click
 * opens the app, whose launcher hands the intent to onNotificationClicked to report it.
 */
public class StatPushHandler {

    public static final String EXTRA_PUSH_DESC = "push_desc";
    private static final int NOTIFICATION_ID = 1;

    private static StatPushHandler INSTANCE;

    private Context mContext;

    public static synchronized StatPushHandler instance() {
        if (INSTANCE == null) {
            INSTANCE = new StatPushHandler();
        }
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void onMessage(String title, String desc) {
        if (!SettingManager.getInstance().getBoolean(SettingManager.SettingKey.NOTIFICATION)) {
            return;
        }
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName())
                .putExtra(EXTRA_PUSH_DESC, desc);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(desc)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        ((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }

    /** Reports the click of a push notification when the intent came from one. */
    public void onNotificationClicked(Intent intent) {
        String desc = intent.getStringExtra(EXTRA_PUSH_DESC);
        if (desc != null) {
            StatisticsManager.getInstance().onNotificationClicked(desc);
        }
    }
}
