/*
 * Shows one shopping-cart line as a card and passes user actions to a CartLinePresenter, which
 * calls back the CartLineView methods here to switch loading, stock, seller, price and service
 * states. The constructor creates the presenter and, through init, binds the child views and
 * subscribes to a shared ReplaySubject of freight results. Each freight result is matched against
 * this card's line and shown as a delivery time or a warning. setCartLine must run before freight
 * results, the popup menu or hideQuantityLoading can act on the line, because they read mCartLine.
 * Spinner changes reach the presenter, while freight-driven stock loss sets the quantity to zero
 * and asks CartView to update the line.
 */
package com.b2w.droidwork.customview.cart;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.b2w.droidwork.DrawingUtils;
import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.activity.ProductServicesActivity;
import com.b2w.droidwork.adapter.cart.spinner.CartLineQuantityAdapter;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.model.b2wapi.cart.service.CartLineService;
import com.b2w.droidwork.model.b2wapi.productservice.ProductService;
import com.b2w.droidwork.model.freight.Freight;
import com.b2w.droidwork.model.freight.FreightProduct;
import com.b2w.droidwork.model.freight.FreightWarning;
import com.b2w.droidwork.network.B2WPicasso;
import com.b2w.droidwork.network.service.ProductServicesApiService;
import com.b2w.droidwork.presenter.cart.CartView;
import com.b2w.droidwork.presenter.cart.line.CartLinePresenter;
import com.b2w.droidwork.presenter.cart.line.CartLinePresenterImpl;
import com.b2w.droidwork.presenter.cart.line.CartLineView;
import com.squareup.picasso.Transformation;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

public class CartLineCardView extends BaseCompatCardView implements CartLineView {

    private TextView mLineTitle;
    private ImageView mLineImage;
    private ImageView mContextualMenu;
    private TextView mSellerName;
    private TextView mPrice;
    private TextView mPriceFrom;
    private Spinner mQuantitySpinner;
    private TextView mWhiteLineDisclaimerTitle;
    private TextView mWhiteLineDisclaimer;
    private TextView mWhiteLineMoreInfo;
    private ProgressBar mPriceProgressBar;
    private TextView mOutOfStockTextView;
    private RelativeLayout mCartLineInfoLayout;
    private TextView mPostalResultTextView;
    private RelativeLayout mCartLineSelectorLayout;
    private ProgressBar mCartLineProgressBar;
    private CartLinePresenter mCartLinePresenter;
    private CartLine mCartLine;
    /**
     * Shared with other cards; because it is a ReplaySubject, it also hands a card that subscribes
     * late the freight results emitted before.
     */
    private ReplaySubject<Freight> mFreightPublishSubject;
    private ProductServicesApiService mProductServicesApiService;
    private RelativeLayout mProductServicesContainer;
    private TextView mServiceDisclaimer;
    private TextView mServicePrice;
    private AnalyticsHelper mAnalyticsHelper;
    /**
     * True until the spinner's first selection callback after setCartLine, so a programmatic
     * selection is not taken as a user quantity change.
     */
    private Boolean mFirstTime = true;
    private Context mContext;
    private CartView mCartView;
    /**
     * Read from the new_layout_cart extra of the cart_view feature, with false as the default when
     * the extra is absent.
     */
    private Boolean mNewLayoutCart;

    /**
     * Only ever set to true, by setSaved; nothing shown here resets it.
     */
    private Boolean mIsSaved = false;

    /**
     * The context must be a BaseActionBarActivity, because init casts it to tie the freight
     * subscription to that activity's lifecycle. The layout name goes to the base card, which also
     * supplies the mIdentifierUtils used for every lookup here.
     */
    public CartLineCardView(Context context, CartView cartView, ReplaySubject<Freight> freightPublishSubject) {
        super(context, null, "view_cart_line_card");
        mContext = context;
        mCartView = cartView;
        mAnalyticsHelper = AnalyticsHelper.getInstance(context);
        mCartLinePresenter = new CartLinePresenterImpl(this, cartView);
        mProductServicesApiService = new ProductServicesApiService(context);
        mFreightPublishSubject = freightPublishSubject;
        setRadius(0.0f);
        init();
    }

    private void init() {
        mFirstTime = true;
        // Boolean.valueOf gives true only for the text true in any case, so a missing extra or any
        // other value leaves the flag false.
        mNewLayoutCart = Boolean.valueOf(B2WApplication.getFeatureByService("cart_view").getExtra("new_layout_cart", "false"));

        mLineTitle = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_line_title"));
        mSellerName = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_line_seller"));
        mLineImage = (ImageView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_line_image"));
        mWhiteLineDisclaimerTitle = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_white_line_disclaimer_title"));
        mWhiteLineDisclaimer = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_white_line_disclaimer"));
        mWhiteLineMoreInfo = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_white_line_more_info"));
        mContextualMenu = (ImageView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_line_menu"));
        mQuantitySpinner = (Spinner) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_line_quantity_spinner"));
        mPriceProgressBar = (ProgressBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_line_progress_bar"));
        mPrice = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_line_price"));
        mPriceFrom = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_line_price_from"));
        mOutOfStockTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_line_out_of_stock"));
        mCartLineInfoLayout = (RelativeLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_line_info_layout"));
        mCartLineSelectorLayout = (RelativeLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_line_selector_layout"));
        mPostalResultTextView = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_line_postal_result"));
        mCartLineProgressBar = (ProgressBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_line_action_loading"));
        mProductServicesContainer = (RelativeLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_service_options_container"));
        mServiceDisclaimer = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_product_services_disclaimer_text"));
        mServicePrice = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_product_services_price"));

        // Both listeners are set once here; the popup handler reads mCartLine when it is clicked,
        // so setCartLine must already have run.
        mContextualMenu.setOnClickListener(onCartLinePopupPressed());
        mCartLineInfoLayout.setOnClickListener(onCartLineInfoClicked());

        setNoBorder(false);

        // bindToLifecycle ends the subscription with the activity's lifecycle, and observeOn
        // delivers results on the main thread so the view changes below run on the UI thread.
        mFreightPublishSubject
                .compose(((BaseActionBarActivity) mContext).<Freight>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Freight>() {
                               @Override
                               public void call(Freight freight) {

                                   // A null or failed freight result clears any delivery text
                                   // shown earlier instead of leaving it stale.
                                   if (freight == null || freight.hasErrors()) {
                                       hidePostalResult();
                                       return;
                                   }

                                   // One freight result quotes several products, so only products
                                   // this line contains are applied; results that arrive while no
                                   // line is set are skipped.
                                   for (FreightProduct freightProduct : freight.getFreightOptions().getProducts()) {

                                       if (getCartLine() != null && getCartLine().contains(freightProduct)) {
                                           updateFreight(freightProduct);
                                       }
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Errors are only printed; after an error the subscription ends
                                // and no later freight results reach this card.
                                throwable.printStackTrace();
                            }
                        });
    }

    /**
     * Picks one outcome per product, in this order: no warning shows the delivery time; a
     * marketplace warning shows the marketplace message; a warning without stock sets a nonzero
     * quantity to 0 and asks CartView to update the line; a warning carrying a quantity such as 3
     * shows the quantity message for 3; any other warning sets a nonzero quantity to 0. The checks
     * for a nonzero quantity stop a line already at 0 from being updated again on every freight
     * result.
     */
    private void updateFreight(FreightProduct freightProduct) {

        if (!freightProduct.hasWarning()) {
            showPostalResult(getDeliveryTimeString(freightProduct.getFreightTime()));
        } else {
            FreightWarning freightWarning = freightProduct.getWarning();

            if (freightWarning.isMarketplaceWarning()) {
                setMarketplaceWarning();
            } else if (!freightWarning.hasStock() && getCartLine().getQuantity() != 0) {
                getCartLine().setQuantity(0);
                mCartView.updateLine(this);
            } else if (freightWarning.getQuantity() != 0) {
                setQuantityWarning(freightWarning.getQuantity());
            } else if (getCartLine().getQuantity() != 0) {
                getCartLine().setQuantity(0);
                mCartView.updateLine(this);
            }
        }
    }

    /**
     * Joins the product_delivery_date string, a space, and the product_delivery_day plural, which
     * deliveryTime both selects and fills in, so 1 and 5 can get different plural wordings.
     */
    private String getDeliveryTimeString(Integer deliveryTime) {
        StringBuilder deliveryBuilder = new StringBuilder(mIdentifierUtils.getStringByIdentifier("product_delivery_date"));
        deliveryBuilder.append(" ").append(mIdentifierUtils.getQuantityStringIdByIdentifier("product_delivery_day", deliveryTime, deliveryTime));
        return deliveryBuilder.toString();
    }

    private View.OnClickListener onWhiteLineContainerClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the texts: while the more-info link is showing, a click swaps it for the
                // full disclaimer, and the next click swaps them back.
                if (mWhiteLineMoreInfo.getVisibility() == View.VISIBLE) {
                    mWhiteLineDisclaimer.setVisibility(View.VISIBLE);
                    mWhiteLineMoreInfo.setVisibility(View.GONE);
                } else {
                    mWhiteLineMoreInfo.setVisibility(View.VISIBLE);
                    mWhiteLineDisclaimer.setVisibility(View.GONE);
                }
            }
        };
    }

    private View.OnClickListener onCartLineInfoClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCartLinePresenter.showProduct();
            }
        };
    }

    private View.OnClickListener onCartLinePopupPressed() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new PopupMenu is built on each press and anchored to the pressed icon, so the
                // visibility of its items reflects the line's services at that moment.
                PopupMenu popupMenu = new PopupMenu(getContext(), view);
                popupMenu.getMenuInflater().inflate(mIdentifierUtils.getMenuByIdentifier("menu_cart_item"), popupMenu.getMenu());

                final MenuItem removeOperationItem = popupMenu.getMenu().findItem(mIdentifierUtils.getItemIdByIdentifier("remove_operation"));
                final MenuItem saveOperationItem = popupMenu.getMenu().findItem(mIdentifierUtils.getItemIdByIdentifier("save_operation"));
                final MenuItem chooseServiceItem = popupMenu.getMenu().findItem(mIdentifierUtils.getItemIdByIdentifier("choose_service"));

                // choose_service is hidden when the line has no services, so its branch below can
                // only fire for lines that have services.
                if (!mCartLine.hasServices()) {
                    chooseServiceItem.setVisible(false);
                }

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Removal is a quantity update to 0, the same path as choosing position 0
                        // in the spinner.
                        if (menuItem.getItemId() == removeOperationItem.getItemId()) {
                            mCartLinePresenter.onCartLineQuantityUpdate(0);
                            mAnalyticsHelper.trackAction(getContext().getString(R.string.analytics_key_action_cartline_remove));
                        }
                        if (menuItem.getItemId() == saveOperationItem.getItemId()) {
                            mCartLinePresenter.saveCartLine();
                            mAnalyticsHelper.trackAction(getContext().getString(R.string.analytics_key_action_cartline_save));
                        }
                        if (menuItem.getItemId() == chooseServiceItem.getItemId()) {
                            mCartLinePresenter.chooseProductService(getCartLine());
                        }
                        // Returning false reports the click as not consumed by this listener.
                        return false;
                    }
                });
                popupMenu.show();
            }
        };
    }

    /**
     * Must be called before the card reacts to freight, popup or loading callbacks. The presenter
     * receives the line first, and then the image, title and price are filled in here.
     */
    public void setCartLine(CartLine cartLine) {
        mCartLine = cartLine;
        mCartLinePresenter.setupCartLine(cartLine);
        // skipMemoryCache makes Picasso bypass its memory cache for this load. For out-of-stock
        // lines, the grayscale load below targets the same ImageView, and Picasso replaces this
        // request with that one.
        B2WPicasso.with(getContext()).load(mCartLine.getProduct().getImage()).skipMemoryCache().into(mLineImage);

        if (!mCartLine.hasStock()) {
            removeLineImageSaturation();
        }

        mLineTitle.setText(mCartLine.getProduct().getName());

        // Discounted lines show both prices through showPriceFrom, which adds its own prefixes;
        // other lines show only the sales price.
        if (cartLine.hasDiscount()) {
            showPriceFrom();
        } else {
            mPrice.setText(cartLine.getSalesPrice().prettyPrint());
        }

        // The spinner position is used directly as the quantity: position 0 is tracked as a
        // removal and position 3, for example, as an update to 3, and both are then sent to the
        // presenter.
        mQuantitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

                // Skips the first callback, which comes from the programmatic setSelection below
                // rather than from a user choice.
                if (!mFirstTime) {
                    if (pos == 0) {
                        mAnalyticsHelper.trackAction(getContext().getString(R.string.analytics_key_action_cartline_remove));
                    } else {
                        mAnalyticsHelper.trackAction(getContext().getString(R.string.analytics_key_action_cartline_update_quantity, pos));
                    }
                    mCartLinePresenter.onCartLineQuantityUpdate(pos);
                }
                mFirstTime = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Reset before the adapter and selection are set, so a card rebound to another line also
        // ignores its first callback.
        mFirstTime = true;

        mQuantitySpinner.setAdapter(new CartLineQuantityAdapter(getContext()));

        // The selection index equals the line's quantity; passing false sets it without animation.
        mQuantitySpinner.setSelection(mCartLine.getQuantity(), false);
    }

    @Override
    public CartLine getCartLine() {
        return mCartLine;
    }

    @Override
    public void showQuantityLoading() {
        // The progress bar takes the place of both price texts while the presenter updates the
        // quantity.
        mPriceProgressBar.setVisibility(View.VISIBLE);
        mPrice.setVisibility(View.GONE);
        mPriceFrom.setVisibility(View.GONE);
    }

    @Override
    public void hideQuantityLoading() {
        // The sales price is made visible again, and mPriceFrom too when the line is discounted.
        mPriceProgressBar.setVisibility(View.GONE);
        mPrice.setVisibility(View.VISIBLE);
        if (mCartLine.hasDiscount()) {
            mPriceFrom.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showSellerName() {
        // Builds the product_seller_disclaimer string and a space, then adds the partner name for
        // marketplace lines or the product_seller_brand string otherwise.
        final StringBuilder sellerDisclaimer = new StringBuilder(mIdentifierUtils.getStringByIdentifier("product_seller_disclaimer"));
        sellerDisclaimer.append(" ");

        if (mCartLine.isMarketPlace()) {
            sellerDisclaimer.append(mCartLine.getProduct().getPartnerName());
        } else {
            sellerDisclaimer.append(mIdentifierUtils.getStringByIdentifier("product_seller_brand"));
        }

        mSellerName.setText(sellerDisclaimer.toString());

        mSellerName.setVisibility(View.VISIBLE);
    }

    @Override
    public void showWhiteLineAlert() {
        mWhiteLineDisclaimerTitle.setVisibility(View.VISIBLE);
        mWhiteLineDisclaimer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideQuantitySelector() {
        // Replaces the whole quantity selector with the out-of-stock text, so no quantity can be
        // chosen.
        mCartLineSelectorLayout.setVisibility(View.GONE);
        mOutOfStockTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showOutOfStockStyle() {
        // Hides the seller, delivery and white-line texts and shows the image in grayscale,
        // leaving the out-of-stock text as the only status shown.
        mLineTitle.setTextColor(mIdentifierUtils.getColorByIdentifier("cart_text_color_line_out_of_stock"));
        mSellerName.setVisibility(View.GONE);
        hidePostalResult();
        mWhiteLineDisclaimerTitle.setVisibility(View.GONE);
        mWhiteLineDisclaimer.setVisibility(View.GONE);
        mOutOfStockTextView.setVisibility(View.VISIBLE);
        removeLineImageSaturation();
    }

    @Override
    public void showLoading() {
        // INVISIBLE rather than GONE keeps the space of the info layout, so the card keeps its
        // size while the progress bar shows.
        mCartLineInfoLayout.setVisibility(View.INVISIBLE);
        mCartLineProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mCartLineProgressBar.setVisibility(View.GONE);
        mCartLineInfoLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPostalResult(final String postalResult) {
        mPostalResultTextView.setText(postalResult);
        // The same text view also shows warnings in the error colour, so the normal colour is set
        // again on every call.
        mPostalResultTextView.setTextColor(mIdentifierUtils.getColorByIdentifier("freight_result"));
        mPostalResultTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showPriceFrom() {
        mPriceFrom.setVisibility(View.VISIBLE);
        // The de: and por: prefixes are fixed literals rather than strings looked up by name.
        mPriceFrom.setText("de: " + mCartLine.getPriceFromAmount().prettyPrint());
        mPrice.setText("por: " + mCartLine.getSalesPrice().prettyPrint());
    }

    @Override
    public void hidePostalResult() {
        mPostalResultTextView.setVisibility(View.GONE);
    }

    @Override
    public Boolean isSaved() {
        return mIsSaved;
    }

    @Override
    public void setSaved() {
        mIsSaved = true;
    }

    /**
     * Reloads the product image through a grayscale transformation; the key noSaturImg lets
     * Picasso keep this transformed result apart from the plain image in its cache.
     */
    private void removeLineImageSaturation() {
        B2WPicasso.with(getContext())
                .load(mCartLine.getProduct().getImage())
                .transform(new Transformation() {
                    @Override
                    public Bitmap transform(Bitmap source) {
                        return DrawingUtils.getInstance(getContext()).drawGrayScaleImage(source);
                    }

                    @Override
                    public String key() {
                        return "noSaturImg";
                    }
                })
                .into(mLineImage);
    }

    @Override
    public void setMarketplaceWarning() {
        // Marketplace and quantity warnings reuse the postal result view in the error colour and
        // replace any delivery time shown there.
        mPostalResultTextView.setText(mIdentifierUtils.getStringByIdentifier("freight_error_MARKETPLACE"));
        mPostalResultTextView.setTextColor(mIdentifierUtils.getColorByIdentifier("text_color_error"));
        mPostalResultTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setQuantityWarning(Integer quantity) {
        // The same quantity picks the plural form and fills it in; for example, 2 selects and
        // fills the form for 2.
        mPostalResultTextView.setText(mIdentifierUtils.getQuantityStringIdByIdentifier("freight_error_QUANTITY", quantity, quantity));
        mPostalResultTextView.setTextColor(mIdentifierUtils.getColorByIdentifier("text_color_error"));
        mPostalResultTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showCartLineServices(List<CartLineService> cartLineServiceList) {

        // The number of services both picks the plural and fills it in.
        mProductServicesContainer.setVisibility(View.VISIBLE);
        mServiceDisclaimer.setText(
                mContext.getResources().getQuantityString(R.plurals.cartline_service_quantity, cartLineServiceList.size(), cartLineServiceList.size()));

        // Starts from a new Money and reassigns each sum, so services at 10.00 and 15.00 give
        // 25.00; an empty list prints the starting value unchanged.
        Money totalServicePrice = new Money();

        for (CartLineService cartLineService : cartLineServiceList) {
            totalServicePrice = totalServicePrice.add(cartLineService.getSalesPrice());
        }

        mServicePrice.setText(totalServicePrice.prettyPrint());
    }

    @Override
    public void chooseProductService() {

        // Services are fetched on the io scheduler and delivered on the main thread, where the
        // activity is started; the sku, the store id and the line's current services are passed to
        // it.
        mProductServicesApiService.getServices(mCartLine.getSku(), mCartLine.getStoreId(), mCartLine.getSalesPrice())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<ProductService>>() {
                               @Override
                               public void call(List<ProductService> productServices) {

                                   // An empty result opens nothing, so choosing the menu item then
                                   // has no visible effect.
                                   if (!productServices.isEmpty()) {
                                       getContext().startActivity(ProductServicesActivity.newActivity(getContext(), productServices
                                               , mCartLine.getSku(), mCartLine.getStoreId(), mCartLine.getServices()));
                                   }
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Failures are only printed; no message is shown to the user.
                                throwable.printStackTrace();
                            }
                        });
    }
}
