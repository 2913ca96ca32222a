/*
 * Abstract base search view for a toolbar menu item that adds debounced autocomplete suggestions
 * and recent-query saving to the support SearchView. The constructor plugs a
 * SearchSuggestionsAdapter into the internal AutoCompleteTextView and registers this view as its
 * own query and suggestion listener. It also feeds typed text to the adapter once 300 ms pass with
 * no change. Subclasses draw each suggestion row through getItemView. Text changes and collapse
 * events go out on publishSubject, with collapse sent as the string "close". setMenuItem must be
 * called before a query is submitted, because submission reads that item and collapses it.
 */
package com.b2w.droidwork.customview.search;

import android.content.Context;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.provider.SearchRecentSuggestions;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.R;
import com.b2w.droidwork.adapter.search.SearchSuggestionsAdapter;
import com.jakewharton.rxbinding.widget.RxTextView;

import java.text.Normalizer;
import java.util.concurrent.TimeUnit;

import rx.functions.Action1;
import rx.subjects.ReplaySubject;

public abstract class AutoCompleteSearchView extends SearchView implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {

    protected SearchRecentSuggestions mRecentSuggestions;

    protected AutoCompleteTextView mAutoCompleteTextView;

    protected SearchSuggestionsAdapter mSuggestionsAdapter;

    /**
     * ReplaySubject.create() keeps every emitted value, so a subscriber that joins late still
     * receives the full history of typed text and "close" markers.
     */
    protected ReplaySubject<String> publishSubject = ReplaySubject.create();

    protected MenuItem mMenuItem;

    protected IdentifierUtils mIdentifierUtils;

    public AutoCompleteSearchView(Context ctx, String authority, int mode) {
        super(ctx);
        init(ctx, authority, mode);
    }

    private void init(Context ctx, String authority, int mode) {
        mIdentifierUtils = IdentifierUtils.getInstance(ctx);

        // R.id.search_src_text is the query text field inside the support SearchView's own layout.
        mAutoCompleteTextView = (AutoCompleteTextView) findViewById(R.id.search_src_text);

        mSuggestionsAdapter = new SearchSuggestionsAdapter(ctx, authority) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is handed to the subclass together with the adapter's item type and the
                // Spanned item at that position.
                return AutoCompleteSearchView.this.getItemView(position, convertView, parent, getItemViewType(position), getItem(position));
            }
        };

        mAutoCompleteTextView.setAdapter(mSuggestionsAdapter);

        setOnQueryTextListener(this);
        setOnSuggestionListener(this);

        mRecentSuggestions = new SearchRecentSuggestions(ctx, authority, mode);

        // debounce only passes text on after 300 ms with no newer change, so typing "tv" quickly
        // sends one update, not two. In RxJava 1 this debounce delivers on the computation
        // scheduler, so updateAutoComplete runs off the main thread.
        RxTextView.textChanges(mAutoCompleteTextView)
                .debounce(300, TimeUnit.MILLISECONDS)
                .subscribe(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence charSequence) {
                        if (charSequence != null) {
                            mSuggestionsAdapter.updateAutoComplete(charSequence.toString());
                        }
                    }
                });
    }

    @Override
    public void onActionViewCollapsed() {
        super.onActionViewCollapsed();
        publishSubject.onNext("close");
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        publishSubject.onNext(newText);

        // Returning false leaves SearchView's default handling of text changes in place.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The drop-down and keyboard are closed and the query saved before the view collapses. The
        // onActionViewCollapsed() call, direct or through the collapse, sends "close" once.
        mAutoCompleteTextView.dismissDropDown();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mAutoCompleteTextView.getWindowToken(), 0);
        mRecentSuggestions.saveRecentQuery(query, null);
        setIconified(true);
        clearFocus();
        if (!MenuItemCompat.isActionViewExpanded(mMenuItem)) {
            onActionViewCollapsed();
        }
        MenuItemCompat.collapseActionView(mMenuItem);
        // Returning true tells SearchView that the submit was handled, so it does not launch its
        // own search intent.
        return true;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // setQuery with submit set to true sends the chosen suggestion through onQueryTextSubmit,
        // so it is saved and the view collapses just as for a typed query.
        String suggestion = mSuggestionsAdapter.getItem(position).toString();
        this.setQuery(suggestion, true);
        return true;
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // Returning false keeps the default behaviour when a suggestion is highlighted.
        return false;
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent, int type, Spanned spanned);

    /**
     * NFD splits each accented letter into a base letter and a combining mark, and the regex
     * removes the marks. Uri.encode then percent-escapes what is left, so "café tv" becomes
     * "cafe%20tv".
     */
    public static String encodeQuery (String query) {
        String text = Normalizer.normalize(query, Normalizer.Form.NFD);
        text = text.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return Uri.encode(text);
    }

    /**
     * Strips accents the same way as encodeQuery but does not URL-encode, so "São" becomes "Sao".
     */
    public static String normalizeQuery (String query) {
        String text = Normalizer.normalize(query, Normalizer.Form.NFD);
        text = text.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return text;
    }

    public void setMenuItem(MenuItem menuItem) {
        this.mMenuItem = menuItem;
    }

    /**
     * Text views get the colour directly, while icon ImageViews are tinted with SRC_ATOP so only
     * their drawn pixels take the colour.
     */
    public void tintSearchView(int color) {
        ((TextView) this.findViewById(R.id.search_badge)).setTextColor(color);
        ((TextView) this.findViewById(R.id.search_src_text)).setTextColor(color);
        ((ImageView) this.findViewById(R.id.search_button)).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        ((ImageView) this.findViewById(R.id.search_mag_icon)).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        ((ImageView) this.findViewById(R.id.search_close_btn)).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        ((ImageView) this.findViewById(R.id.search_go_btn)).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        ((ImageView) this.findViewById(R.id.search_voice_btn)).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }
}
