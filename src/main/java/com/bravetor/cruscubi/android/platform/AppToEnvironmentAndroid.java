/*
 * Android side of the game's environment bridge: it exposes billing and analytics to Root, loads
 * stored data on a background task, checks store reachability, opens the store listing and
 * schedules or cancels health and Cubi notifications. initStorage must run first, since it stores
 * the Root that the store check pushes its result to. Notification methods record the intended
 * state in NotificationsState before scheduling or cancelling through Notifications.
 */
package com.bravetor.cruscubi.android.platform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.bravetor.cruscubi.Root;
import com.bravetor.cruscubi.analytics.Analytics;
import com.bravetor.cruscubi.android.AndroidLauncher;
import com.bravetor.cruscubi.android.platform.notifications.Notifications;
import com.bravetor.cruscubi.events.AppToEnvironment;
import com.bravetor.cruscubi.files.Jsons;
import com.bravetor.cruscubi.files.NotificationsState;
import com.bravetor.cruscubi.files.UserData;
import com.bravetor.cruscubi.inapp.BillingProvider;
import com.bravetor.cruscubi.inapp.messages.StoreSiteAvailable;
import com.badlogic.gdx.Gdx;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicLong;

public class AppToEnvironmentAndroid implements AppToEnvironment {
    /**
     * Stays null until initStorage assigns it; checkStoreSiteAvailable passes it to a task that
     * pushes to it.
     */
    private Root root;

    public AppToEnvironmentAndroid(BillingProvider billingProvider, AndroidAnalytics androidAnalytics, Activity activity) {
        this.billingProvider = billingProvider;
        this.androidAnalytics = androidAnalytics;
        this.activity = activity;
    }

    private final BillingProvider billingProvider;
    private final AndroidAnalytics androidAnalytics;
    private final Activity activity;

    @Override
    public void initStorage(final Root root) {
        this.root = root;
        // Storage loads off the UI thread; Root is told only when the task's onPostExecute runs
        // back on the main thread.
        new SetUpUserDataTask(root).execute();
    }

    @Override
    public BillingProvider billingProvider() {
        return billingProvider;
    }

    @Override
    public Analytics analytics() {
        return androidAnalytics;
    }

    @Override
    public void checkStoreSiteAvailable() {
        new CheckGooglePlayAvailableTask(root).execute();
    }

    @Override
    public void redirectToStoreSite() {
        try {
            Uri uri = Uri.parse(AndroidLauncher.PLAY_APP_ADDRESS);
            Intent playMarketIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store out of the back stack, and NEW_DOCUMENT with
            // MULTIPLE_TASK opens it as a separate task.
            playMarketIntent.addFlags(
                    Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            activity.startActivity(playMarketIntent);
        } catch (Exception e) {
            // Reports the failure, such as no app handling the market scheme, then tries the web
            // page.
            androidAnalytics.exception(e);
            // Fall back to the web store page
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AndroidLauncher.GOOGLE_PLAY_ADDRESS));
                intent.addFlags(
                        Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                activity.startActivity(intent);
            } catch (Exception e2) {
                androidAnalytics.exception(e2);
            }
        }
    }

    @Override
    public void scheduleHealthNotification(boolean schedule, long delayMS) {
        if(schedule) {
            Gdx.app.log("NOTIFICATION", "Health scheduled");
            // Records that a health notification is wanted, then schedules it delayMS from now
            // under HEALTH_ID.
            NotificationsState.healthShouldBeShowed(true);
            Notifications.schedule(activity, Notifications.HEALTH_ID, delayMS);
        } else {
            Gdx.app.log("NOTIFICATION", "Health turned off");
            NotificationsState.healthShouldBeShowed(false);
            Notifications.cancel(activity, Notifications.HEALTH_ID);
        }
    }

    @Override
    public void scheduleCubiNotification(boolean schedule, long delayMS) {
        if(schedule) {
            Gdx.app.log("NOTIFICATION", "Cubi scheduled");
            // Stores the absolute due time: a delayMS of 3600000 records now plus one hour
            // alongside REQUIRED.
            NotificationsState.involveCubiStatus(NotificationsState.InvolveCubiStatus.REQUIRED, System.currentTimeMillis() + delayMS);
            Notifications.schedule(activity, Notifications.CUBI_ID, delayMS);
        } else {
            Gdx.app.log("NOTIFICATION", "Cubi turned off");
            // Cancelling stores NOT_REQUIRED with the current time instead of a future due time.
            NotificationsState.involveCubiStatus(NotificationsState.InvolveCubiStatus.NOT_REQUIRED, System.currentTimeMillis());
            Notifications.cancel(activity, Notifications.CUBI_ID);
        }
    }

    private static class SetUpUserDataTask extends AsyncTask<Integer, Integer, Integer> {
        final Root root;
        /**
         * Set on the worker thread in doInBackground and read in onPostExecute on the main thread
         * to log the total time.
         */
        private AtomicLong startTime = new AtomicLong(0);

        private SetUpUserDataTask(Root root) {
            Gdx.app.log("TimeBG", "SetUpUserDataTask");
            this.root = root;
        }

        @Override
        protected void onPostExecute(Integer result) {
            root.storageInitializationFinished();
            Gdx.app.log("TimeBG", String.valueOf(System.currentTimeMillis() - startTime.get()));
        }

        @Override
        protected Integer doInBackground(Integer... notSupported) {
            Gdx.app.log("TimeBG", "doInBackground");
            startTime.set(System.currentTimeMillis());
            long tempStart = System.currentTimeMillis();
            Jsons.initialize();
            Gdx.app.log("TimeJSONS_Micro", String.valueOf(System.currentTimeMillis() - tempStart));
            tempStart = System.currentTimeMillis();
            // When the config supplies a loadState, user data is initialized from it; otherwise
            // the no-argument initialize is used.
            if (root.getConfig().loadState != null) {
                UserData.initialize(root.getConfig().loadState);
            } else {
                UserData.initialize();
            }
            Gdx.app.log("TimeUserData_Micro", String.valueOf(System.currentTimeMillis() - tempStart));
            // The percentage is truncated to an int, e.g. 42.9 becomes 42; onPostExecute ignores
            // it.
            return (int) UserData.getProgressInPercents();
        }
    }

    private static class CheckGooglePlayAvailableTask extends AsyncTask<Integer, Integer, Integer> {
        final Root root;

        private CheckGooglePlayAvailableTask(Root root) {
            this.root = root;
        }

        @Override
        protected Integer doInBackground(Integer... notSupported) {
            try {
                // A DNS lookup serves as the reachability test; success pushes a timestamped
                // StoreSiteAvailable to root from this worker thread.
                InetAddress address = InetAddress.getByName("google.com");
                if (address != null && !address.toString().equals("")) {
                    root.push(new StoreSiteAvailable(System.currentTimeMillis()));
                } else {
                    Gdx.app.error("CONNECTION", "InetAddress is: " + address);
                }
            } catch (Exception e) {
                // An unknown host or other failure is only logged, so root gets no message and no
                // unavailable signal.
                Gdx.app.error("CONNECTION", e.getMessage(), e);
            }

            return null;
        }
    }
}
