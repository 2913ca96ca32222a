/*
 * Shows each line of a cart as a card in a list. Every card gets the same CartView and freight
 * ReplaySubject so it can report back to the screen. Calling reload swaps in a new cart and makes
 * the list redraw.
 */
package com.b2w.droidwork.adapter.cart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.b2w.droidwork.customview.cart.CartLineCardView;
import com.b2w.droidwork.model.b2wapi.cart.Cart;
import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.model.freight.Freight;
import com.b2w.droidwork.presenter.cart.CartView;

import rx.subjects.ReplaySubject;

public class CartAdapter extends BaseAdapter {

    private Context mContext;

    private Cart mCart;
    private CartView mCartView;
    private ReplaySubject<Freight> mFreightPublishSubject;

    public CartAdapter(final Context context, final CartView cartView, final Cart cart,
                       final ReplaySubject<Freight> freightPublishSubject) {
        mContext = context;
        mCartView = cartView;
        mCart = cart;
        mFreightPublishSubject = freightPublishSubject;
    }

    @Override
    public int getCount() {
        // A null cart gives zero rows, so the list never asks for an item or a view while no cart
        // is set.
        return mCart == null ? 0: mCart.getCartLines().size();
    }

    @Override
    public Object getItem(int i) {
        return mCart.getCartLine(i);
    }

    @Override
    public long getItemId(int pos) { return pos; }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        CartLine currentItem = (CartLine) getItem(pos);
        // The recycled view passed in is ignored and a new card is built on every call, so no card
        // keeps state from another row.
        View v = new CartLineCardView(mContext, mCartView, mFreightPublishSubject);
        ((CartLineCardView)v).setCartLine(currentItem);
        return v;
    }

    public void reload(final Cart cart) {
        // Only the reference is replaced; notifyDataSetChanged makes the list read getCount and
        // getView again against the new cart.
        mCart = cart;
        notifyDataSetChanged();
    }
}
