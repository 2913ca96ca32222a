/*
 * Lets the user pick a color and a size from two grids built from a FashionSkuList, then publishes
 * the sku that matches both picks. The grids are looked up in onFinishInflate, so
 * setFashionSkuList must come after inflation. Each click tells the host activity to reset its
 * favorite icon and stores the pick in one of two shared fields. It then emits the matched sku and
 * a sku-to-title map, resets the clicked grid's views and filters the other grid by the pick.
 * getMissingOption reads the same fields, so callers can say which choice is still missing.
 */
package com.b2w.droidwork.customview.product.fashion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.activity.BaseProductActivity;
import com.b2w.droidwork.adapter.FashionSkuColorListAdapter;
import com.b2w.droidwork.adapter.FashionSkuSizeListAdapter;
import com.b2w.droidwork.customview.ExpandableHeightGridView;
import com.b2w.droidwork.model.product.FashionSku;
import com.b2w.droidwork.model.product.FashionSkuList;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import rx.subjects.PublishSubject;
import rx.subjects.ReplaySubject;

public class FashionSkuSelectionView extends LinearLayout {

    private ExpandableHeightGridView mSizeSkuListView;
    private ExpandableHeightGridView mColorSkuListView;

    // Emits the selected sku every time a color or a size is selected
    private PublishSubject<FashionSku> mFashionSkuPublishSubject = PublishSubject.create();

    // Sends both the selected Sku and the modified title
    private ReplaySubject<Map<FashionSku, String>> mFashionSkuTitleReplaySubject
            = ReplaySubject.create();

    private FashionSkuList mFashionSkuList;

    private FashionSku mSelectedSizeSku;
    private FashionSku mSelectedColorSku;

    public FashionSkuSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context)
                .inflate(
                        IdentifierUtils.getInstance(getContext())
                                .getLayoutByIdentifier("view_fashion_sku_selection"),
                        this,
                        true);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        IdentifierUtils identifierUtils = IdentifierUtils.getInstance(getContext());

        mSizeSkuListView = (ExpandableHeightGridView) findViewById(identifierUtils.getItemIdByIdentifier("product_detail_size_list"));
        mColorSkuListView = (ExpandableHeightGridView) findViewById(identifierUtils.getItemIdByIdentifier("product_detail_color_list"));

        mSizeSkuListView.setExpanded(true);
        mColorSkuListView.setExpanded(true);

        // Empty placeholders keep both picks non-null before any click, so getMissingOption and
        // getTitle can run at once.
        mSelectedSizeSku = new FashionSku();
        mSelectedColorSku = new FashionSku();
    }

    public void setFashionSkuList(FashionSkuList fashionSkuList) {
        mFashionSkuList = fashionSkuList;

        mSizeSkuListView.setAdapter(new FashionSkuSizeListAdapter(getContext(), mFashionSkuList));
        mColorSkuListView.setAdapter(new FashionSkuColorListAdapter(getContext(), mFashionSkuList));

            // Listeners are set before the auto-clicks below, which rely on them.
            mSizeSkuListView.setOnItemClickListener(onSizeSkuClick());

            mColorSkuListView.setOnItemClickListener(onColorSkuClick());

        // Select the only option by default when there are no others
        if (mSizeSkuListView.getAdapter().getCount() == 1) {
            mSizeSkuListView.performItemClick(mSizeSkuListView.getAdapter().getView(0, null, null
            ),0, mSizeSkuListView.getAdapter().getItemId(0));
        }

        if (mColorSkuListView.getAdapter().getCount() == 1) {
            mColorSkuListView.performItemClick(mColorSkuListView.getAdapter().getView(0, null, null
            ),0, mColorSkuListView.getAdapter().getItemId(0));
        }
    }

    private void publishSku(FashionSkuItem view) {
        view.setAvailable(true);
        Map<FashionSku, String> fashionSkuStringMap = new HashMap<>();
        // The key is null when no sku matches both picks; HashMap accepts a null key.
        fashionSkuStringMap.put(getSelectedSku(),mFashionSkuList.getTitle(mSelectedColorSku, mSelectedSizeSku));
        // getSelectedSku runs its blocking query again here rather than reusing the map key.
        mFashionSkuPublishSubject.onNext(getSelectedSku());
        mFashionSkuTitleReplaySubject.onNext(fashionSkuStringMap);
    }

    private AdapterView.OnItemClickListener onColorSkuClick() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ((BaseProductActivity)getContext()).switchFavoriteIcon(false);
                mSelectedColorSku = (FashionSku) adapterView.getItemAtPosition(position);
                publishSku((FashionSkuItem)view);
                ((FashionSkuColorListAdapter) mColorSkuListView.getAdapter()).resetViews();
                ((FashionSkuSizeListAdapter) mSizeSkuListView.getAdapter()).getFilter().filter(mSelectedColorSku.getColor());
            }
        };
    }

    private AdapterView.OnItemClickListener onSizeSkuClick() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ((BaseProductActivity)getContext()).switchFavoriteIcon(false);
                mSelectedSizeSku = (FashionSku) adapterView.getItemAtPosition(position);
                publishSku((FashionSkuItem)view);
                ((FashionSkuSizeListAdapter) mSizeSkuListView.getAdapter()).resetViews();
                ((FashionSkuColorListAdapter) mColorSkuListView.getAdapter()).getFilter().filter(mSelectedSizeSku.getSize());
            }
        };
    }

    /**
     * toBlocking waits on the calling thread for the first sku matching both picks and returns
     * null if none is emitted.
     */
    private FashionSku getSelectedSku() {
        FashionSku fashionSku = null;
        if (mSelectedColorSku != null && mSelectedSizeSku != null) {
            fashionSku = mFashionSkuList
                    .getFashionSelectedSku(mSelectedColorSku, mSelectedSizeSku).toBlocking()
                    .firstOrDefault(null);
        }
        return fashionSku;
    }

    /**
     * Color is checked first, so "missingColor" is returned when both are blank, and an empty
     * string only when both are set.
     */
    public String getMissingOption() {
        return StringUtils.isBlank(mSelectedColorSku.getColor()) ? "missingColor"
                                                                 :
                      StringUtils.isBlank(mSelectedSizeSku.getSize()) ? "missingSize" : "";
    }

    public PublishSubject<FashionSku> getFashionSkuPublishSubject() {
        return mFashionSkuPublishSubject;
    }

    /**
     * New subscribers to the ReplaySubject receive every map emitted before they subscribed,
     * unlike the PublishSubject above.
     */
    public ReplaySubject<Map<FashionSku, String>> getFashionSkuTitleReplaySubject() {
        return mFashionSkuTitleReplaySubject;
    }
}
