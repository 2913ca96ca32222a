/*
 * A favourites screen on top of the base favourite fragment, supplying the app's list adapter with
 * the current list, the selected sort and the freight subject. Once its view exists, it enables
 * the options menu and shows a default title. When loading completes, the action bar title
 * switches to a plural count of favourites. The search action is hidden on this screen. Resource
 * ids are resolved by name through mIdentifierUtils.
 */
package com.b2w.americanas.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.b2w.americanas.adapter.FavoriteListAdapter;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.adapter.BaseFavoriteListAdapter;
import com.b2w.droidwork.fragment.BaseFavoriteFragment;

public class FavoriteFragment extends BaseFavoriteFragment {

    @Override
    protected BaseFavoriteListAdapter getFavoriteAdapter(){
        return new FavoriteListAdapter(getActivity(), mFavoriteList, getSelectedSort(), mFreightSubject);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setDefaultTitle();
    }

    @Override
    public void onCompleted() {
        super.onCompleted();
        // isAdded guards the cast and the action bar call when loading finishes after the fragment
        // has left its activity, because getActivity would then be null.
        if(isAdded()){
            ((BaseActionBarActivity) getActivity()).getSupportActionBar()
                    .setTitle(mIdentifierUtils.getQuantityStringIdByIdentifier("favorite_total_products",
                                                      mFavoriteList.size(), mFavoriteList.size()));
        }

    }

    private void setDefaultTitle(){
        if(isAdded()){
            ((BaseActionBarActivity) getActivity()).getSupportActionBar()
                    .setTitle(mIdentifierUtils.getStringIdByIdentifier("favorite_default_fragment_title"));
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The search menu item is hidden on every menu preparation, after the base class has
        // prepared the menu.
        menu.findItem(mIdentifierUtils.getItemIdByIdentifier("action_search")).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
