/*
 * Declares two notifications, one for a voucher being applied and one for a coupon.
 */
package com.b2w.droidwork.presenter.cart.couponvouchermanager;

public interface CouponVoucherManager {

    void applyingVoucher();

    void applyingCoupon();

}
