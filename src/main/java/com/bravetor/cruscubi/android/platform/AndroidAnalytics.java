/*
 * Analytics backend that sends each event, purchase and exception to both Amplitude and the
 * Facebook app-events logger. Each sender catches its own failure and reports it through
 * exception(), which sends an EXCEPTION event with message and stack trace to the same two
 * services; the reporting flag stops a failing report from recursing.
 */
package com.bravetor.cruscubi.android.platform;

import android.content.Context;
import android.os.Bundle;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Revenue;
import com.bravetor.cruscubi.U;
import com.bravetor.cruscubi.analytics.Analytics;
import com.bravetor.cruscubi.analytics.AnalyticsProperty;
import com.bravetor.cruscubi.inapp.InAppType;
import com.badlogic.gdx.Gdx;
import com.facebook.appevents.AppEventsLogger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.Currency;

import org.json.JSONObject;

public class AndroidAnalytics implements Analytics {
    private AppEventsLogger facebookAnalytics;
    /**
     * True only while exception() is sending a report; reset in its finally block.
     */
    private boolean reporting = false;

    public AndroidAnalytics(Context context) {
        facebookAnalytics = AppEventsLogger.newLogger(context);
    }

    @Override
    public void event(String key, AnalyticsProperty... props) {
        amplitude(key, props);
        // Both services get the event even if the first fails, since each sender catches its own
        // exceptions.
        facebook(key, props);
    }

    private void amplitude(String key, AnalyticsProperty... props) {
        try {
            if(props == null || props.length == 0) {
                Amplitude.getInstance().logEvent(key);
            }
            else {
                JSONObject properties = new JSONObject();
                for(AnalyticsProperty p : props) {
                    if(p.value() instanceof Float) {
                        // Amplitude gets every value as a string; floats are first cut to two
                        // fraction digits, so 0.12345f is sent as "0.12" in an English locale.
                        properties.put(p.name(), U.format(((Float)p.value())));
                    } else {
                        properties.put(p.name(), String.valueOf(p.value()));
                    }
                }
                Amplitude.getInstance().logEvent(key, properties);
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    private void facebook(String key, AnalyticsProperty... props) {
        try {
            Bundle bundle = new Bundle();
            for(AnalyticsProperty p : props) {
                Object value = p.value();
                if(value instanceof String) {
                    bundle.putString(p.name(), (String) value);
                } else if(value instanceof Integer) {
                    // Facebook keeps ints and floats typed; anything else, including null, is
                    // stored as its String.valueOf text, such as "null".
                    bundle.putInt(p.name(), (Integer) value);
                } else if(value instanceof Float) {
                    bundle.putFloat(p.name(), (Float) value);
                } else {
                    bundle.putString(p.name(), String.valueOf(value));
                }
            }
            facebookAnalytics.logEvent(key, bundle);
        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void purchase(InAppType type, long price, String priceCurrency) {
        amplitude(type, price, priceCurrency);
        facebook(type, price, priceCurrency);
    }

    private void amplitude(InAppType type, long price, String priceCurrency) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("currency", priceCurrency);
            // Price arrives in micro-units: 990000 becomes 0.99 for one unit, with the currency
            // sent as an event property.
            Revenue revenue = new Revenue().setProductId(type.name()).setPrice(price/1_000_000d)
                    .setQuantity(1).setEventProperties(properties);
            Amplitude.getInstance().logRevenueV2(revenue);
        } catch (Exception e) {
            exception(e);
        }
    }

    private void facebook(InAppType type, long price, String priceCurrency) {
        try {
            Bundle purchaseType = new Bundle();
            purchaseType.putString("TYPE", type.name());
            // BigDecimal keeps the micro-unit division exact; an unknown currency code makes
            // Currency.getInstance throw, which is caught and reported.
            facebookAnalytics.logPurchase(BigDecimal.valueOf(price).divide(BigDecimal.valueOf(1_000_000L)), Currency.getInstance(priceCurrency), purchaseType);

        } catch (Exception e) {
            exception(e);
        }
    }

    @Override
    public void exception(Exception e) {
        // A helper that fails while an exception is being reported ends up here again; it throws
        // to the catch below instead of reporting once more.
        if (reporting) throw new IllegalStateException(e);
        reporting = true;
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            amplitude("EXCEPTION", AnalyticsProperty.p("message", e.getMessage()), AnalyticsProperty.p("stacktrace", sw.toString()));
            // Runs only if the Amplitude report did not end in the re-entry throw; a failing
            // Facebook report likewise lands in the catch below.
            facebook("EXCEPTION", AnalyticsProperty.p("message", e.getMessage()), AnalyticsProperty.p("stacktrace", sw.toString()));
        } catch (Exception e1) {
            // Logs the reporting failure locally, with the original exception's message kept in
            // brackets.
            Gdx.app.error("AnalExep", e1.getMessage() + " Hidden: [" + e.getMessage() + "]", e1);
        } finally {
            reporting = false;
        }
    }
}
