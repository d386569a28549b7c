/*
 * Platform-neutral sink for named events with properties, purchase revenue and caught exceptions.
 */
package com.bravetor.cruscubi.analytics;

import com.bravetor.cruscubi.inapp.InAppType;

public interface Analytics {
    void event(String key, AnalyticsProperty... props);
    void purchase(InAppType type, long price, String priceCurrency);
    void exception(Exception e);
}
