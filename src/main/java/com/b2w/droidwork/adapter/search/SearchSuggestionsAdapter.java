/*
 * Builds a search suggestion list from up to five recent searches stored in a content provider,
 * followed by remote autocomplete results for the current query. updateAutoComplete stores the
 * query. For two or more characters it fetches remote suggestions on an io thread and rebuilds the
 * list on the main thread, with recent searches first. Shorter queries and failed fetches go
 * through a handler that rebuilds the list from recent searches only. getItemViewType marks the
 * leading recent rows as type 0 and the rest as type 1, and subclasses supply the row views.
 */
package com.b2w.droidwork.adapter.search;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.b2w.droidwork.network.service.SearchApiService;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * This class defines suggestions list behavior.
 */
public abstract class SearchSuggestionsAdapter extends BaseAdapter implements Filterable {
    /**
     * Static, so every instance of every subclass reads and clears the same list.
     */
    private static ArrayList<String> suggestionsList = new ArrayList<>();
    /**
     * Caps the recent rows read from the cursor and marks where type 0 rows end.
     */
    private static final int RECENT_HISTORY_LIMIT = 5;

    private Context mContext;
    private Uri contentUri;
    /**
     * Kept after it is closed so that getItemViewType can use its row count.
     */
    private Cursor recentSearchesCursor;
    /**
     * Used both for the recent-search lookup and for bolding matches in getItem.
     */
    private String mQuery;

    protected SearchApiService mSearchApiService;

    /**
     * Created with no Looper, so it binds to the looper of the thread that builds the adapter. Any
     * exception is discarded, leaving whatever the list held at that point.
     */
    private Handler mShowRecentItemOnlyChangedHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            try {
                suggestionsList.clear();
                getRecentSearches();
                notifyDataSetChanged();
            } catch (Exception e) { }

            super.handleMessage(msg);
        }
    };

    public SearchSuggestionsAdapter(Context context, String AUTHORITY) {
        this.mContext = context;
        this.mSearchApiService = new SearchApiService(context);

        // The authority supplied by the caller plus the standard search suggestion query path form
        // the provider URI.
        contentUri = Uri.parse(String.format("content://%s/%s", AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY));
    }

    /**
     * Method getCount.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    @Override
    public int getCount() {
        return suggestionsList.size();
    }

    /**
     * Method getItem.
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    public Spanned getItem(int position) {
        // Positions past the end yield empty text instead of throwing.
        if (position >= suggestionsList.size()) {
            return Html.fromHtml("");
        }
        // Bolds every case-sensitive literal occurrence of the query, then parses the result as
        // HTML. For example, query "tv" in "smart tv" gives "smart <b>tv</b>".
        return Html.fromHtml(suggestionsList.get(position)
                .replace(mQuery, "<b>" + mQuery + "</b>"));
    }

    /**
     * Method getItemId.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int id) {
        return id;
    }

    /**
     * Fetches autocomplete suggestions for the entered text, together with
     * the matching recent searches.
     *
     * @param text : Query string which is entered
     */
    public void updateAutoComplete(final String text) {
        mQuery = text;
        // One character, such as "a", shows recent searches only; "ab" triggers a remote fetch.
        if (text.length() >= 2) {
            mSearchApiService.getAutocompleteSuggestions(text)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Action1<List<String>>() {

                        @Override
                        public void call(final List<String> response) {
                            // Clearing happens only when the response arrives, so the old
                            // suggestions stay visible during the request. Recent searches are
                            // added first so they fill the positions that getItemViewType treats
                            // as type 0.
                            suggestionsList.clear();
                            getRecentSearches();
                            // A null or empty response leaves only the recent searches.
                            if (response != null && !response.isEmpty()) {
                                suggestionsList.addAll(response);
                            }

                            notifyDataSetChanged();
                        }

                    }, new Action1<Throwable>() {
                        @Override
                        public void call(final Throwable throwable) {
                            throwable.printStackTrace();
                            // A failed fetch falls back to the recent-only list.
                            mShowRecentItemOnlyChangedHandler.sendEmptyMessage(1);
                        }
                    });

        } else {
            mShowRecentItemOnlyChangedHandler.sendEmptyMessage(1);
        }
    }

    /**
     * This method returns  all the recent queries from the Content
     * Provider Storage
     *
     * @param query Query string which is used to check in the Storage
     * @return Cursor which the cursor object having available recent Queries
     */
    private Cursor cursorForRecentSearches(final String query) {
        ContentResolver cr = mContext.getContentResolver();
        String selectedCols[] = new String[] { SearchManager.SUGGEST_COLUMN_TEXT_1 };
        // The first argument matches the query anywhere, as in "%tv%"; the second matches it
        // exactly. A % or _ typed in the query acts as a LIKE wildcard.
        String searchParam[] = { "%" + query + "%", query };

        // The provider receives the limit text in the sort-order argument. The reading loop in
        // getRecentSearches enforces the same limit on its own.
        return cr.query(contentUri, selectedCols, SearchManager.SUGGEST_COLUMN_TEXT_1
                        + " LIKE ? OR " + SearchManager.SUGGEST_COLUMN_TEXT_1 + " LIKE ? ",
                searchParam, " FACET_QUERY_LIMIT " + RECENT_HISTORY_LIMIT
        );

    }

    /**
     * This method gets Recent Searches and stores
     * them in the suggestions list.
     */
    private void getRecentSearches() {
        recentSearchesCursor = cursorForRecentSearches(mQuery);
        int nbRecentSearches = 0;
        // Reads at most RECENT_HISTORY_LIMIT rows, whatever the cursor returns.
        while (recentSearchesCursor.moveToNext() && nbRecentSearches < RECENT_HISTORY_LIMIT) {
            suggestionsList.add(recentSearchesCursor
                    .getString(recentSearchesCursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
            nbRecentSearches++;
        }
        recentSearchesCursor.close();

    }

    @Override
    public Filter getFilter() {
        // Performs no filtering of its own; it only reports the current count. The contents come
        // from updateAutoComplete.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(final CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null) {
                    filterResults.count = getCount();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(final CharSequence constraint, final FilterResults results) {
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                }
            }
        };

    }

    /**
     * Method getItemViewType.
     *
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {

        // The type 0 boundary is the smaller of the last cursor's count and 5. With 3 cursor rows,
        // positions 0–2 are type 0; with 8 rows, positions 0–4 are. Before any lookup the cursor
        // is null, so every row is type 1.
        int recentSearchCount = RECENT_HISTORY_LIMIT;
        if (recentSearchesCursor != null && recentSearchesCursor.getCount() < RECENT_HISTORY_LIMIT) {
            recentSearchCount = recentSearchesCursor.getCount();
        }
        return (recentSearchesCursor != null && position < recentSearchCount) ? 0 : 1;
    }

    /**
     * Method getViewTypeCount.
     *
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        // Matches the two values, 0 and 1, that getItemViewType returns.
        return 2;
    }
}
