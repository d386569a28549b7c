/*
 * Orders the teaching stages. Each feature check compares ordinals, so it is true from its stage
 * onward, and reordering the constants changes both the feature checks and what Progress stores.
 */
package com.bravetor.cruscubi.files.teacher;

public enum ProgressStatus {
    TUTORIAL,
    BUCKET_AVAILABLE,
    TREE_AVAILABLE,
    CUBI_TUTORIAL,
    CUBI_AVAILABLE,
    STARS_TUTORIAL,
    STARS_AVAILABLE,
    HEARTS_TUTORIAL,
    PLAY, ;

    public boolean cubiEnabled() {
        return this.ordinal() >= CUBI_TUTORIAL.ordinal();
    }

    public boolean starsEnabled() {
        return this.ordinal() >= STARS_TUTORIAL.ordinal();
    }

    public boolean heartsEnabled() {
        return this.ordinal() >= HEARTS_TUTORIAL.ordinal();
    }

    public boolean bucketsEnabled() {
        return this.ordinal() >= BUCKET_AVAILABLE.ordinal();
    }

    public boolean treeEnabled() {
        return this.ordinal() >= TREE_AVAILABLE.ordinal();
    }
}
