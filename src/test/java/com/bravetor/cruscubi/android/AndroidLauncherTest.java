/*
 * Creates the launcher activity under Robolectric and checks that onCreate registered the
 * CRUS_CUBI_DEFAULT notification channel, set a billing provider of type AndroidBillingProvider,
 * and set analytics.
 */
package com.bravetor.cruscubi.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import com.bravetor.cruscubi.android.platform.billing.AndroidBillingProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AndroidLauncherTest {

    @Test
    public void onCreateRegistersChannelBillingAndAnalytics() {
        ActivityController<AndroidLauncher> controller = Robolectric.buildActivity(AndroidLauncher.class).create();
        try {
            AndroidLauncher launcher = controller.get();
            NotificationManager manager = launcher.getSystemService(NotificationManager.class);
            assertNotNull(manager.getNotificationChannel("CRUS_CUBI_DEFAULT"));
            assertTrue(launcher.billingProvider instanceof AndroidBillingProvider);
            assertNotNull(launcher.analytics);
        } finally {
            // Destroy runs in finally, so the activity is torn down even when an assertion fails.
            controller.destroy();
        }
    }
}
