/*
 * Suggests city names for an autocomplete-style list. The Filter it builds looks up cities through
 * CitiesDatabaseHelper for the typed text and stores their string forms in a shared list. getItem
 * then bolds the typed text inside each entry before a subclass renders it in getItemView. Items
 * must not be read before a filter pass, because getItem uses the query saved during filtering.
 */
package com.b2w.droidwork.adapter.account;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.b2w.droidwork.database.CitiesDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

public abstract class BaseCitySuggestionsAdapter extends BaseAdapter implements Filterable{

    /**
     * Static, so every instance of every subclass reads and replaces the same list. It stays null,
     * and getCount returns 0, until a filter pass finds at least one city.
     */
    private static ArrayList<String> mSuggestionsList;

    private CitiesDatabaseHelper mDatabaseHelper;
    protected LayoutInflater mInflater;
    protected Context mContext;
    private String mQuery;

    public BaseCitySuggestionsAdapter(Context context){
        this.mContext = context;
        this.mDatabaseHelper = CitiesDatabaseHelper.getInstance(context);
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mSuggestionsList == null ? 0 : mSuggestionsList.size();
    }

    @Override
    public Spanned getItem(int position) {
        // String.replace wraps only exact, case-sensitive matches of the query. For example, query
        // "SAO" in "SAO PAULO" becomes "<b>Sao</b> PAULO", because the query is lowercased and
        // then capitalized.
        return Html.fromHtml(mSuggestionsList.get(position).replace(mQuery, "<b>" + WordUtils.capitalize(mQuery.toLowerCase()) + "</b>"));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent, getItem(position));
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                List<String> citiesInfo = new ArrayList<>();

                // A blank constraint leaves count at 0 and values null, which publishResults
                // treats as no result.
                if (StringUtils.isNotBlank(constraint)) {
                    mQuery = constraint.toString();

                    for (CitiesDatabaseHelper.City city : mDatabaseHelper.getCities(mQuery)) {
                        citiesInfo.add(city.toString());
                    }

                    filterResults.count = citiesInfo.size();
                    filterResults.values = citiesInfo;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Empty results do not clear the list, so the previous suggestions stay in place.
                if (results.count > 0) {
                    mSuggestionsList = new ArrayList<>((ArrayList) results.values);
                    notifyDataSetChanged();
                }
            }
        };
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent, Spanned item);
}
