/*
 * A drawer layout that takes over the back key. It closes an open right drawer, and otherwise
 * clears the whole fragment back stack of the hosting activity; other keys go to DrawerLayout.
 */
package com.b2w.droidwork.customview;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;

public class FilterDrawerLayout extends DrawerLayout {

    public FilterDrawerLayout(Context context) {
        this(context, null);
    }

    public FilterDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the right drawer open, all drawers close and the key is reported as handled.
            if (isDrawerOpen(Gravity.RIGHT)) {
                closeDrawers();
                handled = true;
            } else {
                AppCompatActivity appCompatActivity = (AppCompatActivity) getContext();
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; handled stays false,
                // so the activity still processes the back key. The context must be an
                // AppCompatActivity.
                appCompatActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }
}
