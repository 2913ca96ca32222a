package com.b2w.droidwork.providers;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the recent search queries that the search box offers as suggestions. Each brand sets the
 * authority its provider is declared with and sets up the suggestions with it.
 */
public class AutoCompleteSuggestionProvider extends SearchRecentSuggestionsProvider {

    public final static int MODE = DATABASE_MODE_QUERIES;

    protected String AUTHORITY;

    public AutoCompleteSuggestionProvider() {
    }

    public AutoCompleteSuggestionProvider(String authority) {
        setAuthority(authority);
        setupSuggestions(AUTHORITY, MODE);
    }

    public void setAuthority(String authority) {
        AUTHORITY = authority;
    }

    public String getAuthority() {
        return AUTHORITY;
    }
}
