/*
 * Declares adding and removing a coupon; each call receives the coupon view it concerns.
 */
package com.b2w.droidwork.presenter.cart.couponvouchermanager;

import com.b2w.droidwork.presenter.cart.couponvouchermanager.coupon.CouponView;

public interface CouponController {
    void addCoupon(CouponView couponView);

    void removeCoupon(CouponView couponView);
}
