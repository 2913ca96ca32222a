/*
 * Supplies the payment option pages of a product as fragments. Position 0 builds the brand card
 * fragment from the product's brand card options, and every other position builds the card
 * fragment from its card options. The page count is the size of the product's payment option list,
 * and titles come from a string array looked up by name.
 */
package com.b2w.droidwork.adapter.product.paymentoption;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.fragment.product.PaymentOptionFragment;
import com.b2w.droidwork.model.product.Product;

public class PaymentOptionPagerAdapter extends FragmentStatePagerAdapter {

    private String[] mTitles;
    private Product mProduct;

    public PaymentOptionPagerAdapter(Context context, FragmentManager fm, Product product) {
        super(fm);
        mProduct = product;
        mTitles = IdentifierUtils.getInstance(context).getStringArrayByIdentifier("product_payment_option_titles");
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return PaymentOptionFragment.newBrandCardPaymentInstance(mProduct.getBrandCardPaymentOptionList());
        }
        return PaymentOptionFragment.newCardPaymentInstance(mProduct.getCardPaymentOptionList());
    }

    @Override
    public int getCount() {
        // A null payment option list gives no pages at all.
        return mProduct.getPaymentOptionList() == null ? 0 : mProduct.getPaymentOptionList().size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title array needs at least getCount entries, otherwise this index runs past its end.
        return mTitles[position];
    }
}
