/*
 * Notifies the owner that a cross-sell row's checkbox has changed.
 */
package com.b2w.droidwork.customview.crosssell;

public interface CrossSellItemSelectCallback {

    void onItemCheckedChanged();
}
