/*
 * Maps each InAppType to its store SKU string and back, using two maps filled together once in the
 * static initializer. Both lookups throw IllegalArgumentException for an unmapped key instead of
 * returning null, so callers never get a null result.
 */
package com.bravetor.cruscubi.android.platform.billing;

import com.bravetor.cruscubi.inapp.InAppType;

import java.util.HashMap;
import java.util.Map;

public class SKUHelper {
    private static final Map<InAppType, String> inAppToSKU = new HashMap<>();
    private static final Map<String, InAppType> skuToInApp = new HashMap<>();

    /**
     * Writes both directions at once. Reusing a SKU for a second type would overwrite the reverse
     * entry and leave the two maps disagreeing.
     */
    private static void addMapping(InAppType type, String sku) {
        inAppToSKU.put(type, sku);
        skuToInApp.put(sku, type);
    }

    static {
        addMapping(InAppType.SKIP_LEVEL, "0000000000");

        // heart + cubi

        addMapping(InAppType.HEART_ONE, "0000000001");
        addMapping(InAppType.HEART_TWO, "0000000002");
        addMapping(InAppType.HEART_THREE, "0000000003");
        addMapping(InAppType.HEART_FOUR, "0000000004");
        addMapping(InAppType.HEART_FIVE, "0000000005");

        addMapping(InAppType.CUBI_ONE, "0000000011");
        addMapping(InAppType.CUBI_TWO, "0000000012");
        addMapping(InAppType.CUBI_THREE, "0000000013");
        addMapping(InAppType.CUBI_FOUR, "0000000014");
        addMapping(InAppType.CUBI_FIVE, "0000000015");
    }

    public static String toSKU(InAppType t) {
        String sku = inAppToSKU.get(t);
        if (sku == null) {
            throw new IllegalArgumentException("Found unmapped inAppType: " + t.name());
        }
        return sku;
    }

    /**
     * AndroidBillingProvider calls this when converting store purchases, so a store SKU missing
     * from the list above makes that conversion throw.
     */
    public static InAppType fromSKU(String sku) {
        InAppType inAppType = skuToInApp.get(sku);
        if (inAppType == null) {
            throw new IllegalArgumentException("Found unmapped SKU: " + sku);
        }
        return inAppType;
    }
}
