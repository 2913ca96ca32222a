/*
 * Screen that shows a CouponVoucherManagerFragment inside the shared single-frame layout;
 * newActivity builds the Intent that opens it. onCreate sets the layout and toolbar first, because
 * the fragment is placed into R.id.framelayout from that layout.
 */
package com.b2w.droidwork.activity.cart;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.fragment.cart.CouponVoucherManagerFragment;

/**
 * Coupon and voucher management of the cart, opened from the cart summary.
 */
public class BaseCouponVoucherManagerActivity extends BaseActionBarActivity {

    public static Intent newActivity(Context context) {
        return new Intent(context, BaseCouponVoucherManagerActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        initToolbar();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.framelayout, CouponVoucherManagerFragment.newInstance())
                .commit();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the search action and leaves every other menu item as it is; findItem needs the
        // inherited menu to contain that item.
        menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_search")).setVisible(false);
        return true;
    }

    /**
     * Answers false, as the cart screen does.
     */
    @Override
    protected boolean hasCart() {
        return false;
    }
}
