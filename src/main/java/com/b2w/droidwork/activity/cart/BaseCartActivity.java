package com.b2w.droidwork.activity.cart;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.database.FavoriteRealm;
import com.b2w.droidwork.fragment.cart.CartListFragment;
import com.b2w.droidwork.model.b2wapi.cart.Cart;
import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.order.OrderResponse;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.product.ProductList;
import com.b2w.droidwork.model.product.favorite.Favorite;
import com.b2w.droidwork.network.service.FavoriteProductService;

import java.util.Arrays;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * Native cart screen: hosts the CartListFragment (lines, freight, summary and checkout). Products
 * passed in the "cartLineList" extra are added to the cart when the screen opens. Subclasses open
 * this app's product, card, tracking, quantity-alert and home screens.
 */
public abstract class BaseCartActivity extends BaseActionBarActivity {

    protected CartListFragment mCartListFragment;
    protected FavoriteRealm mFavoriteItemDatabase;
    protected FavoriteProductService mFavoriteProductService;

    private boolean mShowMenu = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        initToolbar();
        updateTitle();

        mFavoriteProductService = new FavoriteProductService(this);
        mCartListFragment = CartListFragment.newInstance(getIntent().getSerializableExtra("cartLineList"));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.framelayout, mCartListFragment)
                .commit();
    }

    @Override
    public Observable<Cart> getCreateCartObservable() {
        return super.getCreateCartObservable();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(mIdentifierUtils.getMenuByIdentifier("menu_cart"), menu);
        return true;
    }

    /**
     * The menu is shown only while the cart has lines.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(mShowMenu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == mIdentifierUtils.getItemIdByIdentifier("action_tracking")) {
            showTrackingPage();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The cart screen shows no cart badge of its own.
     */
    @Override
    protected boolean hasCart() {
        return false;
    }

    public void hideMenu() {
        mShowMenu = false;
        supportInvalidateOptionsMenu();
    }

    public void showMenu() {
        mShowMenu = true;
        supportInvalidateOptionsMenu();
    }

    /**
     * Title with the number of items in the cart, e.g. "Carrinho (3)".
     */
    public void updateTitle() {
        String title = mIdentifierUtils.getStringByIdentifier("title_cart");
        int itemCount = mCartManager.getItemCount();
        setTitle(itemCount > 0 ? String.format("%s (%d)", title, itemCount) : title);
    }

    /**
     * "Save for later": the product of the line becomes a favorite (the line itself is removed by
     * the cart list). The catalog product is fetched, since a favorite keeps the product's data.
     */
    public void saveProduct(final CartLine cartLine) {
        if (mFavoriteItemDatabase != null && mFavoriteItemDatabase.isFavorite(cartLine.getSku())) {
            return;
        }
        mCatalogApiService.getProductsById(Arrays.asList(cartLine.getProductId()), false)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<ProductList>bindToLifecycle())
                .subscribe(new Action1<ProductList>() {
                    @Override
                    public void call(ProductList productList) {
                        if (productList.hasProducts()) {
                            Favorite favorite = new Favorite(productList.singleResult(), cartLine.getSku(), cartLine.getStoreId());
                            mFavoriteProductService.addFavorite(favorite)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .compose(BaseCartActivity.this.<BaseApiResponse>bindToLifecycle())
                                    .subscribe(new Action1<BaseApiResponse>() {
                                        @Override
                                        public void call(BaseApiResponse baseApiResponse) {
                                            if (baseApiResponse.hasErrors()) {
                                                Toast.makeText(BaseCartActivity.this, mIdentifierUtils.getStringByIdentifier("cart_generic_error"), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            throwable.printStackTrace();
                                            Toast.makeText(BaseCartActivity.this, mIdentifierUtils.getStringByIdentifier("cart_generic_error"), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        Toast.makeText(BaseCartActivity.this, mIdentifierUtils.getStringByIdentifier("cart_generic_error"), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The one-click order was placed: its confirmation page replaces the cart screen. The page
     * reports the purchase and clears the cart when it loads.
     */
    public void finishOrder(OrderResponse orderResponse) {
        startActivity(NewCktWebViewActivity.newFinishOrderActivity(this,
                mIdentifierUtils.getStringByIdentifier("checkout_order_successful_webview_title"),
                orderResponse.getHtmlResponse(),
                Integer.valueOf(3)));
        finish();
    }

    public abstract void showProduct(CartLine cartLine);

    /**
     * Intent that leads to registering a one-click card for the customer. Started with request
     * code 5.
     */
    public abstract Intent getAddCreditCardActivityIntent(Customer customer);

    public abstract void showQuantityAlertDialog();

    public abstract void showTrackingPage();

    public abstract void showHighlightsPage();
}
