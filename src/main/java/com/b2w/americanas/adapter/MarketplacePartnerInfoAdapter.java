/*
 * Lists a marketplace partner's overall info as read-only title and description rows. Titles come
 * from a string array resource in position order. Descriptions come from the partner info list,
 * with HTML entities decoded. Recycled rows keep their two TextViews in a tag holder, so the
 * lookups by id run only when a row is first inflated.
 */
package com.b2w.americanas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.droidwork.model.marketplace.info.PartnerInfo;

import org.apache.commons.lang3.StringEscapeUtils;

public class MarketplacePartnerInfoAdapter extends BaseAdapter {
    private Context mContext;
    private PartnerInfo mPartnerInfo;
    private LayoutInflater mInflater;
    private String[] mTitles;

    public MarketplacePartnerInfoAdapter (Context context, PartnerInfo partnerInfo){
        mPartnerInfo = partnerInfo;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mTitles = mContext.getResources().getStringArray(R.array.partner_info_titles);
    }

    @Override
    public int getCount() {
        // Null partner info or an empty info list gives zero rows; otherwise there is one row per
        // info entry.
        return mPartnerInfo == null || mPartnerInfo.getOverallInfo().isEmpty() ? 0 : mPartnerInfo.getOverallInfo().size();
    }

    @Override
    public Object getItem(int i) {
        return mPartnerInfo == null ? null : mPartnerInfo.getOverallInfo().get(i);
    }

    @Override
    public long getItemId(int i) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is enabled, so the rows cannot be selected or clicked.
        return false;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewStub stub;

        if (convertView == null) {
            // ViewStub here is the nested holder class below, not the platform view class.
            stub = new ViewStub();
            convertView = mInflater.inflate(R.layout.item_marketplace_partner_info, viewGroup, false);

            stub.title = (TextView) convertView.findViewById(R.id.partner_info_title);
            stub.description = (TextView) convertView.findViewById(R.id.partner_info_description);

            convertView.setTag(stub);
        } else {
            stub = (ViewStub) convertView.getTag();
        }

        // The title array is indexed by the same position as the info list, so it needs at least
        // as many entries as there are rows; position 2 shows the third title beside the third
        // info text.
        stub.title.setText(mTitles[i]);
        // HTML entities are decoded before display, e.g. "&amp;" is shown as "&".
        stub.description.setText(StringEscapeUtils.unescapeHtml3((String) getItem(i)));

        return convertView;
    }

    /**
     * Holder for a row's two TextViews, kept in the row's tag.
     */
    class ViewStub {
        TextView title;
        TextView description;
    }
}
