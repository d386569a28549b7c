/*
 * Android entry activity that wires the game together: onCreate starts Amplitude session tracking,
 * builds the Android analytics and billing provider, creates the Root game object, registers it
 * with billing, gives it the Android environment bridge and a sound config read from assets, then
 * hands it to libGDX. A failure during that setup is reported through analytics instead of
 * crashing. The other lifecycle callbacks only print their state before delegating, and the back
 * button is routed to the game.
 */
package com.bravetor.cruscubi.android;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;

import com.amplitude.api.Amplitude;
import com.bravetor.cruscubi.Root;
import com.bravetor.cruscubi.android.platform.AndroidAnalytics;
import com.bravetor.cruscubi.android.platform.AppToEnvironmentAndroid;
import com.bravetor.cruscubi.android.platform.billing.AndroidBillingProvider;
import com.bravetor.cruscubi.android.platform.notifications.Notifications;
import com.bravetor.cruscubi.files.sound.Config;
import com.bravetor.cruscubi.inapp.BillingProvider;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.utils.Json;

public class AndroidLauncher extends AndroidApplication {

    /**
     * Web store page, used by the environment bridge when the market-scheme link below cannot be
     * opened.
     */
    public static final String GOOGLE_PLAY_ADDRESS = "https://play.google.com/store/apps/details?id=com.bravetor.cruscubi";
    public static final String PLAY_APP_ADDRESS = "market://details?id=com.bravetor.cruscubi";

    public BillingProvider billingProvider;
    public AndroidAnalytics analytics;
    private Root root;

    @Override
    protected void onNewIntent(Intent intent) {
        System.out.println("STATEIntent: " + intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("STATEOnCreate: " + savedInstanceState);
        super.onCreate(savedInstanceState);
        Amplitude.getInstance().initialize(this, "YOUR_AMPLITUDE_API_KEY")
                .enableForegroundTracking(getApplication());
        Amplitude.getInstance().trackSessionEvents(true);

        // Created outside the try so the catch below can report setup failures through it.
        analytics = new AndroidAnalytics(getContext());
        try {
            createNotificationChannel();
            billingProvider =  new AndroidBillingProvider(this, analytics);

            root = new Root();
            // Root must exist before it can be registered with billing and given the environment
            // bridge, which shares the same provider and analytics.
            billingProvider.register(root);
            root.setAppToEnvironment(new AppToEnvironmentAndroid(billingProvider, analytics, this));

            AssetManager a = getAssets();
            Config config;
            try {
                // A missing or malformed sound config falls back to a default Config and is
                // reported, so startup continues.
                config = new Json().fromJson(Config.class, a.open("sound/soundConfig.json"));
            } catch (Exception e) {
                config = new Config();
                analytics.exception(e);
            }
            root.setConfig(config);

            AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
            // Starts the libGDX application with root as its listener, after root already has its
            // environment and config.
            initialize(root, cfg);
        } catch (Exception e) {
            analytics.exception(e);
        }
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Crus Cubi notifications";
            String description = "Lives/bonuses notifications.";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(Notifications.CHANNEL, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // getSystemService may return null, in which case no channel is created.
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @Override
    protected void onResume() {
        System.out.println("STATEOnResume");
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling does not run; the game decides what
        // back does.
        root.back();
    }

    @Override
    public void onDestroy() {
        System.out.println("STATEOnDestroy");
        super.onDestroy();
    }

    @Override
    public void onStart() {
        System.out.println("STATEOnStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        System.out.println("STATEOnStop");
        super.onStop();
    }
}
