/*
 * Persists StoragePayment records as JSON strings in Storage under keys of the form PAYMENT-id.
 * Records are read back one at a time, all together, or only those stamped before the current
 * time.
 */
package com.bravetor.cruscubi.files;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PaymentData {

    public static final String PAYMENT = "PAYMENT";

    private static final Json json = new Json();

    static {
        // Unknown fields are skipped, so stored JSON with fields StoragePayment lacks still
        // parses, and output is standard quoted JSON.
        json.setIgnoreUnknownFields(true);
        json.setOutputType(JsonWriter.OutputType.json);
    }

    private static String toStorageId(String id) {
        StringBuilder builder = new StringBuilder(PAYMENT);
        builder.append('-').append(id);
        return builder.toString();
    }

    public static void save(StoragePayment payment) {

        // Replaces whatever timestamp the caller set with the current time before writing.
        payment.setTimestamp(System.currentTimeMillis());

        Storage.STORAGE.putString(toStorageId(payment.getId()), json.toJson(payment));
    }

    public static StoragePayment get(String id) {
        return getByStorageKey(toStorageId(id));
    }

    private static StoragePayment getByStorageKey(String key) {

        String payment = Storage.STORAGE.getString(key);

        if (payment == null) {
            return null;
        }

        return json.fromJson(StoragePayment.class, payment);
    }

    public static List<StoragePayment> getAll() {

        // The prefix has no dash, so any key beginning with PAYMENT is included; keys are read
        // from the preferences, not the cache.
        Set<String> keys = Storage.STORAGE.getKeysStartsWith(PAYMENT);

        List<StoragePayment> result = new ArrayList<>(keys.size());

        for (String key : keys) {
            result.add(getByStorageKey(key));
        }

        return result;
    }

    public static List<StoragePayment> getAllForNow() {

        long currentTime = System.currentTimeMillis();

        List<StoragePayment> all = getAll();
        List<StoragePayment> result = new ArrayList<>();

        for (StoragePayment payment : all) {
            // Null records are skipped. The comparison is strict, so a payment saved in the
            // current millisecond is left out.
            if (payment != null && payment.getTimestamp() < currentTime) {
                result.add(payment);
            }
        }

        return result;
    }

    public static void remove(String id) {
        Storage.STORAGE.remove(toStorageId(id));
    }

}
