/*
 * Wraps one libGDX Preferences file with an in-memory cache and exposes typed get and put methods.
 * Each typed method passes a small Extractor or Injector to the shared generic get or put, which
 * does the cache work. Writes go to the cache, then to the preferences, and are flushed right
 * away. Absent keys are cached with a sentinel, so later lookups of the same missing key skip the
 * preferences. The single STORAGE instance is created when the class loads, so Gdx.app must
 * already exist by then.
 */
package com.bravetor.cruscubi.files;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Storage {

    public static final Storage STORAGE = new Storage();

    /**
     * A sentinel marking keys known to be absent; it is compared by identity, so no stored value
     * can match it.
     */
    private final Object NOT_STORED = new Object();

    private final Preferences preferences;
    /**
     * ConcurrentHashMap rejects null keys and values, so putting a null value throws
     * NullPointerException before the preferences are written. The cache holds whatever type was
     * last put, so reading a key with a different typed getter throws ClassCastException in cast.
     */
    private final Map<String, Object> cache;

    private final Extractor<String> stringExtractor = new Extractor<String>() {

        @Override
        public String extract(String key, Preferences preferences) {
            return preferences.getString(key);
        }

        @Override
        public String cast(Object o) {
            return (String) o;
        }

    };

    private final Extractor<Long> longExtractor = new Extractor<Long>() {

        @Override
        public Long extract(String key, Preferences preferences) {
            return preferences.getLong(key);
        }

        @Override
        public Long cast(Object o) {
            return (Long) o;
        }

    };

    private final Extractor<Integer> integerExtractor = new Extractor<Integer>() {

        @Override
        public Integer extract(String key, Preferences preferences) {
            return preferences.getInteger(key);
        }

        @Override
        public Integer cast(Object o) {
            return (Integer) o;
        }

    };

    private final Extractor<Boolean> booleanExtractor = new Extractor<Boolean>() {

        @Override
        public Boolean extract(String key, Preferences preferences) {
            return preferences.getBoolean(key);
        }

        @Override
        public Boolean cast(Object o) {
            return (Boolean) o;
        }

    };

    private final Injector<String> stringInjector = new Injector<String>() {

        @Override
        public void inject(String key, String value, Preferences preferences) {
            preferences.putString(key, value);
        }

        @Override
        public void inject(String key, String value, Map<String, Object> cache) {
            cache.put(key, value);
        }

    };

    private final Injector<Long> longInjector = new Injector<Long>() {

        @Override
        public void inject(String key, Long value, Preferences preferences) {
            preferences.putLong(key, value);
        }

        @Override
        public void inject(String key, Long value, Map<String, Object> cache) {
            cache.put(key, value);
        }

    };

    private final Injector<Integer> integerInjector = new Injector<Integer>() {

        @Override
        public void inject(String key, Integer value, Preferences preferences) {
            preferences.putInteger(key, value);
        }

        @Override
        public void inject(String key, Integer value, Map<String, Object> cache) {
            cache.put(key, value);
        }

    };

    private final Injector<Boolean> booleanInjector = new Injector<Boolean>() {

        @Override
        public void inject(String key, Boolean value, Preferences preferences) {
            preferences.putBoolean(key, value);
        }

        @Override
        public void inject(String key, Boolean value, Map<String, Object> cache) {
            cache.put(key, value);
        }

    };

    public Storage() {
        long time = System.currentTimeMillis();

        preferences = Gdx.app.getPreferences("CRUS_CUBI_STORAGE");
        cache = new ConcurrentHashMap<>();

        Gdx.app.log("TimeStorage", String.valueOf(System.currentTimeMillis() - time));

    }

    /**
     * Empties both layers and writes the empty preferences to disk.
     */
    public void clear() {
        cache.clear();
        preferences.clear();
        preferences.flush();
    }

    public String getString(String key) {
        return get(key, stringExtractor);
    }

    public Long getLong(String key) {
        return get(key, longExtractor);
    }

    public Integer getInteger(String key) {
        return get(key, integerExtractor);
    }

    public Boolean getBoolean(String key) {
        return get(key, booleanExtractor);
    }

    public void putString(String key, String value) {
        put(key, value, stringInjector);
    }

    public void putLong(String key, Long value) {
        put(key, value, longInjector);
    }

    public void putInteger(String key, Integer value) {
        put(key, value, integerInjector);
    }

    public void putBoolean(String key, Boolean value) {
        put(key, value, booleanInjector);
    }

    public Set<String> getKeysStartsWith(String prefix) {

        // Reads every key straight from the preferences, so it sees only values that reached the
        // preferences.
        Set<String> keys = preferences.get().keySet();

        Set<String> result = new HashSet<>();

        for (String key : keys) {
            if (key.startsWith(prefix)) {
                result.add(key);
            }
        }

        return result;
    }

    public void remove(String key) {
        // The key is dropped from the cache rather than marked NOT_STORED, so the next get checks
        // the preferences again.
        cache.remove(key);
        preferences.remove(key);
        preferences.flush();
    }

    /**
     * Looks in the cache first, where the sentinel means absent and any other value is cast and
     * returned. On a cache miss it reads the preferences and caches the result, or caches the
     * sentinel if the key is absent.
     */
    private <T> T getForTime(String key, Extractor<T> extractor) {

        Object cachedValue = cache.get(key);

        if (cachedValue == NOT_STORED) {
            return null;
        }

        if (cachedValue != null) {
            return extractor.cast(cachedValue);
        }

        // contains is checked first because the Preferences getters return defaults such as 0,
        // false or an empty string for missing keys, which would look like stored values.
        if (preferences.contains(key)) {

            T value = extractor.extract(key, preferences);

            cache.put(key, value);

            return value;
        }

        cache.put(key, NOT_STORED);

        return null;
    }

    private <T> T get(String key, Extractor<T> extractor) {
        return getForTime(key, extractor);
    }

    /**
     * Each put writes the cache first and then the preferences, and flushes to disk every time.
     */
    private <T> void put(String key, T value, Injector<T> injector) {
        injector.inject(key, value, cache);
        injector.inject(key, value, preferences);
        preferences.flush();
    }

    /**
     * Reads one typed value from the preferences, and casts a cached Object back to that type.
     */
    private interface Extractor<T> {

        T extract(String key, Preferences preferences);

        T cast(Object cachedValue);
    }

    /**
     * Writes one typed value either to the preferences or to the cache, using the overload that
     * matches the target.
     */
    private interface Injector<T> {

        void inject(String key, T value, Preferences preferences);

        void inject(String key, T value, Map<String, Object> cache);
    }

}
