/*
 * Hosts the buy-now checkout screen. A caller builds the launch intent with newActivity, carrying
 * a product sku and a partner id, and onCreate passes those extras unchanged to a BuyNowFragment
 * placed in the layout's frame. Opening the screen reports the payment checkout step to analytics.
 * Leaving through the back key or any options item first logs a cancel action. A cancelled result
 * for request code 3 removes the buy-now checkout from the application's cart manager and closes
 * the screen.
 */
package com.b2w.droidwork.activity.cart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.analytics.CheckoutStep;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.fragment.BuyNowFragment;

public class BuyNowActivity extends BaseActionBarActivity {

    /**
     * The keys "partner" and "sku" become the fragment's argument keys, because onCreate hands the
     * whole extras bundle to the fragment.
     */
    public static Intent newActivity(Context context, String sku, String partnerId) {
        Intent intent = new Intent(context, BuyNowActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("partner", partnerId);
        bundle.putString("sku", sku);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(mIdentifierUtils.getLayoutByIdentifier("activity_fragment"));
        initToolbar();
        mToolbar.setBackgroundColor(mIdentifierUtils.getColorByIdentifier("color_primary"));
        mToolbar.setTitle(mIdentifierUtils.getStringIdByIdentifier("buy_now_toolbar_title"));

        AnalyticsHelper.getInstance(BuyNowActivity.this).trackCheckoutStep(CheckoutStep.PAYMENT);

        final Fragment fragment = new BuyNowFragment();
        // The fragment gets the activity's extras bundle as its arguments, so whatever newActivity
        // wrote is what the fragment reads.
        fragment.setArguments(getIntent().getExtras());
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // replace removes any fragment already in the frame instead of stacking another on top of
        // it.
        fragmentManager.beginTransaction()
                .replace(mIdentifierUtils.getItemIdByIdentifier("framelayout"), fragment)
                .commit();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Hide the search action
        menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_search")).setVisible(false);
        // Super is not called here, so hiding the search item is the only change this screen makes
        // to the menu before it is shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item selection, whichever item it is, is logged as a buy-now cancel before
        // the base class handles it.
        AnalyticsHelper.getInstance(BuyNowActivity.this).trackAction(mIdentifierUtils.getStringByIdentifier("analytics_key_buy_now_cancel"));
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        AnalyticsHelper.getInstance(BuyNowActivity.this).trackAction(mIdentifierUtils.getStringByIdentifier("analytics_key_buy_now_cancel"));
        super.onBackPressed();
    }

    @Override
    protected boolean hasCart() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled result for request code 3 is acted on; any other result is ignored, and
        // super is never called.
        if (requestCode == 3
                && resultCode == Activity.RESULT_CANCELED) {
            CartManager mCartManager = B2WApplication.getCartManager();
            mCartManager.removeBuyNowCheckout();
            finish();
        }
    }
}
