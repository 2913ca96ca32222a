/*
 * Supplies row views for city suggestions. The base adapter prepares the formatted, possibly
 * styled text, and this class only puts it into a TextView row.
 */
package com.b2w.americanas.adapter;

import android.content.Context;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.droidwork.adapter.account.BaseCitySuggestionsAdapter;

public class CitySuggestionsAdapter extends BaseCitySuggestionsAdapter {

    public CitySuggestionsAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup group, Spanned formatedText) {
        TextView tv;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_search_autocomplete_result, group, false);
        }
        // The inflated layout's root must itself be a TextView, because the whole row is cast and
        // filled here.
        tv  = (TextView) convertView;
        tv.setText(formatedText);
        return convertView;
    }
}
