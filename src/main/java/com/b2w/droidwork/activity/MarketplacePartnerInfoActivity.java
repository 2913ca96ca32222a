/*
 * Shows a partner information screen whose layout is looked up by name through IdentifierUtils
 * instead of a compiled resource id. The factory stores the partner name under the "partner"
 * extra, which onCreate here does not read, so anything that needs it must take it from the
 * intent.
 */
package com.b2w.droidwork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.b2w.droidwork.IdentifierUtils;

public class MarketplacePartnerInfoActivity extends BaseActionBarActivity {

    private IdentifierUtils mIdentifierUtils;

    public static Intent newActivity(Context context, String partnerName) {
        Intent intent = new Intent(context, MarketplacePartnerInfoActivity.class);
        Bundle extras = new Bundle();
        extras.putString("partner", partnerName);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIdentifierUtils = IdentifierUtils.getInstance(this);

        setContentView(mIdentifierUtils.getLayoutByIdentifier("activity_marketplace_partner_info"));

        initToolbar();
    }

    /**
     * Returning true without calling super or inflating anything means this method adds no items
     * to the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
