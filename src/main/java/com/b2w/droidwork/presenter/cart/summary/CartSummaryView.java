/*
 * Callbacks a cart summary screen implements so it can be given subtotal, frightMoney, freight,
 * voucher, installment and item-count values, switch its loading indicator, and show or hide the
 * voucher line.
 */
package com.b2w.droidwork.presenter.cart.summary;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.cart.installment.InstallmentOption;
import com.b2w.droidwork.model.freight.Freight;

public interface CartSummaryView {

  void updateValues(Money subTotalMoney, Money frightMoney, Freight freight);

  void updateVoucherValue(int coupons, Money couponsMoney);

  void showLoading();

  void hideLoading();

  void cleanSummary();

  void updateInstallmentValue(InstallmentOption installmentOption);

  void updateTotalItems(int totalItems);

  void updateTotal();

  void hideVoucherLine();

  void showVoucherLine();
}
