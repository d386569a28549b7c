/*
 * The calls the game core makes into its host platform: setting up storage, scheduling health and
 * cubi notifications, reaching billing and analytics, and checking or opening the store site.
 */
package com.bravetor.cruscubi.events;

import com.bravetor.cruscubi.Root;
import com.bravetor.cruscubi.analytics.Analytics;
import com.bravetor.cruscubi.inapp.BillingProvider;

public interface AppToEnvironment {

    void initStorage(Root root);

    void scheduleHealthNotification(boolean enable, long delayMillis);

    void scheduleCubiNotification(boolean enable, long delayMillis);

    BillingProvider billingProvider();

    Analytics analytics();

    void checkStoreSiteAvailable();

    void redirectToStoreSite();
}
