/*
 * Web view screen that can act as a blocker: when launched as not dismissable, the back key sends
 * the whole task to the background instead of closing the screen.
 */
package com.b2w.droidwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class BrickWebViewActivity extends NewCktWebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static Intent newActivity(final FragmentActivity context, final Boolean isBlocker, final String title, final String url) {
        mContext = context;

        // The intent targets NewCktWebViewActivity, and "isDismissable" is the negation of
        // isBlocker. The refresh icon is turned off.
        Intent newIntent = new Intent(context, NewCktWebViewActivity.class);
        newIntent.putExtra("url", url);
        newIntent.putExtra("title", title);
        newIntent.putExtra("hasRefreshIcon", false);
        newIntent.putExtra("isDismissable", !isBlocker);
        return newIntent;
    }

    @Override
    public void onBackPressed() {
        // Reads "isDismissable" from the intent, which defaults to true when the extra is absent,
        // so only an explicit false blocks a normal back.
        if (!getIntent().getBooleanExtra("isDismissable", true)) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
}
