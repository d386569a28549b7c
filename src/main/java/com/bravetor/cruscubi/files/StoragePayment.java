/*
 * A mutable record of one in-app payment, holding its id, InAppType, timestamp and purchase info.
 * The no-argument constructor and setters let the JSON serializer in PaymentData rebuild it from
 * stored text. equals and hashCode cover all four fields.
 */
package com.bravetor.cruscubi.files;

import com.bravetor.cruscubi.inapp.InAppType;
import com.bravetor.cruscubi.inapp.messages.PurchaseInfo;

public class StoragePayment {

    private String id;
    private InAppType type;
    /**
     * Milliseconds since the epoch; PaymentData.save overwrites it with the current time.
     */
    private long timestamp;
    private PurchaseInfo purchaseInfo;

    /**
     * Needed so the JSON reader can create an empty instance and then fill its fields.
     */
    @SuppressWarnings("unused")
    public StoragePayment() {
    }

    public StoragePayment(String id, InAppType type, long timestamp, PurchaseInfo purchaseInfo) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.purchaseInfo = purchaseInfo;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public InAppType getType() {
        return type;
    }

    public void setType(InAppType type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }

    /**
     * Two payments are equal when all four fields match, with nulls equal only to nulls.
     * instanceof is used instead of a class check, so subclasses can compare equal.
     */
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (!(o instanceof StoragePayment)) return false;

        StoragePayment that = (StoragePayment) o;

        if (getTimestamp() != that.getTimestamp()) return false;
        if (getId() != null ? !getId().equals(that.getId()) : that.getId() != null) return false;
        if (getType() != null ? !getType().equals(that.getType()) : that.getType() != null)
            return false;
        return getPurchaseInfo() != null ? getPurchaseInfo().equals(that.getPurchaseInfo()) : that.getPurchaseInfo() == null;

    }

    @Override
    public int hashCode() {
        int result = getId() != null ? getId().hashCode() : 0;
        result = 31 * result + (getType() != null ? getType().hashCode() : 0);
        // Folds the 64-bit timestamp into an int by XOR of its high and low halves; for example,
        // 0x100000002 gives 1 ^ 2 = 3.
        result = 31 * result + (int) (getTimestamp() ^ (getTimestamp() >>> 32));
        result = 31 * result + (getPurchaseInfo() != null ? getPurchaseInfo().hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Puts quotes around id and type only.
        return "StoragePayment{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", timestamp=" + timestamp +
                ", purchaseInfo=" + purchaseInfo +
                '}';
    }
}
