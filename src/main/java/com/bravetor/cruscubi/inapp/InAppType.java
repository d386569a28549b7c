/*
 * Lists purchasable products, each with a count and a consumable flag. The two FIVE entries are
 * non-consumable and carry Integer.MIN_VALUE as their count; BillingManager sends these two types
 * to acquire instead of consume.
 */
package com.bravetor.cruscubi.inapp;

public enum InAppType {
    HEART_ONE(1),
    HEART_TWO(15),
    HEART_THREE(45),
    HEART_FOUR(90),
    HEART_FIVE(Integer.MIN_VALUE, false),
    CUBI_ONE(1),
    CUBI_TWO(15),
    CUBI_THREE(45),
    CUBI_FOUR(90),
    CUBI_FIVE(Integer.MIN_VALUE, false),
    SKIP_LEVEL(1), ;

    private final int count;
    private final boolean consumable;

    InAppType(int count) {
        this(count, true);
    }

    InAppType(int count, boolean consumable) {
        this.count = count;
        this.consumable = consumable;
    }

    public int getCount() {
        return count;
    }

    public boolean isConsumable() {
        return consumable;
    }
}
