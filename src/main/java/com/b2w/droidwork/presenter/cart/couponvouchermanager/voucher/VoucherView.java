/*
 * Declares a voucher entry view that matches CouponView. It holds a voucher and the entered
 * number, shows loading, errors or a reset state, and is linked by setters to a VoucherController
 * and a CouponVoucherManager.
 */
package com.b2w.droidwork.presenter.cart.couponvouchermanager.voucher;

import com.b2w.droidwork.model.b2wapi.checkout.voucher.Voucher;
import com.b2w.droidwork.presenter.cart.couponvouchermanager.CouponVoucherManager;
import com.b2w.droidwork.presenter.cart.couponvouchermanager.VoucherController;

public interface VoucherView {
    boolean hasVoucher();

    String getVoucherNumber();

    void setVoucher(Voucher voucher);

    void showLoading();

    void hideLoading();

    void showError();

    void setCouponVoucherManager(CouponVoucherManager couponVoucherManager);

    void setVoucherController(VoucherController getView);

    void doApply();

    void doRemove();

    void resetView();

    Voucher getVoucher();
}
