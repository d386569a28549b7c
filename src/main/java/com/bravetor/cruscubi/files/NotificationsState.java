/*
 * Keeps notification flags in Storage: a health flag, and a cubi status paired with the time it
 * was set. Reads fall back to defaults when nothing is stored: false for health, and NOT_REQUIRED
 * stamped with the current time for cubi.
 */
package com.bravetor.cruscubi.files;

public class NotificationsState {

    public static final String HEALTH = "HEALTH_NOTIFICATION";
    private static final String INVOLVE_CUBI = "INVOLVE_CUBI";
    private static final String INVOLVE_CUBI_TIMESTAMP = "INVOLVE_CUBI_TIMESTAMP";

    public static boolean healthShouldBeShowed() {
        Boolean health = Storage.STORAGE.getBoolean(HEALTH);
        // Null means the key was never stored, which counts as false.
        return  health != null && health;
    }

    public static void healthShouldBeShowed(boolean healthShouldBeShowed) {
        Storage.STORAGE.putBoolean(HEALTH, healthShouldBeShowed);
    }

    public static InvolveCubiState involveCubiState() {

        String statusString = Storage.STORAGE.getString(INVOLVE_CUBI);
        Long timestamp = Storage.STORAGE.getLong(INVOLVE_CUBI_TIMESTAMP);

        // The stored state is used only when both keys exist. An unknown status name makes valueOf
        // throw IllegalArgumentException.
        if (statusString != null && timestamp != null) {
            return new InvolveCubiState(InvolveCubiStatus.valueOf(statusString), timestamp);
        }

        return new InvolveCubiState(InvolveCubiStatus.NOT_REQUIRED, System.currentTimeMillis());
    }

    /**
     * Status and timestamp are two separate puts, and each put flushes on its own.
     */
    public static void involveCubiStatus(InvolveCubiStatus status, long timestamp) {
        Storage.STORAGE.putString(INVOLVE_CUBI, status.name());
        Storage.STORAGE.putLong(INVOLVE_CUBI_TIMESTAMP, timestamp);
    }

    public static class InvolveCubiState {

        public final InvolveCubiStatus status;
        public final long timestamp;

        public InvolveCubiState(InvolveCubiStatus status, long timestamp) {
            this.status = status;
            this.timestamp = timestamp;
        }

    }

    public enum InvolveCubiStatus {

        /**
         * Only NOT_REQUIRED has shouldBeShowed set to false.
         */
        REQUIRED(true), SHOULD_BE_GIVEN(true), NOT_REQUIRED(false);

        public final boolean shouldBeShowed;

        InvolveCubiStatus(boolean shouldBeShowed) {
            this.shouldBeShowed = shouldBeShowed;
        }

    }

}
