/*
 * Base for the account card that shows and toggles one-click buying: a switch, the stored credit
 * card and its address, a loading bar and a retry link. getOneClickInfo fetches the customer's
 * one-click settings and, when they are present, fetches the card and address together and shows
 * them; deleteOneClick removes the card when the switch is turned off. The customer constructor
 * supplies the customer, token and API services that every request reads, and it starts the first
 * load. Subclasses build the views in init and choose the background and the add-card intent.
 */
package com.b2w.droidwork.customview.account.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.activity.account.BaseRegisterActivity;
import com.b2w.droidwork.model.b2wapi.address.Address;
import com.b2w.droidwork.model.b2wapi.creditcard.CreditCard;
import com.b2w.droidwork.model.b2wapi.customer.Customer;
import com.b2w.droidwork.model.b2wapi.customer.OneClickInfo;
import com.b2w.droidwork.model.b2wapi.response.AddressListResponse;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.network.service.AddressApiService;
import com.b2w.droidwork.network.service.CreditCardApiService;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public abstract class MyAccountCreditCardView extends LinearLayout {

    /**
     * mAddress and mCreditCard are filled from the combined card and address responses; both must
     * be non-null for the details to be shown.
     */
    protected Address mAddress;
    protected CreditCard mCreditCard;
    /**
     * Set from the latest one-click response and cleared after a successful delete;
     * hasOneClickInfo reads it.
     */
    protected OneClickInfo mOneClickInfo;
    protected Customer mCustomer;
    protected String mToken;

    protected LinearLayout mCardView;
    protected TextView mAddressTextView;
    protected ImageView mCardBrand;
    protected TextView mNumber;
    protected TextView mName;
    protected TextView mRefreshTextView;
    protected TextView mOneClickDisclaimerTextView;
    protected ProgressBar mProgressBar;
    protected Switch mCCSwitch;
    protected LinearLayout mOneClickInfoView;

    protected CreditCardApiService mCreditCardApiService;
    protected AddressApiService mAddressApiService;
    protected IdentifierUtils mIdentifierUtils;

    public MyAccountCreditCardView(Context context) {
        this(context, null);
    }

    public MyAccountCreditCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * init must assign mCCSwitch and mRefreshTextView before the listeners are attached here,
     * along with every other view field used later.
     */
    public MyAccountCreditCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        mCCSwitch.setOnCheckedChangeListener(onOneClickCheckChanged());
        mRefreshTextView.setOnClickListener(onRefreshTextClicked());
    }

    /**
     * The services are created after init has run, so init cannot use them; the first load passes
     * firstTime true, so a missing one-click setup only unchecks the switch.
     */
    public MyAccountCreditCardView(Context context, Customer customer, String token) {
        this(context);
        mCustomer = customer;
        mToken = token;
        mCreditCardApiService = new CreditCardApiService(getContext());
        mAddressApiService = new AddressApiService(getContext());
        mIdentifierUtils = IdentifierUtils.getInstance(getContext());
        setBackground();
        getOneClickInfo(true);
    }

    /**
     * The view's own bottom padding becomes 8 dp and the card gets 16 dp on every side; padding is
     * set after the background because assigning a background drawable can replace a view's
     * padding.
     */
    protected void setBackground(){
        mCardView.setBackgroundResource(getBackgroundResource());
        int padding8dip = DimensionUtils.dimenInPixels(getContext(), 8);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), padding8dip);
        int padding16dip = DimensionUtils.dimenInPixels(getContext(), 16);
        mCardView.setPadding(padding16dip, padding16dip, padding16dip, padding16dip);
    }

    /**
     * Turning the switch on re-fetches with firstTime false, so a customer without one-click is
     * sent to add a card; turning it off deletes the stored card only when one-click info is
     * loaded, and shows the disclaimer.
     */
    protected CompoundButton.OnCheckedChangeListener onOneClickCheckChanged() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setBackground();
                if (isChecked) {
                    getOneClickInfo(false);
                }
                else {
                    if (hasOneClickInfo()) {
                        deleteOneClick();
                        mOneClickDisclaimerTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        };
    }

    protected View.OnClickListener onRefreshTextClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        };
    }

    /**
     * Requests run on the io scheduler and results arrive on the main thread. For each response,
     * doOnNext stores it and then the subscriber's onNext updates the switch; only when the stream
     * completes does doOnCompleted hide loading and, if one-click info is present, start the card
     * and address lookup. An error hides loading and offers the retry link instead.
     */
    protected void getOneClickInfo(final boolean firstTime) {
        //Switch loading
        showLoading();

        mCreditCardApiService.getOneClickInfo(mCustomer.getId(), mToken)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        hideLoading();
                        showRefreshButton();
                    }
                })
                .doOnNext(new Action1<OneClickInfo>() {
                    @Override
                    public void call(OneClickInfo oneClickInfo) {
                        mOneClickInfo = oneClickInfo;
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        //Switch loading
                        hideLoading();
                        if (hasOneClickInfo()){
                            //Address and credit info
                            Observable.combineLatest(mCreditCardApiService.getCreditCardInfo(mCustomer.getId(), mOneClickInfo.getCreditCardId(), mToken),
                                    mAddressApiService.getAddress(mCustomer.getId(), mOneClickInfo.getAddressId(), mToken),
                                    new Func2<CreditCard, AddressListResponse, Object>() {
                                        @Override
                                        public Object call(CreditCard creditCard, AddressListResponse addressListResponse) {
                                            if (!creditCard.hasErrors() && !addressListResponse.hasErrors()){
                                                mAddress = addressListResponse.getAddressList().get(0);
                                                mCreditCard = creditCard;
                                            }
                                            return null;
                                        }
                                    })
                                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                    .subscribe(new Action1<Object>() {
                                        @Override
                                        public void call(Object o) {
                                            if (mAddress != null && mCreditCard != null){
                                                hideRefreshButton();
                                                showAddressInfo();
                                                showCreditCardInfo();
                                            }
                                            else {
                                                showRefreshButton();
                                            }
                                        }
                                    }, new Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            throwable.printStackTrace();
                                            showRefreshButton();
                                        }
                                    });
                        }
                    }
                })
                .subscribe(new Action1<OneClickInfo>() {
                    @Override
                    public void call(OneClickInfo oneClickInfo) {
                        // A response without errors that has one-click set checks the switch;
                        // otherwise a user-initiated call (firstTime false) opens the add-card
                        // screen for a result with ADD_ONE_CLICK_REQUEST_CODE, and a first load or
                        // reload unchecks the switch.
                        if (!oneClickInfo.hasErrors() && hasOneClickInfo()){
                            setSwitchChecked(true);
                        }
                        else if (!firstTime) {
                            ((Activity)getContext()).startActivityForResult(getAddCreditCardActivityIntent(), BaseRegisterActivity.ADD_ONE_CLICK_REQUEST_CODE);
                        }
                        else {
                            setSwitchChecked(false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Logged and shown by doOnError above.
                    }
                });
    }

    /**
     * Shows the card and address block and hides the retry link and disclaimer; showRefreshButton
     * below does the reverse.
     */
    private void hideRefreshButton() {
        mRefreshTextView.setVisibility(View.GONE);
        mOneClickDisclaimerTextView.setVisibility(View.GONE);
        mOneClickInfoView.setVisibility(View.VISIBLE);
    }

    private void showRefreshButton() {
        mOneClickDisclaimerTextView.setVisibility(View.GONE);
        mRefreshTextView.setVisibility(View.VISIBLE);
        mOneClickInfoView.setVisibility(View.GONE);
    }

    /**
     * The listener is detached around setChecked so a programmatic change does not run
     * onOneClickCheckChanged, which would fetch again or delete the card. Unchecking also shows
     * the disclaimer.
     */
    protected void setSwitchChecked(Boolean bool){
        if (!bool) {
            mOneClickDisclaimerTextView.setVisibility(View.VISIBLE);
        }
        mCCSwitch.setOnCheckedChangeListener(null);
        mCCSwitch.setChecked(bool);
        mCCSwitch.setOnCheckedChangeListener(onOneClickCheckChanged());
    }

    /**
     * Requires mOneClickInfo to be non-null, which the switch handler checks through
     * hasOneClickInfo. On success the details are hidden and the one-click and card fields are
     * cleared, so a later hasOneClickInfo returns false.
     */
    protected void deleteOneClick() {
        //Switch loading
        showLoading();

        mCreditCardApiService.removeCreditCard(mCustomer.getId(), mOneClickInfo.getCreditCardId(), mToken)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        hideLoading();
                    }
                })
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        //Switch loading
                        hideLoading();
                    }
                })
                .subscribe(new Action1<BaseApiResponse>() {
                    @Override
                    public void call(BaseApiResponse baseApiResponse) {
                        mOneClickInfoView.setVisibility(View.GONE);
                        mOneClickInfo = null;
                        mCreditCard = null;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Logged by doOnError above.
                    }
                });
    }

    protected void showAddressInfo() {
        mAddressTextView.setText(mAddress.formatted());
    }

    /**
     * The brand drawable is looked up as ic_ plus the lower-cased brand, so a brand of Visa gives
     * ic_visa; any exception, such as from a null brand, is logged and the previous image stays.
     */
    protected void showCreditCardInfo() {
        mName.setText(mCreditCard.getHolderName());
        mNumber.setText(mCreditCard.getNumber());

        try {
            mCardBrand.setImageDrawable(mIdentifierUtils.getDrawableByIdentifier("ic_"+mCreditCard.getBrand().toLowerCase()));
        } catch (Exception e){
            Log.e("UNKNOWN_CARD_BRAND", e.getMessage());
        }
    }

    /**
     * Hides every other state view so only the progress bar shows; hideLoading does not bring them
     * back, because each caller picks the next state itself.
     */
    protected void showLoading(){
        mProgressBar.setVisibility(View.VISIBLE);
        mRefreshTextView.setVisibility(View.GONE);
        mOneClickDisclaimerTextView.setVisibility(View.GONE);
        mOneClickInfoView.setVisibility(View.GONE);
    }

    protected void hideLoading(){
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * True only when a response has been stored and that response itself reports one-click info.
     */
    public Boolean hasOneClickInfo(){
        return mOneClickInfo != null && mOneClickInfo.hasOneClickInfo();
    }

    protected abstract void init();

    protected abstract int getBackgroundResource();

    protected abstract Intent getAddCreditCardActivityIntent();

    /**
     * Reload behaves as a first load, so a missing one-click setup unchecks the switch rather than
     * opening the add-card screen.
     */
    public void reload(){
        getOneClickInfo(true);
    }

}
