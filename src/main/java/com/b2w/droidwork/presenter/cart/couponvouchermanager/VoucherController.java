/*
 * Declares adding and removing a voucher; each call receives the voucher view it concerns, as
 * CouponController does for coupons.
 */
package com.b2w.droidwork.presenter.cart.couponvouchermanager;

import com.b2w.droidwork.presenter.cart.couponvouchermanager.voucher.VoucherView;

public interface VoucherController {

    void addVoucher(VoucherView voucherView);

    void removeVoucher(VoucherView voucherView);

}
