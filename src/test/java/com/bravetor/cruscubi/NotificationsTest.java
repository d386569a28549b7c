/*
 * Checks the two scheduled notifications through Robolectric's alarm and notification shadows.
 * Each test sends the activity to the background with pause and stop, waits for the alarm, then
 * calls the Notifications receiver directly with an intent carrying only the notification id, as
 * the alarm would. Id 1 concerns restored lives and id 2 a bonus of cubi. Each test ends by
 * resuming the activity and checking that the game clears or pays out the pending state.
 */
package com.bravetor.cruscubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;

import com.bravetor.cruscubi.android.AndroidLauncher;
import com.bravetor.cruscubi.android.platform.notifications.Notifications;
import com.bravetor.cruscubi.files.NotificationsState;
import com.bravetor.cruscubi.files.Storage;
import com.bravetor.cruscubi.files.UserData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Finds the scheduled alarm whose pending intent carries the given NOTIFICATION_ID, or null if
     * none does; an intent without the extra reads as 0.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm(AndroidLauncher launcher, int id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(launcher.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra(Notifications.NOTIFICATION_ID, 0) == id) {
                return alarm;
            }
        }
        return null;
    }

    private static Notification shown(AndroidLauncher launcher, int id) {
        // Null when no notification with that id has been posted.
        return shadowOf(launcher.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private static Intent broadcast(int id) {
        return new Intent().putExtra(Notifications.NOTIFICATION_ID, id);
    }

    @Test
    public void livesAlarmIsScheduledInTheBackgroundAndShowsWhenDueOrReschedules() {
        try (Game game = Game.withState("ALL_OPENED")) {
            AndroidLauncher launcher = game.launcher();
            game.render(() -> {
                Controller.addLives(-5);
                return null;
            });
            // Going to the background is what schedules the alarm, so the wait below uses until on
            // the test thread while nothing renders.
            game.controller.pause().stop();
            game.until(() -> NotificationsState.healthShouldBeShowed() && alarm(launcher, 1) != null);
            long delay = alarm(launcher, 1).getTriggerAtMs() - SystemClock.elapsedRealtime();
            assertEquals(AlarmManager.ELAPSED_REALTIME, alarm(launcher, 1).getType());
            // With all five lives gone, the alarm is expected after five life periods, within 5
            // seconds.
            assertEquals(5 * Q.TIME_FOR_LIVE, delay, 5000);

            // Received before the lives are back: no notification is posted and an alarm stays
            // scheduled.
            new Notifications().onReceive(launcher, broadcast(1));
            assertEquals(null, shown(launcher, 1));
            assertNotNull(alarm(launcher, 1));

            // Moving the stored DATE back six life periods makes every life due, so the next
            // receive posts the notification.
            Storage.STORAGE.putLong("DATE", System.currentTimeMillis() - 6 * Q.TIME_FOR_LIVE);
            new Notifications().onReceive(launcher, broadcast(1));
            Notification notification = shown(launcher, 1);
            assertEquals(Notifications.CHANNEL, notification.getChannelId());
            assertTrue(shadowOf(notification).getContentTitle().toString().contains("fully restored"));
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(AndroidLauncher.class.getName(), tap.getComponent().getClassName());
            // Tapping the notification opens AndroidLauncher with FLAG_ACTIVITY_SINGLE_TOP set.
            assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

            game.controller.restart().resume();
            // Returning to the game clears the pending lives notification.
            game.until(() -> !NotificationsState.healthShouldBeShowed());
        }
    }

    @Test
    public void bonusCubiAlarmShowsItsNotificationAndThreeCubiAreGivenOnReturn() {
        try (Game game = Game.withState("ALL_OPENED")) {
            AndroidLauncher launcher = game.launcher();
            int cubies = UserData.getAvailableCubies();
            game.controller.pause().stop();
            // Stopping the activity makes the bonus cubi offer REQUIRED, and the next line expects
            // alarm 2 after Q.INVOLVE_CUBI_DURATION.
            game.until(() -> NotificationsState.involveCubiState().status == NotificationsState.InvolveCubiStatus.REQUIRED);
            assertEquals(Q.INVOLVE_CUBI_DURATION, alarm(launcher, 2).getTriggerAtMs() - SystemClock.elapsedRealtime(), 5000);

            // A deadline 1 ms in the past makes the offer due when the receiver runs.
            NotificationsState.involveCubiStatus(NotificationsState.InvolveCubiStatus.REQUIRED, System.currentTimeMillis() - 1);
            new Notifications().onReceive(launcher, broadcast(2));
            assertTrue(shadowOf(shown(launcher, 2)).getContentTitle().toString().contains("bonus cubi"));
            // Posting the notification moves the offer on to SHOULD_BE_GIVEN.
            assertEquals(NotificationsState.InvolveCubiStatus.SHOULD_BE_GIVEN, NotificationsState.involveCubiState().status);

            game.controller.restart().resume();
            game.tap(() -> Game.field(Controller.menu, "play"));
            // Three cubi are added once the player taps play after returning, after which the
            // offer no longer asks to be shown.
            game.waitFor(() -> UserData.getAvailableCubies() == cubies + 3);
            assertFalse(NotificationsState.involveCubiState().status.shouldBeShowed);
        }
    }
}
