/*
 * Shows one digit from 0 to 9. It builds ten text actors up front, takes the size of the widest
 * and tallest, and centres each one horizontally. setDecimal then swaps visibility so only one
 * digit shows.
 */
package com.bravetor.cruscubi.components.actors.store;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actors.TextActor;

public class Decimal extends Actor {
    private TextActor currentNumber = null;
    private final TextActor[] numbers = new TextActor[10];

    public Decimal() {
        super();
        float maxWidth = 0, maxHeight = 0;
        for (int i = 0; i < 10; i++) {
            TextActor number = Controller.textMaker.normal(String.valueOf(i));
            if (number.width() > maxWidth) maxWidth = number.width();
            if (number.height() > maxHeight) maxHeight = number.height();
            numbers[i] = number;
            number.visible(false);
            addChild(number);
        }
        // The size is set before centring, because centring is relative to this actor's width.
        width(maxWidth);
        height(maxHeight);
        for (int i = 0; i < 10; i++) {
            numbers[i]
                    .centerXToParentCenterX();
        }
        setDecimal(0);
    }

    public void setDecimal(int value) {
        // Values outside 0–9 show 0; for example, 12 shows 0 and not 2.
        if (value < 0 || value >= 10) {
            value = 0;
        }
        // This is null only on the first call, which comes from the constructor.
        if (currentNumber != null) {
            currentNumber.visible(false);
        }
        currentNumber = numbers[value];
        currentNumber.visible(true);
    }
}
