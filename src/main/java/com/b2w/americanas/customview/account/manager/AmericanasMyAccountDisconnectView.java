/*
 * Logout row of the account screen. It inflates a vertical layout with 16-unit top padding, and on
 * click removes all WebView cookies before handing off to the inherited disconnect handling.
 */
package com.b2w.americanas.customview.account.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.LinearLayout;

import com.b2w.americanas.R;
import com.b2w.droidwork.DimensionUtils;
import com.b2w.droidwork.customview.account.manager.MyAccountDisconnectView;

public class AmericanasMyAccountDisconnectView extends MyAccountDisconnectView {

    public AmericanasMyAccountDisconnectView(Context context) {
        this(context, null);
    }

    public AmericanasMyAccountDisconnectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AmericanasMyAccountDisconnectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        this.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_my_account_disconnect, this, true);
        int padding = DimensionUtils.dimenInPixels(getContext(), 16);
        // Only the top padding is replaced; left, right and bottom keep the values the attributes
        // or style already gave.
        setPadding(getPaddingLeft(), padding, getPaddingRight(), getPaddingBottom());
    }

    @Override
    public void onClick(View view) {
        // Cookies are cleared before super.onClick, so the WebView cookie store is already empty
        // when the inherited disconnect runs.
        CookieManager.getInstance().removeAllCookie();
        super.onClick(view);
    }
}
