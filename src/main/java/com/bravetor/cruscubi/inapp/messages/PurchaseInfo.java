/*
 * Mutable holder for a purchase's raw JSON, signature, price and currency. Equality and hashing
 * use only signature and originalJson, so two records that differ only in price or currency
 * compare equal and share a hash code.
 */
package com.bravetor.cruscubi.inapp.messages;

public class PurchaseInfo {

    public long price;
    public String currency;
    public String signature;
    public String originalJson;

    /**
     * Leaves every field at its default: null strings and a price of zero.
     */
    public PurchaseInfo() {
    }

    /**
     * With this constructor, price stays 0 and currency stays null.
     */
    public PurchaseInfo(String originalJson, String signature) {
        this.signature = signature;
        this.originalJson = originalJson;
    }

    public PurchaseInfo(String originalJson, String signature, long price, String currency) {
        this.signature = signature;
        this.originalJson = originalJson;
        this.price = price;
        this.currency = currency;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PurchaseInfo)) return false;

        PurchaseInfo that = (PurchaseInfo) o;

        if (signature != null ? !signature.equals(that.signature) : that.signature != null)
            return false;
        return originalJson != null ? originalJson.equals(that.originalJson) : that.originalJson == null;

    }

    @Override
    public int hashCode() {
        int result = signature != null ? signature.hashCode() : 0;
        result = 31 * result + (originalJson != null ? originalJson.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Omits price and currency, matching the fields that equals compares.
        return "purchaseInfo{" +
                "signature='" + signature + '\'' +
                ", originalJson='" + originalJson + '\'' +
                '}';
    }
}
