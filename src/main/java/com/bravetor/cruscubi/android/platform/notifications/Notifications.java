/*
 * Reminds the player through local notifications when lives are restored and when bonus cubi are
 * ready. schedule sets an alarm that later broadcasts back to this receiver with the notification
 * id. onReceive checks the game state for that id and either reschedules for the remaining time or
 * builds and shows the notification, updating the saved state so it is not shown again. Exceptions
 * in these paths go to logException, which reports them to analytics only when the context is an
 * AndroidLauncher.
 */
package com.bravetor.cruscubi.android.platform.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.bravetor.cruscubi.android.AndroidLauncher;
import com.bravetor.cruscubi.android.R;
import com.bravetor.cruscubi.files.NotificationsState;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.files.teacher.Progress;
import com.badlogic.gdx.Gdx;

public class Notifications extends BroadcastReceiver {

    public static final String CHANNEL = "CRUS_CUBI_DEFAULT";
    /**
     * Intent extra key that carries which notification an alarm is for.
     */
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    /**
     * Each id is also the NotificationManager id and the alarm request code, so each kind has at
     * most one pending alarm and one visible notification.
     */
    public static final int HEALTH_ID = 1;
    public static final int CUBI_ID = 2;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        try {

            // A missing extra yields 0, which matches neither id, so the broadcast does nothing.
            final int id = intent.getIntExtra(NOTIFICATION_ID, 0);

            Gdx.app.log("NOTIFICATION", "Received: " + id);

            if (id == HEALTH_ID && Progress.progress().heartsEnabled()) {

                // healthShouldBeShowed works as a one-shot flag, cleared below once the
                // notification is shown.
                if (!UserData.isInfiniteLives() && NotificationsState.healthShouldBeShowed()) {

                    Gdx.app.log("NOTIFICATION", "Health passed");

                    long timeToAllLives = UserData.timeBeforeAllLives();

                    // Within one second of full lives the notification shows now; otherwise the
                    // alarm is set again for the remainder, e.g. 90000 ms left schedules another
                    // check 90 s later.
                    if (timeToAllLives > 1000L) {

                        Gdx.app.log("NOTIFICATION", "Health rescheduled");
                        schedule(context, id, timeToAllLives);
                    } else {

                        Gdx.app.log("NOTIFICATION", "Health showing");
                        NotificationsState.healthShouldBeShowed(false);
                        show(context, id, createHealth(context));
                    }
                }
            }

            if (id == CUBI_ID && Progress.progress().cubiEnabled()) {

                if (!UserData.isInfiniteCubies()) {

                    Gdx.app.log("NOTIFICATION", "Cubi prepassed");

                    NotificationsState.InvolveCubiState cubi = NotificationsState.involveCubiState();

                    if (cubi.status.shouldBeShowed) {

                        Gdx.app.log("NOTIFICATION", "Cubi passed");

                        long now = System.currentTimeMillis();

                        // The timestamp is compared with wall-clock time; a timestamp 60000 ms
                        // after now reschedules the check for 60000 ms.
                        if (now < cubi.timestamp) {

                            Gdx.app.log("NOTIFICATION", "Cubi rescheduled");
                            schedule(context, id, cubi.timestamp - now);
                        } else {
                            Gdx.app.log("NOTIFICATION", "Cubi showing");
                            // Setting the status to SHOULD_BE_GIVEN with the current time marks
                            // the cubi notification as sent, so later alarms do not show it again.
                            NotificationsState.involveCubiStatus(
                                    NotificationsState.InvolveCubiStatus.SHOULD_BE_GIVEN,
                                    System.currentTimeMillis()
                            );

                            show(context, id, createCubi(context));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are caught here so a failing check does not crash the receiver.
            logException(context, e);
        }
    }

    public static void show(
            final Context context,
            final int id,
            final Notification notification
    ) {

        try {

            // If the service is null, nothing is shown and nothing is reported.
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                Gdx.app.log("NOTIFICATION", id + " is sent to show");
                notificationManager.notify(id, notification);
            }
        } catch (Exception e) {
            logException(context, e);
        }
    }

    public static void cancel(final Context context, final int id) {

        try {

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                Gdx.app.log("NOTIFICATION", id + " is canceled");
                // This removes a shown notification with this id; it does not cancel alarms set by
                // schedule.
                notificationManager.cancel(id);
            }
        } catch (Exception e) {
            logException(context, e);
        }
    }

    public static Notification createHealth(final Context context) {

        // Auto-cancel removes the notification once it is tapped.
        return new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Lives 💝 are fully restored!")
                .setContentText("Time to play Crus Cubi!")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(openOnTap(context))
                .setAutoCancel(true)
                .build();
    }

    public static Notification createCubi(final Context context) {

        return new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("You have bonus cubi 🎁!")
                .setContentText("Tap to receive and play!")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(openOnTap(context))
                .setAutoCancel(true)
                .build();
    }

    private static PendingIntent openOnTap(final Context context) {

        // Both notifications use request code 0 here, so they share one PendingIntent that is
        // updated in place; SINGLE_TOP reuses the activity if it is already on top instead of
        // starting another copy.
        final Intent intent = new Intent(context, AndroidLauncher.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return PendingIntent
                .getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void schedule(
            final Context context,
            final int id,
            final long milliseconds
    ) {

        // The intent targets this receiver, so the alarm is delivered to onReceive.
        Intent intent = new Intent(context, Notifications.class);
        intent.putExtra(NOTIFICATION_ID, id);

        final PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                id,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        // Elapsed realtime counts from boot and ignores wall-clock changes; ELAPSED_REALTIME
        // alarms do not wake the device, so a reminder that falls due during sleep fires at the
        // next wake.
        long futureInMillis = SystemClock.elapsedRealtime() + milliseconds;

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {

            Gdx.app.log("NOTIFICATION", "Schedule in " + milliseconds);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME, futureInMillis, pendingIntent);
        }
    }

    public static void logException(final Context context, final Exception e) {

        // Only an AndroidLauncher context has analytics; with any other context the exception is
        // dropped.
        if (context instanceof AndroidLauncher) {

            AndroidLauncher launcher = (AndroidLauncher) context;

            if (launcher.analytics != null) {
                launcher.analytics.exception(e);
            }
        }
    }

    public static void logInvolve(final Context context) {

        // Records the INVOLVE_CUBI_NOTIFICATION event under the same AndroidLauncher condition as
        // logException.
        if (context instanceof AndroidLauncher) {

            AndroidLauncher launcher = (AndroidLauncher) context;

            if (launcher.analytics != null) {
                launcher.analytics.event("INVOLVE_CUBI_NOTIFICATION");
            }
        }
    }
}
