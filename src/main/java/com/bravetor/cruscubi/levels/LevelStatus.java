/*
 * biggerThan compares declaration order, so isWin holds for WIN and the three prise states after
 * it; reordering the constants changes both.
 */
package com.bravetor.cruscubi.levels;

public enum LevelStatus {
    CLOSED, OPEN, WIN, ONE_PRISE, TWO_PRISE, THREE_PRISE;

    public boolean isClosed(){
        return this == CLOSED;
    }

    public boolean biggerThan( LevelStatus status){
        return this.ordinal() > status.ordinal();
    }

    public boolean isWin() {
        return biggerThan( OPEN );
    }
}
