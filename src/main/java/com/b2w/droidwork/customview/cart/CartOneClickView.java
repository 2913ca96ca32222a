/*
 * Shows a saved credit card, a delivery address and installment choices for one-click checkout,
 * and reports the shopper's pick back to a controller. A controller pushes data in through
 * showCreditCard, showAddress and showInstallments. showInstallments reveals the detail views,
 * hides the progress bar and marks the view as loaded; hiding the whole view with GONE clears that
 * flag again. Picking a spinner row forwards the chosen InstallmentOption to the controller, so
 * setOneClickController must run before installments are shown. The getters read back the
 * spinner's current selection, the stored brand and the security code.
 */
package com.b2w.droidwork.customview.cart;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.adapter.cart.spinner.InstallmentsAdapter;
import com.b2w.droidwork.model.b2wapi.address.Address;
import com.b2w.droidwork.model.b2wapi.cart.installment.InstallmentOption;
import com.b2w.droidwork.model.b2wapi.cart.installment.Installments;
import com.b2w.droidwork.model.b2wapi.creditcard.CreditCard;
import com.b2w.droidwork.presenter.cart.checkout.oneclick.OneClickController;
import com.b2w.droidwork.presenter.cart.checkout.oneclick.OneClickView;

public class CartOneClickView extends LinearLayout implements OneClickView {
    /**
     * Removed from the stored brand by getCreditCardBrand, so a brand "CARTAO_X" is reported as
     * "X".
     */
    public static final String CREDIT_CARD_BRAND_PREFIX = "CARTAO_";

    private OneClickController mOneClickController;

    private LinearLayout mPaymentLayout;

    private Address mAddress;

    private CreditCard mCreditCard;

    private Installments mInstallments;

    private String mCreditCardBrand;

    private Drawable mCardDrawable;

    private ProgressBar mProgressBar;

    private TextView mCCDisclaimer;
    private TextView mAddressDisclaimer;
    private TextView mCCNumber;
    private ImageView mCCImageView;
    private TextView mCCName;
    private TextView mCCAddress;
    /**
     * Only stored by setSecurityCode and returned by getSecurityCode; no view in this class
     * displays it.
     */
    private String mSecurityCode;
    private Spinner mInstallmentsSpinner;
    private View mSpinnerUnderscore;

    /**
     * Read once at construction; init uses it to decide whether a layout transition is installed.
     */
    private int mCurrentApiVersion = Build.VERSION.SDK_INT;
    /**
     * Set true by showAllItems and back to false when the view is hidden with GONE; isLoaded
     * reports it.
     */
    private Boolean mIsLoaded = false;
    private IdentifierUtils mIdentifierUtils;

    public CartOneClickView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        // init must run after mIdentifierUtils is set, because every layout and view id lookup
        // goes through it.
        init();
    }

    private void init() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // attachToRoot is true, so the inflated children become children of this layout and the
        // findViewById calls below can reach them.
        inflater.inflate(mIdentifierUtils.getLayoutByIdentifier("view_one_click_cart_footer"), this, true);
        setOrientation(LinearLayout.VERTICAL);

        // LayoutTransition.disableTransitionType needs API 16, so on older versions no transition
        // is installed and visibility changes happen without animation.
        if (mCurrentApiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
            final LayoutTransition lt = new LayoutTransition();
            // Only the DISAPPEARING type is turned off: views that hide vanish at once, while
            // appearing views and layout changes still animate.
            lt.disableTransitionType(LayoutTransition.DISAPPEARING);
            setLayoutTransition(lt);
        }

        mProgressBar = (ProgressBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_one_click_loading"));
        mCCDisclaimer = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_one_click_card_disclaimer"));
        mAddressDisclaimer = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_one_click_address_disclaimer"));
        mCCImageView = (ImageView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_cc_brand_image"));
        mCCNumber = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_cc_number"));
        mCCName = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_cc_name"));
        mCCAddress = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_one_click_address"));
        mInstallmentsSpinner = (Spinner) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_installments_selector"));
        mSpinnerUnderscore = findViewById(mIdentifierUtils.getItemIdByIdentifier("spinner_underscore"));
        mPaymentLayout = (LinearLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_one_click_payment_layout"));
    }

    @Override
    public void showCreditCard(final CreditCard creditCard, final String cardBrand) {
        // The drawable name is "ic_" plus the lowercased brand, so "CARTAO_X" looks up
        // "ic_cartao_x". cardBrand must not be null here.
        mCardDrawable = mIdentifierUtils.getDrawableByIdentifier("ic_" + cardBrand.toLowerCase());

        mCreditCard = creditCard;
        mCreditCardBrand = cardBrand;

        mCCNumber.setText(mCreditCard.getNumber());

        // With no matching drawable, the image view keeps whatever image it already shows.
        if (mCardDrawable != null) {
            mCCImageView.setImageDrawable(mCardDrawable);
        }

        mCCName.setText(mCreditCard.getHolderName());
    }

    @Override
    public void showAddress(final Address address) {
        mAddress = address;

        // The string resource is formatted with five arguments in this order: street,
        // neighborhood, city, state and zip code.
        mCCAddress.setText(mIdentifierUtils.getStringByIdentifier("address_checkout_one_click", mAddress.getAddress(), mAddress.getNeighborhood(), mAddress.getCity(), mAddress.getState(), mAddress.getZipCode()));
    }

    @Override
    public void showInstallments(final Installments installments) {
        mInstallments = installments;
        // A new adapter is built on each call, which replaces the previous rows and their
        // selection.
        mInstallmentsSpinner.setAdapter(new InstallmentsAdapter(getContext(), mInstallments));
        mInstallmentsSpinner
            .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> parent, final View v, final int position,
                    final long id) {
                    // An Android Spinner also reports the row it selects after an adapter is set,
                    // so the controller can get a value with no user action. mOneClickController
                    // must already be set at that point.
                    mOneClickController
                        .updateInstallmentValue((InstallmentOption) parent
                            .getItemAtPosition(position));
                }

                // Clearing the selection sends nothing to the controller.
                @Override
                public void onNothingSelected(final AdapterView<?> parent) {

                }
            });
        // The detail views appear only once installments arrive, even if the card and address were
        // shown earlier.
        showAllItems();
    }

    private void showAllItems() {
        mCCDisclaimer.setVisibility(VISIBLE);
        mCCNumber.setVisibility(VISIBLE);
        mCCImageView.setVisibility(VISIBLE);
        mCCName.setVisibility(VISIBLE);
        mAddressDisclaimer.setVisibility(VISIBLE);
        mCCAddress.setVisibility(VISIBLE);
        mInstallmentsSpinner.setVisibility(VISIBLE);
        mSpinnerUnderscore.setVisibility(VISIBLE);
        mProgressBar.setVisibility(GONE);
        mIsLoaded = true;
    }

    @Override
    public void setVisibility(final int visibility) {
        super.setVisibility(visibility);

        // Only GONE resets the loaded flag; INVISIBLE leaves it true.
        if (visibility == GONE) {
            mIsLoaded = false;
        }
    }

    @Override
    public void setOneClickController(final OneClickController oneClickController) {
        mOneClickController = oneClickController;
    }

    @Override
    public Integer getInstallmentQuantity() {
        // Call this only after showInstallments and while hasInstallmentSelected is true. The
        // spinner position indexes the same list the adapter was built from, so position 2 returns
        // the quantity of the third option.
        return mInstallments.getInstallmentOptions()
            .get(mInstallmentsSpinner.getSelectedItemPosition()).getQuantity();
    }

    @Override
    public Boolean isLoaded() {
        return mIsLoaded;
    }

    @Override
    public void hideOneClickPayment() {
        mPaymentLayout.setVisibility(GONE);
    }

    @Override
    public void showOneClickPayment() {
        mPaymentLayout.setVisibility(VISIBLE);
    }

    @Override
    public Boolean hasInstallmentSelected() {
        // This is false until an adapter with at least one row is set and a row is selected.
        return mInstallmentsSpinner.getSelectedItem() != null;
    }

    @Override
    public InstallmentOption getSelectedInstallmentOption() {
        // The cast relies on InstallmentsAdapter rows being InstallmentOption objects, and the
        // result is null when nothing is selected.
        return (InstallmentOption) mInstallmentsSpinner.getSelectedItem();
    }

    @Override
    public String getSecurityCode() {
        return mSecurityCode;
    }

    @Override
    public void setSecurityCode(String securityCode) {
        mSecurityCode = securityCode;
    }

    @Override
    public String getCreditCardBrand() {
        // A brand never set yields an empty string. replace removes every occurrence of the
        // prefix, not only a leading one.
        return mCreditCardBrand == null ? "" : mCreditCardBrand.replace(CREDIT_CARD_BRAND_PREFIX, "");
    }
}
