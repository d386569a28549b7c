/*
 * Immutable description of a purchasable item: its InAppType, price, currency and raw JSON. equals
 * and hashCode use type, price and originalJSON but not currency, so entries that differ only in
 * currency are equal.
 */
package com.bravetor.cruscubi.inapp.messages;

import com.bravetor.cruscubi.inapp.InAppType;

public class SkuInfo {

    public final InAppType type;
    public final long price;
    public final String currency;
    public final String originalJSON;

    public SkuInfo(InAppType type, long price, String currency, String originalJSON) {
        this.type = type;
        this.price = price;
        this.currency = currency;
        this.originalJSON = originalJSON;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SkuInfo)) return false;

        SkuInfo skuInfo = (SkuInfo) o;

        if (price != skuInfo.price) return false;
        // Compares type by reference, not with equals.
        if (type != skuInfo.type) return false;
        return originalJSON != null ? originalJSON.equals(skuInfo.originalJSON) : skuInfo.originalJSON == null;

    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        // Folds the 64-bit price into an int by XOR of its high and low halves, as Long.hashCode
        // does; for example, price 5 gives 5.
        result = 31 * result + (int) (price ^ (price >>> 32));
        result = 31 * result + (originalJSON != null ? originalJSON.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Leaves out currency, as equals does.
        return "SkuInfo{" +
                "type=" + type +
                ", price=" + price +
                ", originalJSON='" + originalJSON + '\'' +
                '}';
    }
}
