/*
 * Parses a search suggestion response, a one-line JSON array of strings, into a list held by one
 * lazily created shared instance.
 */
package com.b2w.droidwork.parser;

import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SearchSuggestionsParser implements IParser<List<String>> {

    private static SearchSuggestionsParser instance;
    private List<String> suggestions;

    private SearchSuggestionsParser() {
        suggestions = new ArrayList<String>();
    }

    public static SearchSuggestionsParser getInstance() {
        if (instance == null) {
            instance = new SearchSuggestionsParser();
        }
        return instance;
    }

    /**
     * No suggestions when the line is null, as for an empty stream, empty, or the text of an empty
     * JSON string.
     */
    private Boolean hasSuggestion(String result) {
        return result == null || "".equals(result) || "\"\"".equals(result) ? false : true;
    }

    @Override
    public List<String> parseInput(InputStream responseStream) throws Exception {
        // The same list is cleared, refilled and returned on every call, so a list returned
        // earlier changes on the next parse and getSuggestions sees the latest result.
        suggestions.clear();

        InputStreamReader reader = new InputStreamReader(responseStream);
        BufferedReader bufferedReader = new BufferedReader(reader);
        // Only the first line is read; anything after it is ignored.
        String result = bufferedReader.readLine();

        if (hasSuggestion(result)) {
            JSONArray jsonArray = JSONArrayInstrumentation.init(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                suggestions.add(jsonArray.getString(i));
            }
        }

        return suggestions;
    }

    public List<String> getSuggestions() {
        return suggestions;
    }
}
