/*
 * Selects which window StoreActor.showStore opens.
 */
package com.bravetor.cruscubi.components.actors.store;

public enum StoreType {
    CUBI_ONE, HEART_ONE, SKIP
}
