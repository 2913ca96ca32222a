/*
 * Configures the inherited autocomplete suggestion provider with this package's authority, set
 * before setupSuggestions receives the inherited AUTHORITY.
 */
package com.b2w.americanas.providers;

import com.b2w.droidwork.providers.AutoCompleteSuggestionProvider;

public class AcomAutoCompleteSuggestionProvider extends AutoCompleteSuggestionProvider {
    public AcomAutoCompleteSuggestionProvider() {
        setAuthority("com.b2w.americanas.providers.AcomAutoCompleteSuggestionProvider");
        setupSuggestions(AUTHORITY, 1);
    }
}
