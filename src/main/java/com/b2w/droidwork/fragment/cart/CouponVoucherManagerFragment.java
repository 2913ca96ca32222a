/*
 * Fragment that lets the user apply and remove a cart coupon and checkout vouchers. Cell views
 * call back into it through the controller interfaces. Each callback pushes the cell into one of
 * four PublishSubjects wired in onAttach, which run the API request, reload the cart or checkout,
 * and update the cells on the main thread. Voucher changes end by pushing the checkout id into
 * mCheckoutIdPublishSubject, whose result arrives in onNext and rebuilds the voucher list.
 * loadData fills the screen from CartManager's cached cart and checkout, creating a checkout first
 * when none exists. CartManager is updated with every successful reload.
 */
package com.b2w.droidwork.fragment.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.customview.couponvouchermanager.coupon.CouponCellView;
import com.b2w.droidwork.customview.couponvouchermanager.voucher.VoucherCellView;
import com.b2w.droidwork.fragment.custom.CustomProgressFragment;
import com.b2w.droidwork.model.b2wapi.cart.Cart;
import com.b2w.droidwork.model.b2wapi.cart.coupon.Coupon;
import com.b2w.droidwork.model.b2wapi.checkout.Checkout;
import com.b2w.droidwork.model.b2wapi.checkout.voucher.Voucher;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.network.service.CartApiService;
import com.b2w.droidwork.network.service.CheckoutApiService;
import com.b2w.droidwork.presenter.cart.couponvouchermanager.CouponController;
import com.b2w.droidwork.presenter.cart.couponvouchermanager.CouponVoucherManager;
import com.b2w.droidwork.presenter.cart.couponvouchermanager.VoucherController;
import com.b2w.droidwork.presenter.cart.couponvouchermanager.coupon.CouponView;
import com.b2w.droidwork.presenter.cart.couponvouchermanager.voucher.VoucherView;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.PublishSubject;

/**
 * Acts as the manager and as both controllers for its own cell views, so the same instance is
 * handed to every cell it wires up, including the voucher cells it creates at runtime.
 */
public class CouponVoucherManagerFragment extends CustomProgressFragment<Checkout> implements CouponVoucherManager, CouponController, VoucherController {

    private CartManager mCartManager;

    private CartApiService mCartApiService;

    private CheckoutApiService mCheckoutApiService;

    /**
     * Single cell for the coupon, used both to type a code and to display the applied coupon,
     * since addCouponView fills this cell instead of adding a new view.
     */
    private CouponView mCouponCellView;

    /**
     * Input cell for typing a new voucher; applied vouchers get their own cells inside
     * mVoucherContainerLayout.
     */
    private VoucherView mVoucherCellView;

    private LinearLayout mVoucherContainerLayout;

    private TextView mCouponTitle;
    private TextView mVoucherTitle;

    private LinearLayout mTitleLayout;

    /**
     * Each id pushed here fetches that checkout and delivers it to this fragment's onNext, so
     * pushing an id is how every step refreshes the applied-voucher list.
     */
    private PublishSubject<String> mCheckoutIdPublishSubject = PublishSubject.create();

    /**
     * Entry points for the cell callbacks; items pushed before onAttach subscribes are dropped,
     * since a PublishSubject only delivers to current subscribers.
     */
    private PublishSubject<VoucherView> mAddVoucherViewPublishSubject = PublishSubject.create();
    private PublishSubject<CouponView> mAddCouponViewPublishSubject = PublishSubject.create();

    private PublishSubject<VoucherView> mRemoveVoucherViewPublishSubject = PublishSubject.create();
    private PublishSubject<CouponView> mRemoveCouponViewPublishSubject = PublishSubject.create();

    /**
     * Guards the fully-paid dialog in addVouchersView and is flipped there on each call while the
     * amount due has no value.
     */
    private Boolean alreadyPaidByVoucher = false;

    /**
     * Record whether a coupon or voucher is applied, which applyingCoupon and applyingVoucher read
     * to decide whether a section title may be hidden.
     */
    private Boolean mHasCoupon = false;
    private Boolean mHasVoucher = false;

    private View mDivider;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The services are built from the attaching activity, and all streams are wired here,
        // before onCreateView gives any cell a controller that could call addCoupon or addVoucher.
        mCartManager = B2WApplication.getCartManager();
        mCartApiService = new CartApiService(activity);
        mCheckoutApiService = new CheckoutApiService(activity);

        // Every checkout refresh funnels through this chain into onNext; flatMap lets several
        // fetches be in flight, and their results arrive in completion order.
        mCheckoutIdPublishSubject
                .flatMap(new Func1<String, Observable<Checkout>>() {
                    @Override
                    public Observable<Checkout> call(String checkoutId) {
                        return mCheckoutApiService.getCheckout(checkoutId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Checkout>bindToLifecycle())
                .subscribe(this);

        // Add-coupon flow: show the cell's spinner, send the code after validateCoupon, then
        // reload the cart by the cached cart id so the applied coupon can be read back.
        mAddCouponViewPublishSubject
                .doOnNext(new Action1<CouponView>() {
                    @Override
                    public void call(CouponView couponView) {
                        showLoadingCoupon();
                    }
                })
                .flatMap(new Func1<CouponView, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(CouponView couponView) {
                        return mCartApiService.addCoupon(validateCoupon(couponView.getCouponNumber()));
                    }
                })
                .flatMap(new Func1<BaseApiResponse, Observable<Cart>>() {
                    @Override
                    public Observable<Cart> call(BaseApiResponse response) {
                        // On an error response a null cart is emitted instead of failing the
                        // stream, so the subscriber still hides the loading state and shows the
                        // error.
                        return !response.hasErrors() ?
                                mCartApiService.getCart(mCartManager.getCart().getId()) :
                                Observable.<Cart>just(null);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Cart>bindToLifecycle())
                .subscribe(new Action1<Cart>() {
                    @Override
                    public void call(Cart cart) {
                        hideLoadingCoupon();

                        // Success is read from the refreshed cart, not from the add response. A
                        // null cart or a cart without a coupon means the code was rejected.
                        if (cart == null || cart.getCoupon() == null) {
                            showErrorCoupon();
                        } else {
                            // The cart is stored before addCouponView because that method reads
                            // the coupon discounts from CartManager's cart, not from the local
                            // variable.
                            mCartManager.setCart(cart);
                            addCouponView(cart.getCoupon());
                        }
                    }
                });

        // Remove-coupon flow mirroring the add flow. On an error response the cached cart is
        // re-emitted; it still carries the coupon, so the subscriber takes the error branch.
        mRemoveCouponViewPublishSubject
                .doOnNext(new Action1<CouponView>() {
                    @Override
                    public void call(CouponView couponView) {
                        showLoadingCoupon();
                    }
                })
                .flatMap(new Func1<CouponView, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(CouponView couponView) {
                        return mCartApiService.removeCoupon();
                    }
                })
                .flatMap(new Func1<BaseApiResponse, Observable<Cart>>() {
                    @Override
                    public Observable<Cart> call(BaseApiResponse response) {
                        return !response.hasErrors() ?
                                mCartApiService.getCart(mCartManager.getCart().getId()) :
                                Observable.just(mCartManager.getCart());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Cart>bindToLifecycle())
                .subscribe(new Action1<Cart>() {
                    @Override
                    public void call(Cart cart) {
                        hideLoadingCoupon();

                        // Success means the reloaded cart no longer has a coupon.
                        // addCouponView(null) only clears mHasCoupon, so the cell is reset here to
                        // drop the displayed coupon.
                        if (cart.getCoupon() == null) {
                            mCartManager.setCart(cart);
                            addCouponView(null);
                            mCouponCellView.resetView();
                            Toast.makeText(getActivity(), R.string.cart_remove_coupon_success, Toast.LENGTH_LONG).show();
                        } else {
                            showErrorCoupon();
                        }
                    }
                });

        // Add-voucher flow: loading, reset and error are applied to the cell that sent the
        // request, taken from the pair built by pairWithVoucherView.
        mAddVoucherViewPublishSubject
                .doOnNext(new Action1<VoucherView>() {
                    @Override
                    public void call(VoucherView voucherView) {
                        voucherView.showLoading();
                    }
                })
                .flatMap(new Func1<VoucherView, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(VoucherView voucherView) {
                        return mCheckoutApiService.addVoucher(voucherView.getVoucherNumber());
                    }
                }, pairWithVoucherView())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Pair<VoucherView, BaseApiResponse>>bindToLifecycle())
                .subscribe(new Action1<Pair<VoucherView, BaseApiResponse>>() {
                    @Override
                    public void call(Pair<VoucherView, BaseApiResponse> result) {
                        if (!result.second.hasErrors()) {
                            // The voucher list is not patched locally; the checkout is fetched
                            // again and onNext rebuilds the applied-voucher cells, while the input
                            // cell is cleared.
                            mCheckoutIdPublishSubject.onNext(mCartManager.getCheckout().getId());
                            result.first.resetView();
                        } else {
                            result.first.showError();
                        }
                    }
                });

        // Remove-voucher flow; on success the checkout fetch rebuilds the container in onNext,
        // which replaces the sending cell rather than resetting it.
        mRemoveVoucherViewPublishSubject
                .doOnNext(new Action1<VoucherView>() {
                    @Override
                    public void call(VoucherView voucherView) {
                        voucherView.showLoading();
                    }
                })
                .flatMap(new Func1<VoucherView, Observable<BaseApiResponse>>() {
                    @Override
                    public Observable<BaseApiResponse> call(VoucherView voucherView) {
                        return mCheckoutApiService.removeVoucher(voucherView.getVoucherNumber());
                    }
                }, pairWithVoucherView())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Pair<VoucherView, BaseApiResponse>>bindToLifecycle())
                .subscribe(new Action1<Pair<VoucherView, BaseApiResponse>>() {
                    @Override
                    public void call(Pair<VoucherView, BaseApiResponse> result) {
                        if (!result.second.hasErrors()) {
                            mCheckoutIdPublishSubject.onNext(mCartManager.getCheckout().getId());
                            Toast.makeText(getActivity(), R.string.cart_remove_voucher_success, Toast.LENGTH_LONG).show();
                        } else {
                            result.first.showError();
                        }
                    }
                });
    }

    /**
     * Pairs each response with the voucher view that sent it, so overlapping voucher requests
     * update their own cells.
     */
    private Func2<VoucherView, BaseApiResponse, Pair<VoucherView, BaseApiResponse>> pairWithVoucherView() {
        return new Func2<VoucherView, BaseApiResponse, Pair<VoucherView, BaseApiResponse>>() {
            @Override
            public Pair<VoucherView, BaseApiResponse> call(VoucherView voucherView, BaseApiResponse response) {
                return Pair.create(voucherView, response);
            }
        };
    }

    // Coupons starting with "APPIOS" are replaced by an invalid code.
    private String validateCoupon(String couponNumber) {
        // Only the prefix test ignores case: "appios10" becomes "INVALID_COUPON", while "promo5"
        // is sent exactly as typed, lower case kept.
        return couponNumber.toUpperCase().startsWith("APPIOS") ? "INVALID_COUPON" : couponNumber;
    }

    public static CouponVoucherManagerFragment newInstance() {
        return new CouponVoucherManagerFragment();
    }

    /**
     * Called by a cell when the user starts entering a coupon. The voucher input is cleared only
     * when it holds no voucher, and its title is hidden only when mHasVoucher is false, so applied
     * vouchers keep their heading visible.
     */
    @Override
    public void applyingCoupon() {
        mCouponTitle.setVisibility(View.VISIBLE);

        if (!mVoucherCellView.hasVoucher()) {
            if (!hasVoucherSet()) {
                mVoucherTitle.setVisibility(View.GONE);
            }
            mVoucherCellView.resetView();
        }
    }

    /**
     * Mirror of applyingCoupon: shows the voucher title and clears the coupon cell when it holds
     * no coupon, hiding the coupon title unless mHasCoupon says one is applied.
     */
    @Override
    public void applyingVoucher() {
        mVoucherTitle.setVisibility(View.VISIBLE);

        if (!mCouponCellView.hasCoupon()) {
            if (!hasCouponSet()) {
                mCouponTitle.setVisibility(View.GONE);
            }
            mCouponCellView.resetView();
        }
    }

    private void showLoadingCoupon() {
        mCouponCellView.showLoading();
    }

    private void hideLoadingCoupon() {
        mCouponCellView.hideLoading();
    }

    private void showErrorCoupon() {
        mCouponCellView.showError();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in mView and installed by setContentView in onViewCreated;
        // the view returned from this method comes from the parent class.
        mView = inflater.inflate(mIdentifierUtils.getLayoutByIdentifier("fragment_coupon_voucher_manager"), container, false);

        mCouponCellView = (CouponCellView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("coupon_cell_view"));
        mVoucherCellView = (VoucherCellView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("voucher_cell_view"));
        mVoucherContainerLayout = (LinearLayout) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("voucher_container"));
        mCouponTitle = (TextView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_coupon_title"));
        mVoucherTitle = (TextView) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_voucher_title"));
        mTitleLayout = (LinearLayout) mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("cart_coupon_voucher_title_layout"));
        mDivider = mView.findViewById(mIdentifierUtils.getItemIdByIdentifier("voucher_divider"));

        // Both cells report every action back to this fragment, which implements all three
        // interfaces they need.
        mVoucherCellView.setVoucherController(this);
        mCouponCellView.setCouponController(this);

        mVoucherCellView.setCouponVoucherManager(this);
        mCouponCellView.setCouponVoucherManager(this);

        mTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help page URL comes from the cart_service feature's extras, falling back to
                // an empty string when voucher_coupon_url is absent.
                Feature cartFeature = B2WApplication.getFeatureByService("cart_service");
                startActivity(NewCktWebViewActivity.newLoadUrlActivity(getActivity(), mIdentifierUtils.getStringByIdentifier("cart_voucher_coupon_web_view_title"), cartFeature.getExtra("voucher_coupon_url", "")));
            }
        });

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The inflated layout is installed before loadData, which writes into the views found in
        // onCreateView.
        setContentView(mView);
        loadData();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void loadData() {
        // With a cached checkout the vouchers are shown at once and onCompleted runs directly.
        // Otherwise a checkout is created, and on success its id is read from CartManager and
        // pushed to fetch the full checkout.
        if (mCartManager.getCheckout() != null) {
            addVouchersView(mCartManager.getCheckout().getVoucherList());
            onCompleted();
        } else {
            mCheckoutApiService.createCheckout()
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(this.<BaseApiResponse>bindToLifecycle())
                    .subscribe(new Action1<BaseApiResponse>() {
                        @Override
                        public void call(BaseApiResponse response) {
                            if (!response.hasErrors()) {
                                mCheckoutIdPublishSubject.onNext(mCartManager.getCheckout().getId());
                            } else {
                                // No fetch is started on failure, so onNext will not run and
                                // onCompleted is called here instead.
                                Toast.makeText(getActivity(), R.string.default_error_message, Toast.LENGTH_SHORT).show();
                                onCompleted();
                            }
                        }
                    });
        }

        // The coupon is restored from the cached cart regardless of which checkout branch ran
        // above.
        if (mCartManager.getCart().getCoupon() != null) {
            addCouponView(mCartManager.getCart().getCoupon());
        }
    }

    @Override
    public void onNext(Checkout checkout) {
        // A null checkout leaves the cache and voucher list untouched, but onCompleted still runs
        // in both cases.
        if (checkout != null) {
            mCartManager.setCheckout(checkout);
            addVouchersView(checkout.getVoucherList());
        }

        onCompleted();
    }

    /**
     * Only a non-null coupon touches the views; passing null just clears mHasCoupon, so callers
     * reset the cell themselves.
     */
    private void addCouponView(Coupon coupon) {
        if (coupon != null) {
            mHasCoupon = true;
            mCouponTitle.setVisibility(View.VISIBLE);

            mCouponCellView.setCoupon(coupon, mCartManager.getCart().getCouponDiscounts());
        } else {
            mHasCoupon = false;
        }
    }

    private void addVouchersView(List<Voucher> voucherList) {
        // The container is rebuilt from scratch on every call, so repeated refreshes never show an
        // applied voucher twice.
        mVoucherContainerLayout.removeAllViews();

        if (!voucherList.isEmpty()) {
            mHasVoucher = true;
            mVoucherTitle.setVisibility(View.VISIBLE);
            mVoucherContainerLayout.setVisibility(View.VISIBLE);

            for (Voucher voucher : voucherList) {
                // Each applied voucher gets its own cell wired to this fragment, so actions on it
                // go through the same voucher flows as the input cell.
                VoucherCellView voucherCellView = new VoucherCellView(getActivity(), null);
                voucherCellView.setVoucherController(this);
                voucherCellView.setCouponVoucherManager(CouponVoucherManagerFragment.this);
                voucherCellView.setVoucher(voucher);
                mVoucherContainerLayout.addView(voucherCellView);
            }

            // The paid dialog shows only when a checkout exists, its amount due has no value and
            // the flag is clear. Two calls in that state: the first shows the dialog and sets the
            // flag, the second clears it without a dialog.
            if (!mCartManager.hasCheckout() || mCartManager.getCheckout().getAmountDue().hasValue() || alreadyPaidByVoucher) {
                alreadyPaidByVoucher = false;
            } else {
                alreadyPaidByVoucher = true;
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle(
                        mIdentifierUtils.getStringIdByIdentifier("cart_voucher_paid_title")
                );
                alert.setMessage(
                        mIdentifierUtils.getStringIdByIdentifier("cart_voucher_paid")
                );
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                alert.show();
            }

            mDivider.setVisibility(View.VISIBLE);
        } else {
            // With no vouchers the title, container and divider are all hidden, and mHasVoucher
            // lets applyingCoupon hide the title again later.
            mHasVoucher = false;
            mVoucherTitle.setVisibility(View.GONE);
            mVoucherContainerLayout.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        }
    }

    private Boolean hasCouponSet() {
        return mHasCoupon;
    }

    private Boolean hasVoucherSet() {
        return mHasVoucher;
    }

    @Override
    public void addCoupon(CouponView couponView) {
        // Each callback only pushes the cell into its subject; the request, loading state and
        // result handling happen in the chains set up in onAttach.
        mAddCouponViewPublishSubject.onNext(couponView);

    }

    @Override
    public void removeCoupon(CouponView couponView) {
        mRemoveCouponViewPublishSubject.onNext(couponView);
    }

    @Override
    public void addVoucher(VoucherView voucherView) {
        mAddVoucherViewPublishSubject.onNext(voucherView);
    }

    @Override
    public void removeVoucher(VoucherView voucherView) {
        mRemoveVoucherViewPublishSubject.onNext(voucherView);
    }

}
