/*
 * Provides a web view screen for the new checkout flow. Three factory methods pack a title and
 * flags, with or without a url, into the fragment arguments. The view stacks a no-connection
 * layout over the web view layout, and that layout serves as both the error view and the holder of
 * the refresh control. Back presses walk the web history first, and the options menu hides search
 * and can offer a reload.
 */
package com.b2w.droidwork.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.b2w.droidwork.R;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.fragment.webview.NewCktB2WWebViewFragment;

public class NewCktWebViewFragment extends NewCktB2WWebViewFragment implements BaseActionBarActivity.OnBackButtonClickListener {

    private View mErrorView;

    public static NewCktWebViewFragment newInstance(String url, String title) {
        NewCktWebViewFragment fragment = new NewCktWebViewFragment();

        Bundle args = new Bundle();

        args.putString("url", url);
        args.putString("title", title);
        // The url/title factory also turns on the refresh icon. The static-content overload below
        // does not set that key.
        args.putBoolean("hasRefreshIcon", true);

        fragment.setArguments(args);

        return fragment;
    }

    public static NewCktWebViewFragment newInstance(String url, String title, Boolean hasStaticContent) {
        NewCktWebViewFragment fragment = new NewCktWebViewFragment();

        Bundle args = new Bundle();

        args.putString("url", url);
        args.putString("title", title);
        args.putBoolean("mHasStaticContent", hasStaticContent);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * This factory passes no url, only the title, the loadCart flag and the refresh icon.
     */
    public static NewCktWebViewFragment newInstance(String title, Boolean loadCart) {
        NewCktWebViewFragment fragment = new NewCktWebViewFragment();

        Bundle args = new Bundle();

        args.putString("title", title);
        args.putBoolean("loadCart", loadCart);
        args.putBoolean("hasRefreshIcon", true);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instance is kept across configuration changes, so fields such as mErrorView survive
        // while the view is rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        mView = inflater.inflate(R.layout.fragment_webview, container, false);

        // The no-connection layout is inflated with mView only for layout parameters and is then
        // added by hand as mView's last child.
        mErrorView = inflater.inflate(mIdentifierUtils.getLayoutByIdentifier("fragment_no_connection"), (ViewGroup) mView, false);
        ((ViewGroup) mView).addView(mErrorView);

        return mView;
    }

    @Override
    public View getErrorView() {
        return mErrorView;
    }

    @Override
    public View getRefreshView() {
        return mErrorView.findViewById(mIdentifierUtils.getItemIdByIdentifier("refresh_textview"));
    }

    @Override
    public boolean onBackButtonClick() {
        boolean back = true;

        // Returns false when the press was used to go back in the web history, and true to let the
        // activity handle it. The isAdded check keeps the web view from being touched after
        // detach.
        if (isAdded() && mWebView.canGoBack()) {
            mWebView.goBack();
            back = false;
        }

        return back;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_search")).setVisible(false);
        // mHasRefresh comes from the base class. When it is set, the refresh item is shown and
        // reloads the current page; returning true marks the click handled.
        if (mHasRefresh) {
            menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_refresh")).setVisible(true).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    item.setVisible(false);
                    mWebView.reload();
                    item.setVisible(true);
                    return true;
                }
            });
        }
    }
}
