/*
 * An abstract product card that binds a Product to name, price, image, badge, rating and
 * installment views, and acts on that product. A tap opens ProductActivity, and the popup icon
 * offers buy, favorite and share actions. As an Observer of ProductList it shows the first product
 * it receives. The tap, popup and cart paths all read mProduct, so setProduct must run first. Cart
 * and favorite calls cast the context to BaseActionBarActivity. When mIsSearching is set, the card
 * passes only the product id and reloads the product by id before adding it to the cart.
 */
package com.b2w.americanas.customview.card.product;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.b2w.americanas.R;
import com.b2w.americanas.activity.ProductActivity;
import com.b2w.droidwork.AnswersUtils;
import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.adapter.ProductSkuListAdapter;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.product.Product;
import com.b2w.droidwork.model.product.ProductList;
import com.b2w.droidwork.model.product.Sku;
import com.b2w.droidwork.model.product.favorite.Favorite;
import com.b2w.droidwork.model.recommendation.ShowcaseProductResult;
import com.b2w.droidwork.network.B2WPicasso;
import com.b2w.droidwork.network.service.CatalogApiService;
import com.b2w.droidwork.network.service.FavoriteProductService;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public abstract class BaseProductCardView extends BaseCompatCardView implements View.OnClickListener, Observer<ProductList> {

    protected FavoriteProductService mFavoriteProductService;
    protected CatalogApiService mCatalogApiService;
    protected TextView mName;
    protected TextView mInstallment;
    protected TextView mNumReviews;
    protected TextView mPrice;
    protected RatingBar mRating;
    protected ImageView mBadge;
    protected ImageView mImageView;
    protected Product mProduct;
    protected ImageView mPopupView;
    protected AnswersUtils mAnswers;
    protected CartManager mCartManager;
    /**
     * Set from outside. When true, onClick sends only the product id, and the buy action first
     * refetches the product by id.
     */
    public boolean mIsSearching = false;
    /**
     * Looked up only when loadProductSku runs, not in init.
     */
    protected View mProgressBar;


    public BaseProductCardView(Context context, AttributeSet attrs, int layoutResource) {
        super(context, attrs, layoutResource);
        // In the layout editor, the lookups, services and cart manager are skipped, and all these
        // fields stay null.
        if (!isInEditMode()) {
            init(context, layoutResource);
        }
    }

    private void init(Context context, int layoutResource) {
        setOnClickListener(this);
        // Square corners and a white card background for every product card.
        setRadius(0);
        setCardBackgroundColor(getContext().getResources().getColor(R.color.white));

        mFavoriteProductService = new FavoriteProductService(context);
        mCatalogApiService = new CatalogApiService(getContext());
        mName = (TextView) findViewById(R.id.card_product_name);
        mPrice = (TextView) findViewById(R.id.card_product_price);
        mImageView = (ImageView) findViewById(R.id.card_product_image);
        mRating = (RatingBar) findViewById(R.id.card_product_rating);
        mInstallment = (TextView) findViewById(R.id.card_product_installments);
        mPopupView = (ImageView) findViewById(R.id.card_product_popup);
        mBadge = (ImageView) findViewById(R.id.badge);
        mCartManager = B2WApplication.getCartManager();

        // The popup icon is optional in subclass layouts; without it there is no way to open the
        // menu.
        if(mPopupView != null) {
            mPopupView.setOnClickListener(onPopUpClickPress());
        }

        mAnswers = new AnswersUtils();
    }

    @Override
    public void onClick(View v) {
        if (mProduct != null) {
            Context context = getContext();
            Intent intent = new Intent(context, ProductActivity.class);

            // Showcase results and products found while searching are passed by id, so
            // ProductActivity loads them itself; any other product is passed whole under
            // "product".
            if(!(mProduct instanceof ShowcaseProductResult) && !mIsSearching){
                intent.putExtra("product", mProduct);
            } else {
                intent.putExtra("productId", mProduct.getProdId());
            }

            intent.putExtra("parentActivityClass", context.getClass());

            AnalyticsHelper.getInstance(getContext()).trackProductClicked(mProduct.getName());

            context.startActivity(intent);
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Errors are only printed, and the card keeps showing whatever it had before.
        e.printStackTrace();
    }

    @Override
    public void onNext(ProductList productList) {
        // Only the first product of a non-empty list is shown; an empty list leaves the card
        // unchanged.
        if (productList.hasProducts()) {
            setProduct(productList.getProductList().get(0));
        }
    }

    /**
     * Binds every view from the product. Rating, review count and installments are null-checked
     * because some layouts lack them, while the name, price, image and badge views are used
     * without a check.
     */
    public void setProduct(Product product) {
        mProduct = product;

        mName.setText(mProduct.getName());

        // A blank image URL skips loading entirely; mImageView is not cleared here.
        if (StringUtils.isNotBlank(mProduct.getImage()) &&
                !(mProduct.getImage().trim().length() == 0)) {

            B2WPicasso.with(getContext())
                    .load(mProduct.getImage())
                    .skipMemoryCache()
                    .into(mImageView);
        }

        if (mProduct.hasBadge()) {
            B2WPicasso.with(getContext())
                    .load(mProduct.getBadgeImage())
                    .fit()
                    .into(mBadge);
            mBadge.setVisibility(View.VISIBLE);
        } else {
            mBadge.setVisibility(View.GONE);
        }

        if (mRating != null) {
            // A rating of 0 or less counts as unrated. The bar and the count become INVISIBLE,
            // which keeps their space in the layout.
            if (mProduct.getRating() > 0) {
                mRating.setVisibility(View.VISIBLE);
                mRating.setRating(mProduct.getRating().floatValue());
                // init never looks up mNumReviews, so it is only filled if a subclass assigns it.
                if (mNumReviews != null) {
                    mNumReviews.setText(mProduct.getNumReviews().toString());
                    mNumReviews.setVisibility(View.VISIBLE);
                }
            } else {
                mRating.setVisibility(View.INVISIBLE);
                if (mNumReviews != null) {
                    mNumReviews.setVisibility(View.INVISIBLE);
                }
            }
        }

        if (mInstallment != null) {
            // Installments show only for in-stock products that have installment text, with " sem
            // juros" removed: "10x de R$ 9,90 sem juros" becomes "10x de R$ 9,90".
            if (product.getInstallment() != null && product.getStock()) {
                mInstallment.setText(product.getInstallment().replace(" sem juros", ""));
                mInstallment.setVisibility(View.VISIBLE);
            } else {
                mInstallment.setVisibility(View.GONE);
            }
        }

        // An in-stock product shows its formatted price, or a fixed tap prompt when the price has
        // no value; an out-of-stock product gets the no-stock text instead.
        if (product.getStock()) {
            if (mProduct.getPrice().hasValue()) {
                mPrice.setText(mProduct.getPrice().prettyPrint());
            } else {
                mPrice.setText("Toque para ver o preço");
            }
            changePriceToPriceStyle();
        } else {
            changePriceToNoStockStyle();
        }
    }

    /**
     * Hook run after an in-stock price is written; it is empty here, so subclasses can restyle the
     * price.
     */
    protected void changePriceToPriceStyle() {

    }

    /**
     * setProduct writes no price text on this path, so an override must set the text itself.
     */
    protected void changePriceToNoStockStyle() {
        mPrice.setText(R.string.card_no_stock);
    }

    /**
     * Hides badge, rating, count and installments before the card is bound again; name, price and
     * image are left as they are.
     */
    public void resetView() {
        mBadge.setVisibility(View.GONE);

        if (mRating != null) {
            mRating.setVisibility(View.INVISIBLE);
            if (mNumReviews != null) {
                mNumReviews.setVisibility(View.INVISIBLE);
            }
        }

        if (mInstallment != null) {
            mInstallment.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener onPopUpClickPress() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // getSelectedSku reads the product's primary SKU, so mProduct must already be set;
                // a null SKU shows a generic error toast instead of the menu.
                if (getSelectedSku() != null) {
                    // The favorite state is read once when the menu opens, and that same value
                    // goes to handleFavorite, so the menu title and the action agree.
                    final boolean isFavorite = mFavoriteProductService.isFavorite(getSelectedSku());

                    PopupMenu popup = new PopupMenu(getContext(), view);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_wishlist, popup.getMenu());

                    // Buying is hidden for out-of-stock products.
                    if (!mProduct.getStock()) {
                        popup.getMenu().findItem(R.id.buy_operation).setVisible(false);
                    }

                    MenuItem favoriteActionItem = popup.getMenu().findItem(R.id.favorite_operation);
                    int favoriteTitleId = (isFavorite) ? R.string.action_favorite_remove : R.string.action_favorite_add;

                    favoriteActionItem.setTitle(getContext().getString(favoriteTitleId));
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            Intent intent;
                            switch (item.getItemId()) {
                                case R.id.buy_operation:
                                    // While searching, the product is fetched again by id, and the
                                    // result replaces mProduct before addToCart runs.
                                    if (mIsSearching) {
                                        loadProductSku();
                                    } else {
                                        addToCart();
                                    }
                                    break;
                                case R.id.favorite_operation:
                                    handleFavorite(isFavorite);
                                    break;
                                case R.id.share_operation:
                                    intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, mProduct.getShareText());
                                    AnalyticsHelper.getInstance(getContext()).trackAction(getContext().getString(R.string.analytics_key_contextual_menu_share));
                                    AnalyticsHelper.getInstance(getContext()).trackADBMobileShareAction(mProduct.getName());
                                    getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.product_share_action)));
                                    break;
                            }
                            // Returning false reports that this listener did not consume the
                            // click.
                            return false;
                        }
                    });
                    popup.show();
                } else {
                    Toast.makeText(getContext(), mIdentifierUtils.getStringByIdentifier("cart_generic_error"), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Hook for subclasses that already hold a Favorite. The base returns null, so handleFavorite
     * builds one from the product.
     */
    @Nullable
    protected Favorite getFavorite() {
        return null;
    }

    /**
     * Removes when isFavorite is true and adds otherwise. Results are delivered on the main thread
     * and composed with the activity's bindToLifecycle transformer, which needs the context to be
     * a BaseActionBarActivity.
     */
    private Observable<BaseApiResponse> getSavedProductObservable(Boolean isFavorite, Favorite fav) {
        return (isFavorite ? mFavoriteProductService.removeFavorite(fav) : mFavoriteProductService.addFavorite(fav))
                .observeOn(AndroidSchedulers.mainThread())
                .compose(((BaseActionBarActivity) getContext()).bindToLifecycle());
    }

    /**
     * Removes using the subclass Favorite when there is one, or else a Favorite built from the
     * whole product for non-fashion items. Any other fashion case opens the product screen.
     * Otherwise it adds with the default SKU, asks the user to pick an SKU, or shows an
     * out-of-stock toast when there are none. For example, a non-favorite, non-fashion product
     * with an SKU list but no default shows the picker.
     */
    protected void handleFavorite(final Boolean isFavorite) {
        Favorite fav = getFavorite();
        if (isFavorite && fav != null) {
            addOrRemoveFavorite(isFavorite, fav);
        } else if (isFavorite && !mProduct.isFashionProduct()) {
            addOrRemoveFavorite(isFavorite, new Favorite(mProduct));
        } else if (mProduct.isFashionProduct()) {
            Intent intent = ProductActivity.newActivity(getContext(), mProduct);
            getContext().startActivity(intent);
        } else if (mProduct.hasDefaultSku()) {
            addOrRemoveFavorite(isFavorite, new Favorite(mProduct, mProduct.getPrimarySku().getValue(), mProduct.getPartnerId()));
        } else if (mProduct.getSkuList() != null && !mProduct.getSkuList().isEmpty()) {
            new AlertDialog.Builder(getContext())
                    .setTitle(IdentifierUtils.getInstance(getContext()).getStringByIdentifier("product_sku_select"))
                    .setAdapter(new ProductSkuListAdapter(getContext(), mProduct.getSkuList(), true), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The dialog index i picks the SKU from the same list the adapter
                            // displays.
                            addOrRemoveFavorite(isFavorite, new Favorite(mProduct, mProduct.getSkuList().get(i).getValue(), mProduct.getPartnerId()));
                        }
                    }).create().show();
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.product_out_of_stock), Toast.LENGTH_SHORT).show();
        }
    }

    private void addOrRemoveFavorite(final Boolean isFavorite, Favorite fav) {
        // The toast text matches the action taken: removal when already a favorite, otherwise
        // addition.
        final int toastTitleId = (isFavorite) ? R.string.product_favorite_remove : R.string.product_favorite_add;

        getSavedProductObservable(isFavorite, fav)
                .subscribe(new Action1<BaseApiResponse>() {
                    @Override
                    public void call(BaseApiResponse baseApiResponse) {
                        // The toast and analytics appear only when the response has no errors; an
                        // error response gives no feedback.
                        if (!baseApiResponse.hasErrors()) {
                            Toast.makeText(getContext(), getContext().getString(toastTitleId), Toast.LENGTH_SHORT).show();
                            AnalyticsHelper.getInstance(getContext()).trackAction(getContext().getString(R.string.analytics_key_contextual_menu_favorite));
                            AnalyticsHelper.getInstance(getContext()).trackADBMobileFavoriteAction(mProduct, isFavorite);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only printed, and no toast is shown.
                        throwable.printStackTrace();
                    }
                });
    }

    private void loadProductSku() {
        mProgressBar = findViewById(R.id.loading_search_product_progress_bar);
        // The progress bar must exist in the subclass layout, because it is used without a null
        // check.
        mProgressBar.setVisibility(View.VISIBLE);

        mCatalogApiService.getProductsById(Arrays.asList(mProduct.getProdId()), false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ProductList>() {
                    @Override
                    public void call(ProductList productList) {
                        if (productList.hasProducts()) {
                            // The fetched product replaces mProduct, so later taps and the cart
                            // use that data.
                            mProduct = productList.getProductList().get(0);
                            mProgressBar.setVisibility(View.GONE);
                            addToCart();
                        } else {
                            Toast.makeText(getContext(), "Ocorreu um erro, por favor tente novamente mais tarde", Toast.LENGTH_SHORT).show();
                        }
                        // Runs on both branches: it hides the progress bar and shows the image
                        // again.
                        mProgressBar.setVisibility(View.GONE);
                        mImageView.setVisibility(View.VISIBLE);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        Toast.makeText(getContext(), "Ocorreu um erro, por favor tente novamente mais tarde", Toast.LENGTH_SHORT).show();
                        mProgressBar.setVisibility(View.GONE);
                        mImageView.setVisibility(View.VISIBLE);
                    }
                });
    }

    private void addToCart() {
        // Analytics are sent before the branch, so they fire even when the product screen opens or
        // no SKU exists.
        AnalyticsHelper.getInstance(getContext()).trackADBMobileAddProductToCart(mProduct);
        AnalyticsHelper.getInstance(getContext()).trackAction(getContext().getString(R.string.analytics_key_contextual_menu_add_to_cart));
        // Fashion products open the product screen instead of being added directly. A default SKU
        // goes straight to the cart; otherwise the user picks from the SKU list.
        if (mProduct.isFashionProduct()) {
            Intent intent = ProductActivity.newActivity(getContext(), mProduct);
            getContext().startActivity(intent);
        } else if (mProduct.hasDefaultSku()) {
            ((BaseActionBarActivity) getContext()).addToCart(mProduct.getPartnerId(), mProduct.getPrimarySku().getValue(), mProduct.getProdId());
        } else if (mProduct.getSkuList() != null && !mProduct.getSkuList().isEmpty()) {
            new AlertDialog.Builder(getContext())
                    .setTitle(IdentifierUtils.getInstance(getContext()).getStringByIdentifier("product_sku_select"))
                    .setAdapter(new ProductSkuListAdapter(getContext(), mProduct.getSkuList(), true),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    String sku = mProduct.getSkuList().get(i).getValue();

                                    // Only the picker path logs through AnswersUtils, passing the
                                    // favorite state of the chosen SKU and "popUpMenu" as the
                                    // source.
                                    mAnswers.logAddToCart(
                                            sku,
                                            mProduct,
                                            mProduct.getPartnerId(),
                                            mFavoriteProductService.isFavorite(sku),
                                            "popUpMenu"
                                            );

                                    ((BaseActionBarActivity) getContext()).addToCart(mProduct.getPartnerId(), sku, mProduct.getProdId());
                                }
                            }).create().show();
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.product_out_of_stock), Toast.LENGTH_SHORT).show();
        }
    }

    public Product getProduct()
    {
        return mProduct;
    }

    /**
     * Returns the value of the product's primary SKU; mProduct must already be set.
     */
    public String getSelectedSku()
    {
        return mProduct.getPrimarySku().getValue();
    }
}
