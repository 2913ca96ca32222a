/*
 * Shows an external offer's products as a sortable, filterable grid. newActivity flattens the
 * offer into intent extras, and onCreate reads them, locks the filter drawer, applies the title
 * and opn, and calls load. load requests facets for the current group and tag string and replaces
 * the result grid at once. When facets arrive, onNext builds the filter fragment and unlocks the
 * drawer. Filter choices come back through loadFiltered, which records the group so later sort
 * changes reload with it.
 */
package com.b2w.americanas.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.b2w.americanas.R;
import com.b2w.americanas.fragment.list.ExternalOfferProductListFragment;
import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.activity.filterable.BaseFilterableActivity;
import com.b2w.droidwork.adapter.spinner.ParamsSortAdapter;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.customview.FilterDrawerLayout;
import com.b2w.droidwork.fragment.filter.FilterFragment;
import com.b2w.droidwork.model.enums.sort.CatalogSortParams;
import com.b2w.droidwork.model.enums.sort.ISortParams;
import com.b2w.droidwork.model.filter.Facet;
import com.b2w.droidwork.model.filter.FacetList;
import com.b2w.droidwork.model.marketoffer.ExternalOffer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class ExternalOfferProductGridActivity extends BaseFilterableActivity implements Observer<FacetList>  {

    /**
     * Intent extra keys shared by newActivity and the readers in onCreate and load.
     */
    public static final String TAG = "tag";
    public static final String GROUP = "group";
    public static final String OPN = "opn";
    public static final String TITLE = "title";
    public static final String PRODUCT_LIST = "product_list";
    public static final String HEADER_IMAGE_URL = "header_url";

    private String headerImageUrl;
    /**
     * Stays true until the first facet request finishes; until then sort changes do not reload.
     */
    private Boolean mFirstTime = true;
    protected Fragment mFilterFragment;
    /**
     * mGroupId holds the last group passed to loadFiltered and is null until then. mTagGroup is
     * the space-separated tag string from the intent and is used in every facet request.
     */
    private String mGroupId, mTagGroup;
    private CartManager mCartManager;

    /**
     * The cart manager is taken from the application when the object is constructed, before
     * onCreate.
     */
    public ExternalOfferProductGridActivity(){
        mCartManager = B2WApplication.getCartManager();
    }

    public static Intent newActivity(Context context, ExternalOffer externalOffer){
        Intent intent = new Intent(context, ExternalOfferProductGridActivity.class);
        StringBuilder tagGroup = new StringBuilder();
        ArrayList<String> productList = new ArrayList<String>();

        // Tags take priority, and groups are used only when the tag list is empty. Example: tags
        // [a, b] give "a b " and then "a b" after trimming; no tags with groups [g1] give "g1".
        if (!externalOffer.getTagList().isEmpty()){
            for (String tag : externalOffer.getTagList()) {
                tagGroup.append(tag).append(" ");
            }
        } else if (!externalOffer.getGroupList().isEmpty()){
            for (String group : externalOffer.getGroupList()){
                tagGroup.append(group).append(" ");
            }
        }
        // The TAG extra is set only when something was appended. For offers with neither tags nor
        // groups it is absent and reads back as null.
        if (StringUtils.isNotBlank(tagGroup.toString())) intent.putExtra(TAG, tagGroup.toString().trim());

        // Product ids are copied into an ArrayList because putStringArrayListExtra requires that
        // type. With no ids the extra is absent and reads back as null in load.
        if (!externalOffer.getProductList().isEmpty()) {
            for (String prodId : externalOffer.getProductList()){
                productList.add(prodId);
            }
            intent.putStringArrayListExtra(PRODUCT_LIST, productList);
        }
        intent.putExtra(OPN, externalOffer.getOpn());
        intent.putExtra(TITLE, externalOffer.getShortDescription());
        intent.putExtra(HEADER_IMAGE_URL, externalOffer.getImageTagHeader());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String opn = intent.getStringExtra(OPN);
        String title = intent.getStringExtra(TITLE);
        mTagGroup = intent.getStringExtra(TAG);
        headerImageUrl = intent.getExtras().getString(HEADER_IMAGE_URL);

        // The drawer stays locked closed until onNext has facets to show.
        mFilterDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mSortParamsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports an initial selection once it is laid out. mFirstTime stops a
                // reload before the first facet response, so the load at the end of onCreate is
                // not repeated.
                if (!mFirstTime) {
                    load(mGroupId, headerImageUrl);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (StringUtils.isNotBlank(title)) {
            setTitle(title);
        }

        if (StringUtils.isNotBlank(opn)) {
            // The opn goes to the shared cart manager only when it is present; otherwise the
            // manager keeps whatever it already held.
            mCartManager.setOpn(opn);
        }

        // The first load has no group, so getFacetListObservable chooses the tag-only facet
        // request.
        load(null, headerImageUrl);
    }

    @Override
    protected void init() {
        setContentView(R.layout.activity_filterable);
        initToolbar();
        mFilterFrameLayout = (FrameLayout) findViewById(R.id.filter_layout);
        mSortParamsSpinner = (Spinner) findViewById(R.id.sort_params_spinner);
        mFilterDrawerLayout = (FilterDrawerLayout) findViewById(R.id.fragment_sliding_pane);
        mFilter = (TextView) findViewById(R.id.filter_action);
    }

    private void load(String group, String headerImageUrl) {
        // bindToLifecycle ties the subscription to the activity lifecycle. Each call starts a new
        // facet request, and every response rebuilds the filter fragment in onNext.
        getFacetListObservable(group)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<FacetList>bindToLifecycle())
                .subscribe(this);

        // The grid is rebuilt on every load with the spinner's current sort, without waiting for
        // the facets.
        Fragment fragment = ExternalOfferProductListFragment.newInstance(getIntent().getExtras().getString(TAG), group,
                getIntent().getStringArrayListExtra(PRODUCT_LIST), getSelectedSort(), headerImageUrl);
        setFragment("result_grid_layout", fragment);
    }

    @Override
    protected ISortParams getSelectedSort() {
        return (ISortParams) mSortParamsSpinner.getSelectedItem();
    }

    @Override
    protected SpinnerAdapter getSortAdapter() {
        return new ParamsSortAdapter(this, CatalogSortParams.values());
    }

    @Override
    public void onCompleted() {}

    @Override
    public void onError(Throwable e) {
        // A failed facet request also clears mFirstTime, so sort changes still reload, but the
        // drawer stays locked closed.
        mFirstTime = false;
        e.printStackTrace();
    }

    @Override
    public void onNext(FacetList facetList) {
        mFirstTime = false;
        mFilterDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        // FilterFragment takes a list of facet groups; this screen passes one group holding every
        // facet returned.
        List<List<Facet>> facetListList = new ArrayList<>();
        facetListList.add(facetList.getFacetList());

        mFilterFragment = FilterFragment.newInstance(facetListList);
        setFragment("filter_layout", mFilterFragment);
    }

    @Override
    public void loadFiltered(String parameters) {
        // The group is stored so that onItemSelected reloads with it when the sort changes.
        mGroupId = parameters;
        load(parameters, headerImageUrl);
    }

    private Observable<FacetList> getFacetListObservable(String groupId) {
        // A null or blank group selects the tag-only facet list; any other group narrows the
        // facets to that category plus the tags.
        return (StringUtils.isNotBlank(groupId)) ? mCatalogApiService.getCategoryFacetList(groupId, mTagGroup)
                : mCatalogApiService.getFacetList(mTagGroup);
    }
}
