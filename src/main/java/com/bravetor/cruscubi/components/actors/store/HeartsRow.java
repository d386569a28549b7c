/*
 * One store row on the "market_line" background. It holds a heart icon with its count label as a
 * child, a buy button near the right edge, and a price text between them. Clicking buy runs onBuy.
 */
package com.bravetor.cruscubi.components.actors.store;

import com.bravetor.cruscubi.Controller;
import com.bravetor.cruscubi.Q;
import com.bravetor.cruscubi.components.Actor;
import com.bravetor.cruscubi.components.actors.Button;
import com.bravetor.cruscubi.components.actors.TextActor;
import com.bravetor.cruscubi.files.Regions;
import com.bravetor.cruscubi.files.TextMaker;
import com.bravetor.cruscubi.files.sound.SoundType;

public class HeartsRow extends Actor {
    public final Actor heart;
    public final TextActor numberOfHearts;
    public final Button buy;
    public final TextActor price;

    public HeartsRow(int hearts, String price, final Runnable onBuy) {
        super(Regions.region("market_line"));
        clickable(true);
        width(Q.width());

        // a negative count stands for an unlimited amount
        boolean infinity = hearts < 0;

        heart = new Actor(Regions.region("heart_store"));
        addChild(heart);
        String number = "+" + hearts;
        // An unlimited count shows the infinity sign instead of "+n". That sign is drawn at scale
        // 1.5 and raised 20 rather than 10 within the icon.
        if (infinity) number = "\u221E";
        TextMaker maker = Controller.textMaker;
        numberOfHearts = infinity ? maker.reverseOfScale(number, 1.5f) : maker.reverse(number);
        numberOfHearts.updateStagePosition();
        numberOfHearts.centerY(infinity ? heart.height() / 2 + 20 : heart.height() / 2 + 10);
        // The label's x is relative to the icon, because the label is added as the icon's child.
        numberOfHearts.x(50);
        heart.addChild(numberOfHearts);
        // The icon's x grows with the label width, offset by 50. For a label 150 wide and an icon
        // 100 wide, x = ((150 - 50) + 100) / 2 + 50 = 150.
        heart
                .centerY(height() / 2 - 10)
                .x(((numberOfHearts.parentWidth() - numberOfHearts.x()) + heart.width()) / 2 + 50);
        buy = new Button(Regions.region("button_buy"), Regions.region("button_buy_pressed"), SoundType.buttonClick) {
            @Override
            public void click(float x, float y) {
                onBuy.run();
            }
        };
        buy.centerX(Q.width() - 170).centerY(height() / 2 - 10);
        addChild(buy);

        // The price text is limited to the gap between the icon's right edge and the buy button,
        // less 30, at scale 0.9.
        this.price = Controller.textMaker.reverse("- " + price, buy.x() - (heart.x() + heart.parentWidth()) - 30, 0.9f);
        addChild(this.price);
        this.price
                .x(buy.x() - 15)
                .centerY(height() / 2);
    }
}
