/*
 * Name/value pair passed to analytics events; p(name, value) builds one with the value type
 * inferred, and each backend decides how to encode the value.
 */
package com.bravetor.cruscubi.analytics;

public class AnalyticsProperty<PROPERTY> {
    public AnalyticsProperty(String name, PROPERTY value) {
        this.name = name;
        this.value = value;
    }

    public String name() {
        return name;
    }

    public PROPERTY value() {
        return value;
    }

    private String name;
    private PROPERTY value;

    public static <T> AnalyticsProperty<T> p(final String name, T value) {
        return new AnalyticsProperty<T>(name, value);
    }
}
