/*
 * Shows a product's price, price-from, discount percentage, billet offer, card and brand-card
 * installment offers, and a SKU picker (a spinner or a fashion selector) inside one vertical
 * LinearLayout, implementing PaymentOptionsView so a presenter can drive it. Each show method
 * formats text through IdentifierUtils string resources and turns views visible, and each hide
 * method turns them GONE. Installment offers also reveal a "see all installment options" link, and
 * a padding view at the bottom is kept visible exactly when that link is not. SKU choices from
 * either picker leave as strings through one PublishSubject that callers get from
 * getSkuPublishSubject.
 */
package com.b2w.droidwork.customview.product.paymentoptions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.activity.BaseProductActivity;
import com.b2w.droidwork.adapter.ProductSkuListAdapter;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.customview.product.fashion.FashionSkuSelectionView;
import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.product.FashionSku;
import com.b2w.droidwork.model.product.FashionSkuList;
import com.b2w.droidwork.model.product.Sku;
import com.b2w.droidwork.presenter.product.paymentoptions.PaymentOptionsView;

import java.math.BigInteger;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;

/**
 * Many setters below only ever make views VISIBLE, so what is on screen depends on the whole
 * sequence of presenter calls and not just the last one.
 */
public class ProductPaymentOptionsView extends LinearLayout implements PaymentOptionsView {

    protected IdentifierUtils mIdentifierUtils;
    protected TextView mInstallmentsTextView;
    protected TextView mPriceTextView;
    protected TextView mPriceFromTextView;
    protected TextView mDiscountPercentPriceFromTextView;
    protected RelativeLayout mBilletLayout;
    protected TextView mBilletPriceTextView;
    protected TextView mBilletDiscountTextView;
    protected TextView mBrandInstallmentBoldTextView;
    protected TextView mInstallmentBoldTextView;
    protected TextView mBrandInstallmentTextView;
    protected TextView mCardBrandDiscountedTextView;
    protected Spinner mSkuSpinner;
    protected View mSkuDivider;
    protected View mEmptySpace;
    protected FashionSkuSelectionView mFashionSkuSelectionView;
    protected TextView mSeeAllInstallmentOptions;
    protected RelativeLayout mBrandInstallmentLayout;
    protected View mSeeAllInstallmentDivider;
    protected TextView mMarketPlaceName;
    protected RelativeLayout mInstallmentLayout;
    protected TextView mInstallmentTextView;
    protected TextView mCardDiscountedTextView;

    /**
     * Receives Sku.getValue() from the spinner listener and FashionSku.getSku() from the fashion
     * selector. Because it is a PublishSubject, a subscriber gets only the selections made after
     * it subscribes.
     */
    protected PublishSubject<String> mSkuPublishSubject;

    /**
     * Becomes true the first time showSeeAllInstallmentOptionsLayout runs and is never set back to
     * false in this class; shouldShowSeeAllInstallmentOptionsLayout reads it.
     */
    private Boolean mHasShownSeeAllInstallmentOptions;

	public ProductPaymentOptionsView(Context context, AttributeSet attrs) {
		super(context, attrs);

        mHasShownSeeAllInstallmentOptions = false;
        mSkuPublishSubject = PublishSubject.create();

        // Layouts, ids and strings are looked up by identifier name instead of generated R
        // constants, so every name below must match a resource in the app.
        mIdentifierUtils = IdentifierUtils.getInstance(context);

		// With attachToRoot set to true, the inflated children become children of this view, which
		// every findViewById call below depends on, so inflation must come first.
		LayoutInflater.from(context).inflate(
				mIdentifierUtils.getLayoutByIdentifier("view_product_payment_options"), this, true);

		setOrientation(LinearLayout.VERTICAL);

        mInstallmentsTextView = (TextView)
                findViewById(mIdentifierUtils.getItemIdByIdentifier("product_installments"));
        mPriceTextView = (TextView)
                findViewById(mIdentifierUtils.getItemIdByIdentifier("product_price"));
		mPriceFromTextView = (TextView)
				findViewById(mIdentifierUtils.getItemIdByIdentifier("product_price_from"));
        mDiscountPercentPriceFromTextView = (TextView)
                findViewById(mIdentifierUtils.getItemIdByIdentifier("discount_price_from"));
        mBilletLayout = (RelativeLayout)
                findViewById(mIdentifierUtils.getItemIdByIdentifier("billet_layout"));
        mBilletPriceTextView = (TextView)
                findViewById(mIdentifierUtils.getItemIdByIdentifier("product_billet_price"));
        mBilletDiscountTextView = (TextView)
                findViewById(mIdentifierUtils.getItemIdByIdentifier("product_billet_discount"));
        mBrandInstallmentBoldTextView = (TextView)
                findViewById(mIdentifierUtils.getItemIdByIdentifier("product_brand_installment_bold"));
        mInstallmentBoldTextView = (TextView)
                findViewById(mIdentifierUtils.getItemIdByIdentifier("product_installment_bold"));
        mBrandInstallmentTextView = (TextView)
                findViewById(mIdentifierUtils.getItemIdByIdentifier("product_brand_installment"));
        mCardBrandDiscountedTextView = (TextView)
                findViewById(mIdentifierUtils.getItemIdByIdentifier("card_brand_discount"));
        mSkuSpinner = (Spinner)
                findViewById(mIdentifierUtils.getItemIdByIdentifier("product_sku_spinner"));
        mSkuDivider = findViewById(mIdentifierUtils.getItemIdByIdentifier("product_sku_divider"));
        mEmptySpace = findViewById(mIdentifierUtils.getItemIdByIdentifier("product_empty_payment_options_padding"));
        mFashionSkuSelectionView = (FashionSkuSelectionView)
                findViewById(mIdentifierUtils.getItemIdByIdentifier("product_fashion_sku_selection"));
        mSeeAllInstallmentOptions = (TextView)
                findViewById((mIdentifierUtils.getItemIdByIdentifier("product_see_installment_options_layout")));
        mBrandInstallmentLayout = (RelativeLayout)
                findViewById((mIdentifierUtils.getItemIdByIdentifier("product_brand_installment_layout")));
        mSeeAllInstallmentDivider = findViewById(mIdentifierUtils.getItemIdByIdentifier("product_see_installment_options_divider"));
        mMarketPlaceName = (TextView)
                findViewById(mIdentifierUtils.getItemIdByIdentifier("market_place_seller_name"));
        mInstallmentLayout = (RelativeLayout)
				findViewById((mIdentifierUtils.getItemIdByIdentifier("product_installment_layout")));
        mInstallmentBoldTextView = (TextView)
                findViewById(mIdentifierUtils.getItemIdByIdentifier("product_installment_bold"));
        mInstallmentTextView = (TextView)
                findViewById(mIdentifierUtils.getItemIdByIdentifier("product_installments"));
        mCardDiscountedTextView = (TextView)
                findViewById(mIdentifierUtils.getItemIdByIdentifier("card_discount"));

        // The cast means the link only works when this view's Context is a BaseProductActivity;
        // any other Context throws ClassCastException on click.
        mSeeAllInstallmentOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseProductActivity)getContext()).showPaymentOptionsDialog();
            }
        });
	}

	@Override
	public void showProductPrice(Money price) {
		// Only the text changes: the view's visibility and the bottom padding are left alone.
		mPriceTextView.setText(price.prettyPrint());
	}

    @Override
    public void showDiscountPriceFrom(BigInteger discountPrice) {
        mDiscountPercentPriceFromTextView.setVisibility(View.VISIBLE);
        // The resource string is used as a format template, with discountPrice passed in as its
        // argument.
        mDiscountPercentPriceFromTextView.setText(
                mIdentifierUtils.getStringByIdentifier("product_price_from_discount", discountPrice));
        shouldShowOrHideBlankSpaceAtBottom();
    }

	@Override
	public void showProductPriceFrom(Money priceFrom) {
		mPriceFromTextView.setVisibility(View.VISIBLE);
        mPriceFromTextView.setText(priceFrom.prettyPrint());
        shouldShowOrHideBlankSpaceAtBottom();
	}

    //region Show Billet/Installments

    @Override
    public void showBilletDiscount(Money billetPrice, String discountPercent) {
        // Both texts are set before the check, so the billet views keep their new text even when
        // they stay hidden.
        mBilletPriceTextView.setText(mIdentifierUtils.getStringByIdentifier(
                "product_billet_text_price", billetPrice.prettyPrint()));
        mBilletDiscountTextView.setText(mIdentifierUtils.getStringByIdentifier("product_billet_text_discount",
                discountPercent));

        // The blank check reads the formatted text, so the outcome depends on the resource
        // template as well as on discountPercent. If the text is blank, nothing is hidden either;
        // the views keep whatever visibility they already had.
        if (StringUtils.isNotBlank(mBilletDiscountTextView.getText())) {
            mBilletLayout.setVisibility(View.VISIBLE);
            mBilletPriceTextView.setVisibility(View.VISIBLE);
            mBilletDiscountTextView.setVisibility(View.VISIBLE);
        }
        shouldShowOrHideBlankSpaceAtBottom();
    }

    @Override
    public void showBrandSingleMaxInstallmentValue(Money brandSingleInstallmentPrice, String installment) {
        // The bold line holds the single-payment price, and the second line holds the installment
        // wording for the given installment.
        mBrandInstallmentBoldTextView.setText(mIdentifierUtils.getStringByIdentifier(
                "product_billet_text_no_parcel", brandSingleInstallmentPrice.prettyPrint()));
        mBrandInstallmentTextView.setText(mIdentifierUtils.getStringByIdentifier(
                "product_installment_with_single_installment_discount", installment));

        // The two-line layout is shown first, then the link; the padding is recomputed last, after
        // both.
        setBrandInstallmentDoubleLine();
        showSeeAllInstallmentOptionsLayout();
        shouldShowOrHideBlankSpaceAtBottom();
    }

    @Override
    public void showBrandSingleMaxDiscountedInstallmentValue(Money brandSingleInstallmentPrice, Money brandInstallmentPrice, String installment) {
        mBrandInstallmentBoldTextView.setText(mIdentifierUtils.getStringByIdentifier(
                "product_billet_text_no_parcel", brandSingleInstallmentPrice.prettyPrint()));
        mBrandInstallmentTextView.setText(mIdentifierUtils.getStringByIdentifier(
                "product_brand_installment_with_single_installment_discount", brandInstallmentPrice.prettyPrint(), installment));

        setBrandInstallmentDoubleLine();
        showSeeAllInstallmentOptionsLayout();
        shouldShowOrHideBlankSpaceAtBottom();
    }

    @Override
    public void showBrandMaxInstallmentValue(String installment) {
        mBrandInstallmentBoldTextView.setText(mIdentifierUtils.getStringByIdentifier("product_installment",
                installment));

        // Single-line mode hides the second text view, so only this bold text is shown.
        setBrandInstallmentSingleLine();
        showSeeAllInstallmentOptionsLayout();
        shouldShowOrHideBlankSpaceAtBottom();
    }

    @Override
    public void showBrandMaxDiscountedInstallmentValue(Money brandInstallmentPrice, String installment) {
        mBrandInstallmentBoldTextView.setText(mIdentifierUtils.getStringByIdentifier("product_brand_installment",
                brandInstallmentPrice.prettyPrint(), installment));

        setBrandInstallmentSingleLine();
        showSeeAllInstallmentOptionsLayout();
        shouldShowOrHideBlankSpaceAtBottom();
    }

    /**
     * Unlike the other brand offers, this one does not call showSeeAllInstallmentOptionsLayout, so
     * the link keeps whatever visibility it had before.
     */
    @Override
    public void showBrandSingleInstallmentValue(Money productPrice) {
        mBrandInstallmentBoldTextView.setText(mIdentifierUtils.getStringByIdentifier(
                "product_billet_text_no_parcel", productPrice.prettyPrint()));

        setBrandInstallmentSingleLine();
        shouldShowOrHideBlankSpaceAtBottom();
    }

    /**
     * Shows only the bold line and gives it a top margin of DimensionUtils.dimenInPixels(context,
     * 4). The cast needs the parent to supply MarginLayoutParams, which RelativeLayout does.
     */
    private void setBrandInstallmentSingleLine() {
        mBrandInstallmentBoldTextView.setVisibility(View.VISIBLE);
        mBrandInstallmentTextView.setVisibility(View.GONE);
        mBrandInstallmentLayout.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) mBrandInstallmentBoldTextView.getLayoutParams();
        layoutParams.setMargins(0, DimensionUtils.dimenInPixels(getContext(), 4), 0, 0);
        mBrandInstallmentBoldTextView.setLayoutParams(layoutParams);

        shouldShowOrHideBlankSpaceAtBottom();
    }

    /**
     * This does not reset the margin set by the single-line mode, so after a single-line call the
     * bold line keeps that top margin.
     */
    private void setBrandInstallmentDoubleLine() {
        mBrandInstallmentBoldTextView.setVisibility(View.VISIBLE);
        mBrandInstallmentTextView.setVisibility(View.VISIBLE);
        mBrandInstallmentLayout.setVisibility(View.VISIBLE);
        shouldShowOrHideBlankSpaceAtBottom();
        shouldShowOrHideBlankSpaceAtBottom();
    }

    // TODO: We need to get rid off all string formatting logic in view layer!
    @Override
    public void showSingleMaxDiscountedInstallmentValue(Money singleInstallmentPrice, Money installmentPrice,
                                                        String installment, String discountedInstallmentPercent) {
        // The card-installment counterpart of showBrandSingleMaxDiscountedInstallmentValue: it
        // also fills the card-discount percentage, which setInstallmentDoubleLine makes visible.
        mInstallmentBoldTextView.setText(mIdentifierUtils.getStringByIdentifier(
                "product_billet_text_no_parcel", singleInstallmentPrice.prettyPrint()));
        mInstallmentTextView.setText(mIdentifierUtils.getStringByIdentifier(
                "product_brand_installment_with_single_installment_discount", installmentPrice.prettyPrint(), installment));
        mCardDiscountedTextView.setText(mIdentifierUtils.getStringByIdentifier("product_card_text_discount",
                discountedInstallmentPercent));

        setInstallmentDoubleLine();
        showSeeAllInstallmentOptionsLayout();
        shouldShowOrHideBlankSpaceAtBottom();
    }

    @Override
    public void showMaxInstallmentValue(String installment) {
        mInstallmentBoldTextView.setText(mIdentifierUtils.getStringByIdentifier("product_installment",
                installment));

        setInstallmentSingleLine();
        showSeeAllInstallmentOptionsLayout();
        shouldShowOrHideBlankSpaceAtBottom();
    }

    @Override
    public void showMaxDiscountedInstallmentValue(Money brandInstallmentPrice, String installment) {
        mInstallmentBoldTextView.setText(mIdentifierUtils.getStringByIdentifier("product_brand_installment",
                brandInstallmentPrice.prettyPrint(), installment));

        setInstallmentSingleLine();
        showSeeAllInstallmentOptionsLayout();
        shouldShowOrHideBlankSpaceAtBottom();
    }

    @Override
    public void showSingleInstallmentValue(Money productDiscountedPrice, String discountedInstallmentPercent) {

        // setInstallmentSingleLine leaves mCardDiscountedTextView's visibility unchanged, so the
        // discount text set here shows only if an earlier call such as setInstallmentDoubleLine
        // already made it visible.
        mInstallmentBoldTextView.setText(mIdentifierUtils.getStringByIdentifier(
                "product_billet_text_no_parcel", productDiscountedPrice.prettyPrint()));
        mCardDiscountedTextView.setText(mIdentifierUtils.getStringByIdentifier("product_card_text_discount",
                discountedInstallmentPercent));

        setInstallmentSingleLine();
        shouldShowOrHideBlankSpaceAtBottom();
    }

    /**
     * Mirrors setBrandInstallmentSingleLine for the card-installment views, including the 4-unit
     * top margin on the bold line.
     */
    private void setInstallmentSingleLine() {
        mInstallmentBoldTextView.setVisibility(View.VISIBLE);
        mInstallmentTextView.setVisibility(View.GONE);
        mInstallmentLayout.setVisibility(View.VISIBLE);

        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) mInstallmentBoldTextView.getLayoutParams();
        layoutParams.setMargins(0, DimensionUtils.dimenInPixels(getContext(), 4), 0, 0);
        mInstallmentBoldTextView.setLayoutParams(layoutParams);

        shouldShowOrHideBlankSpaceAtBottom();
    }

    /**
     * Also makes the card-discount text visible; the single-line mode does not hide it again.
     */
    private void setInstallmentDoubleLine() {
        mInstallmentBoldTextView.setVisibility(View.VISIBLE);
        mInstallmentTextView.setVisibility(View.VISIBLE);
        mInstallmentLayout.setVisibility(View.VISIBLE);
        mCardDiscountedTextView.setVisibility(View.VISIBLE);
        shouldShowOrHideBlankSpaceAtBottom();
        shouldShowOrHideBlankSpaceAtBottom();
    }

    /**
     * Setting the link VISIBLE before the padding check makes that check hide the empty space.
     */
    private void showSeeAllInstallmentOptionsLayout() {
        mHasShownSeeAllInstallmentOptions = true;
        mSeeAllInstallmentDivider.setVisibility(View.VISIBLE);
        mSeeAllInstallmentOptions.setVisibility(View.VISIBLE);
        shouldShowOrHideBlankSpaceAtBottom();
        shouldShowOrHideBlankSpaceAtBottom();
    }

    @Override
    public void hideBrandInstallments() {
        // The layout must be hidden before the check below runs, because that check reads this
        // layout's visibility to decide whether the link goes away.
        mBrandInstallmentLayout.setVisibility(View.GONE);
        shouldHideSeeAllInstallmentOptionsLayout();
        shouldShowOrHideBlankSpaceAtBottom();
        shouldShowOrHideBlankSpaceAtBottom();
    }

    @Override
    public void hideInstallments() {
        // Hides the installment text and its layout, then lets the check drop the link only if the
        // brand layout is hidden too.
        mInstallmentsTextView.setVisibility(View.GONE);
        mInstallmentLayout.setVisibility(View.GONE);
        shouldHideSeeAllInstallmentOptionsLayout();
        shouldShowOrHideBlankSpaceAtBottom();
        shouldShowOrHideBlankSpaceAtBottom();
    }
    //endregion

    private void shouldShowSeeAllInstallmentOptionsLayout() {
        // The link comes back only if it was shown at some point and the brand layout or the
        // installments text is still visible. Otherwise only the padding is recomputed.
        if( mHasShownSeeAllInstallmentOptions &&
                (mBrandInstallmentLayout.getVisibility() == View.VISIBLE ||
                        mInstallmentsTextView.getVisibility() == View.VISIBLE) ) {
            showSeeAllInstallmentOptionsLayout();
        }
        shouldShowOrHideBlankSpaceAtBottom();
    }

    private void shouldHideSeeAllInstallmentOptionsLayout() {
        // The link is removed only when both the brand layout and the installment layout are
        // hidden. If either one is visible, the link is left as it is.
        if (!(mBrandInstallmentLayout.getVisibility() == VISIBLE) &&
                !(mInstallmentLayout.getVisibility() == VISIBLE) ) {
            mSeeAllInstallmentDivider.setVisibility(View.GONE);
            mSeeAllInstallmentOptions.setVisibility(View.GONE);
        }
        shouldShowOrHideBlankSpaceAtBottom();
    }

    @Override
	public void showSkuSelector(final List<Sku> skuList) {
		mSkuSpinner.setVisibility(View.VISIBLE);
		mSkuDivider.setVisibility(View.VISIBLE);
		// The adapter and the listener are built from the same skuList, so a spinner position
		// indexes the same Sku in both.
		mSkuSpinner.setAdapter(new ProductSkuListAdapter(getContext(), skuList));
		mSkuSpinner.setOnItemSelectedListener(getSkuListener(skuList));
	}

	@Override
	public void showFashionSkuSelector(FashionSkuList fashionSkuList) {
		mFashionSkuSelectionView.setVisibility(VISIBLE);
		mSkuDivider.setVisibility(View.VISIBLE);
		mFashionSkuSelectionView.setFashionSkuList(fashionSkuList);
		// The returned subscription is not kept; it lives as long as the selector's subject, and
		// each further call to this method adds another subscriber that also forwards selections.
		mFashionSkuSelectionView.getFashionSkuPublishSubject()
				.filter(new Func1<FashionSku, Boolean>() {
                    @Override
                    public Boolean call(FashionSku fashionSku) {
                        // Null items are dropped here, so the fashionSku.getSku() call below never
                        // runs on null.
                        return fashionSku != null;
                    }
                })
				.subscribe(new Action1<FashionSku>() {
					@Override
					public void call(FashionSku fashionSku) {
                        getSkuPublishSubject().onNext(fashionSku.getSku());
					}
				});
	}

    //region Hide items

    @Override
    public void hideBilletDiscount() {
        // Only the two texts are hidden; mBilletLayout keeps its current visibility.
        mBilletPriceTextView.setVisibility(View.GONE);
        mBilletDiscountTextView.setVisibility(View.GONE);
        shouldShowOrHideBlankSpaceAtBottom();
    }

    @Override
	public void hideProductPriceFrom() {
        // Unlike the other hide methods, this one does not recompute the bottom padding.
        mPriceFromTextView.setVisibility(View.GONE);
	}
    //endregion

    //region Getter's and Helpers

	@Override
	public PublishSubject<String> getSkuPublishSubject() {
		return mSkuPublishSubject;
	}

	@Override
	public ReplaySubject<Map<FashionSku, String>> getFashionSkuTitleReplaySubject() {
		// Passes straight through to the fashion selector, so it relies on
		// product_fashion_sku_selection existing in the inflated layout.
		return mFashionSkuSelectionView.getFashionSkuTitleReplaySubject();
	}

	@Override
	public String getMissingOption() {
		return mFashionSkuSelectionView.getMissingOption();
	}

	public void setSelectedModel(int selectedModel) {
		// selectedModel is a position in the spinner's adapter. If it changes the selection, the
		// spinner's listener can publish the matching SKU value.
		mSkuSpinner.setSelection(selectedModel);
	}

    /**
     * Protected and given the list as a parameter, so subclasses can replace how a spinner pick is
     * turned into an emission.
     */
    protected AdapterView.OnItemSelectedListener getSkuListener(final List<Sku> skus) {
		return new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position,
									   long id) {
                // The SKU value is emitted before the analytics screen is tracked. Subscribers to
                // the PublishSubject run synchronously here, on the same thread as the selection
                // callback.
                getSkuPublishSubject().onNext(skus.get(position).getValue());
                AnalyticsHelper.getInstance(getContext()).trackScreen(
                        mIdentifierUtils.getStringByIdentifier("analytics_key_product_sku_selector"));
			}

			// Clearing the selection emits nothing, so subscribers keep the last SKU they
			// received.
			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		};
	}
    /**
     * Public, so code outside this class can also recompute the padding. Any state other than
     * VISIBLE, including INVISIBLE, counts as "link not shown". For example, after
     * hideBrandInstallments and hideInstallments both run, the link is GONE, so the empty space
     * becomes VISIBLE. The result depends only on current visibility, so calling this twice in a
     * row gives the same result as calling it once.
     */
    public void shouldShowOrHideBlankSpaceAtBottom() {
        if (mSeeAllInstallmentOptions.getVisibility() != VISIBLE){
            mEmptySpace.setVisibility(VISIBLE);
        }else{
            mEmptySpace.setVisibility(GONE);
        }
    }
    //endregion
}
