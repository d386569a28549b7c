/*
 * Analytics backend that only writes to the libGDX log: an event becomes one line of its key
 * followed by name:value pairs, a purchase becomes a typed line, and an exception becomes an error
 * entry with its stack trace.
 */
package com.bravetor.cruscubi.analytics;

import com.bravetor.cruscubi.inapp.InAppType;
import com.badlogic.gdx.Gdx;

public class LoggerAnalytics implements Analytics {

    @Override
    public void event(String key, AnalyticsProperty... props) {
        // Event "win" with p("level", 3) logs "win, level:3".
        if(props != null && props.length > 0) {
            StringBuilder message = new StringBuilder(key);
            for(AnalyticsProperty p : props) {
                message.append(", ")
                        .append(p.name())
                        .append(":")
                        .append(p.value());
            }
            Gdx.app.log("Analytics", message.toString());
        } else {
            Gdx.app.log("Analytics", key);
        }
    }

    @Override
    public void purchase(InAppType type, long price, String priceCurrency) {
        Gdx.app.log("Analytics_Purchase", "Type: " + type.name() + " price: " + price + " currency: " + priceCurrency);
    }

    @Override
    public void exception(Exception e) {
        Gdx.app.error("ANALYTICS_ERROR", e.getMessage(), e);
    }
}
