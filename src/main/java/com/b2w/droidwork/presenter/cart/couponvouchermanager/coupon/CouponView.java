/*
 * Declares a coupon entry view. It holds a coupon and the entered number, shows loading, errors or
 * a reset state, and is linked by setters to a CouponController and a CouponVoucherManager.
 */
package com.b2w.droidwork.presenter.cart.couponvouchermanager.coupon;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.cart.coupon.Coupon;
import com.b2w.droidwork.presenter.cart.couponvouchermanager.CouponController;
import com.b2w.droidwork.presenter.cart.couponvouchermanager.CouponVoucherManager;

public interface CouponView {

    boolean hasCoupon();

    String getCouponNumber();

    /**
     * Takes the total along with the coupon, whereas VoucherView.setVoucher takes only the
     * voucher.
     */
    void setCoupon(Coupon coupon, Money total);

    void showLoading();

    void hideLoading();

    void showError();

    void setCouponVoucherManager(CouponVoucherManager couponVoucherManager);

    void setCouponController(CouponController getView);

    void doApply();

    void doRemove();

    void resetView();

    Coupon getCoupon();
}
