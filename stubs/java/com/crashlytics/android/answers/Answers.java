// Stand-in for Crashlytics Answers (Fabric, not served by a registry): members this app calls only.
package com.crashlytics.android.answers;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

/**
 * Event reporting. With no network the events are only kept, in order.
 */
public class Answers extends Kit {

    private final List<AnswersEvent> mEvents = new ArrayList<>();

    /** The kit started by Fabric.with, or null before that. */
    public static Answers getInstance() {
        return Fabric.getKit(Answers.class);
    }

    public void logLogin(LoginEvent event) {
        mEvents.add(event);
    }

    public void logSignUp(SignUpEvent event) {
        mEvents.add(event);
    }

    public void logAddToCart(AddToCartEvent event) {
        mEvents.add(event);
    }

    public void logPurchase(PurchaseEvent event) {
        mEvents.add(event);
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        mEvents.add(event);
    }
}
