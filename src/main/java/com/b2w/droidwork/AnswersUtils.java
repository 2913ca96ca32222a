/*
 * Reports login, sign-up, add-to-cart, purchase and checkout-start events to Crashlytics Answers.
 * Every method skips reporting when IS_DEBUG is true. Each one also catches any Throwable,
 * including a null model field, so failures only print a stack trace and never reach the caller.
 * Purchases produce one event per cart line, while the other methods send a single event per call.
 */
package com.b2w.droidwork;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.cart.Cart;
import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.model.b2wapi.cart.CartProduct;
import com.b2w.droidwork.model.product.Product;
import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.SignUpEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Classe reponsável por registrar eventos
 */
public class AnswersUtils {

    /**
     * Read once from B2WApplication when the instance is created, not on each call.
     */
    private final Boolean IS_DEBUG = B2WApplication.IS_DEBUG;

    /**
     * The custom attribute keys below sit next to the standard event fields.
     */
    private final String SIGN_UP_STEP = "SignUpStep";
    /**
     * ISO 4217 code passed to Currency.getInstance for every monetary event.
     */
    private final String CURRENCY = "BRL";
    private final String PARTNER_KEY = "Partner";
    private final String FAVORITE_KEY = "Favorite";
    private final String ONE_CLICK_KEY = "One-Click";
    private final String ACTION_ORIGIN_KEY = "Origin";

    /**
     * Registra eventos de login
     */
    public void logLogin(Boolean success) {
        if (!IS_DEBUG) {
            try {
                // The method attribute is always "Login", and success records the outcome.
                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("Login")
                        .putSuccess(success));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Registra eventos de cadastro de usuário
     */
    public void logSignUp(Boolean success, String signUpStep) {
        if (!IS_DEBUG) {
            try {
                // The step label is attached as a custom attribute, so each sign-up event records
                // which step it came from.
                Answers.getInstance().logSignUp(new SignUpEvent()
                        .putMethod("SignUp")
                        .putCustomAttribute(SIGN_UP_STEP, signUpStep)
                        .putSuccess(success));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Registra eventos 'Adicionar um item ao carrinho'
     */
    public void logAddToCart(String sku, Product product, String sellerId, Boolean isFavoriteOffer, String fromAction) {
        if (!IS_DEBUG) {
            try {
                // The price is the product's price amount. The favorite flag is sent as the text
                // "true" or "false", and a null Boolean becomes "null".
                Answers.getInstance().logAddToCart(new AddToCartEvent()
                        .putCurrency(Currency.getInstance(CURRENCY))
                        .putItemPrice(product.getPrice().getAmount())
                        .putItemId(sku)
                        .putItemName(product.getName())
                        .putCustomAttribute(PARTNER_KEY, sellerId)
                        .putCustomAttribute(FAVORITE_KEY, String.valueOf(isFavoriteOffer))
                        .putCustomAttribute(ACTION_ORIGIN_KEY, fromAction));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Registra o evento de compra (PurchaseEvent) para cada
     * produto dentro do carrinho
     */
    public void logCartPurchase(Cart cart) {
        if (!IS_DEBUG) {
            try {
                // If any line throws, the loop stops and later lines go unlogged, but events
                // already sent for earlier lines stay recorded.
                for (CartLine cartLine : cart.getCartLines()) {
                    CartProduct cartProduct = cartLine.getProduct();

                    // The partner attribute carries the store id of the line's product.
                    Answers.getInstance().logPurchase(new PurchaseEvent()
                            .putCurrency(Currency.getInstance(CURRENCY))
                            .putItemPrice(cartProduct.getPrice().getAmount())
                            .putItemId(cartProduct.getSku())
                            .putItemName(cartProduct.getName())
                            .putCustomAttribute(PARTNER_KEY, cartProduct.getStore().getId()));
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Registra um evento ao realizar o checkout
     */
    public void logStartCheckout(BigDecimal cartTotalAmout, int cartTotalItems, boolean isOneClick) {
        if (!IS_DEBUG) {
            try {
                // The total and item count come straight from the caller. The one-click flag is
                // sent as text.
                Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                        .putCurrency(Currency.getInstance(CURRENCY))
                        .putTotalPrice(cartTotalAmout)
                        .putItemCount(cartTotalItems)
                        .putCustomAttribute(ONE_CLICK_KEY, String.valueOf(isOneClick)));

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
