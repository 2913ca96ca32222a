/*
 * Americanas cart screen built on the shared BaseCartActivity. It supplies the store-specific
 * screens that the base cart opens: product page, address and credit-card flow, tracking,
 * highlights and the quantity help page. It also supplies the search suggestion settings. Callers
 * start it through one of two intent builders, one carrying the cart lines and one carrying only a
 * cart id. When a started screen returns, onActivityResult turns the cart fragment's one-click
 * option on or off.
 */
package com.b2w.americanas.activity.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.MainActivity;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.americanas.activity.account.manager.AmericanasAddCreditCardActivity;
import com.b2w.americanas.activity.account.manager.AmericanasAddressListActivity;
import com.b2w.americanas.providers.AcomAutoCompleteSuggestionProvider;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.activity.cart.BaseCartActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.database.FavoriteRealm;
import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.model.b2wapi.customer.Customer;

import java.io.Serializable;
import java.util.List;

public class CartActivity extends BaseCartActivity {

    /**
     * Stores the lines under the "cartLineList" extra; the cast needs the list's runtime class to
     * be Serializable, as ArrayList is, or it throws ClassCastException.
     */
    public static Intent newActivity(Context context, List<CartLine> productsLines) {
        Intent intent = new Intent(context, CartActivity.class);
        intent.putExtra("cartLineList", (Serializable) productsLines);
        return intent;
    }

    /**
     * Carries only the cart id under the "cartId" extra, for callers that have no cart lines at
     * hand.
     */
    public static Intent newInstance(Context context, String cartId) {
        Intent intent = new Intent(context, CartActivity.class);
        intent.putExtra("cartId", cartId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the inherited mFavoriteItemDatabase field a FavoriteRealm instance once the base
        // setup in super.onCreate has run.
        mFavoriteItemDatabase = new FavoriteRealm();
    }

    @Override
    public String getSearchAutocompleteAuthority() {
        return new AcomAutoCompleteSuggestionProvider().getAuthority();
    }

    @Override
    public int getSearchAutocompleteMode() {
        return 1;
    }

    @Override
    public void showProduct(CartLine cartLine) {
        startActivity(getIntentForProduct(cartLine.getProductId()));
    }

    @Override
    public Intent getAddCreditCardActivityIntent(Customer customer) {
        // The card screen is not opened directly: the address list screen is started with the SSO
        // customer token and the customer, and the add-card intent is handed to it as the next
        // step.
        return AmericanasAddressListActivity.newActivity(CartActivity.this, B2WApplication.getSSOManager().getCustomerToken(), customer, new Intent(CartActivity.this, AmericanasAddCreditCardActivity.class));
    }

    @Override
    public void showQuantityAlertDialog() {
        // Opens a static web page titled for orders above five units; its URL is the
        // url_phone_shopping extra of the customer_support_service feature, or an empty string
        // when that extra is absent.
        startActivity(NewCktWebViewActivity.newStaticContentActivity(this, "Acima de 5 unidades", B2WApplication.getFeatureByService("customer_support_service").getExtra("url_phone_shopping", ""), true));
    }

    @Override
    public void showTrackingPage() {
        // The tracking page URL is the endpoint of the tracking_service feature, and its title is
        // the tracking menu string.
        startActivity(NewCktWebViewActivity.newTrackingPageActivity(CartActivity.this, getString(R.string.menu_tracking), B2WApplication.getFeatureByService("tracking_service").getEndpoint()));
    }

    @Override
    public void showHighlightsPage() {
        startActivity(new Intent(CartActivity.this, MainActivity.class));
    }

    @Override
    protected Intent getIntentForProduct(String productId) {
        return ProductActivity.newActivity(CartActivity.this, productId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 activates one-click whatever the result. For other requests, RESULT_OK
        // activates it unless the returned intent sets hasOneClick to false; a missing extra
        // counts as true. Any other case, such as RESULT_CANCELED, disables one-click and shows
        // the freight view.
        if (requestCode == 1) {
            mCartListFragment.activateOneClick();
        } else if (resultCode == RESULT_OK && data.getBooleanExtra("hasOneClick", true)) {
            mCartListFragment.activateOneClick();
        } else {
            mCartListFragment.enableOneClick(false);
            mCartListFragment.showFreightView();
        }
    }
}
