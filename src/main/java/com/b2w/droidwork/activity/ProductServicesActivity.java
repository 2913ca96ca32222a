/*
 * Lists the services offered for one product and seller in a RecyclerView. The factories serialize
 * the service list, SKU, seller id and, optionally, a map of already selected options into extras.
 * onCreate reads them back, builds one ServiceView per known service of the first ProductService
 * plus a closing ServiceSummaryView, and hands these to ProductServicesAdapter. All item views
 * receive the same ReplaySubject of ServiceOption.
 */
package com.b2w.droidwork.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.b2w.droidwork.R;
import com.b2w.droidwork.adapter.product.service.ProductServicesAdapter;
import com.b2w.droidwork.customview.product.service.ServiceListItemView;
import com.b2w.droidwork.customview.product.service.ServiceView;
import com.b2w.droidwork.customview.services.ServiceSummaryView;
import com.b2w.droidwork.model.b2wapi.productservice.ProductService;
import com.b2w.droidwork.model.b2wapi.productservice.Service;
import com.b2w.droidwork.model.b2wapi.productservice.ServiceOption;
import com.b2w.droidwork.recyclerview.decoration.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.subjects.ReplaySubject;

public class ProductServicesActivity extends BaseActionBarActivity {

    private List<ProductService> serviceList = new ArrayList<>();
    private String productSku;
    private String sellerId;
    private RecyclerView mServicesRecyclerView;
    /**
     * A ReplaySubject rather than a plain subject: a subscriber added after an option was emitted
     * still receives it, so the order in which the views subscribe does not drop emissions.
     */
    private ReplaySubject<ServiceOption> publishSubject = ReplaySubject.create();

    /**
     * The list is cast to Serializable, so it must be a serializable List implementation such as
     * ArrayList; any other list fails here with ClassCastException.
     */
    public static Intent newActivity(Context context, List<ProductService> serviceList, String productSku, String sellerId) {
        Intent intent = new Intent(context, ProductServicesActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("productService", (Serializable) serviceList);
        extras.putString("sku", productSku);
        extras.putString("sellerId", sellerId);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * Same extras plus the selected options map, which onCreate applies to the adapter.
     */
    public static Intent newActivity(Context context, List<ProductService> serviceList, String productSku, String sellerId,
                                     HashMap<String, String> selectedServices) {
        Intent intent = new Intent(context, ProductServicesActivity.class);
        Bundle extras = new Bundle();
        extras.putSerializable("productService", (Serializable) serviceList);
        extras.putString("sku", productSku);
        extras.putString("sellerId", sellerId);
        extras.putSerializable("selectedServices", selectedServices);
        intent.putExtras(extras);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(mIdentifierUtils.getLayoutByIdentifier("activity_services"));
        initToolbar();

        Bundle extras = getIntent().getExtras();
        // The "productService" extra is required; if it is missing, addAll fails with
        // NullPointerException.
        serviceList.addAll(((List<ProductService>) extras.get("productService")));
        productSku = extras.getString("sku");
        sellerId = extras.getString("sellerId");
        mServicesRecyclerView = (RecyclerView) findViewById(mIdentifierUtils.getItemIdByIdentifier("services_list"));
        mServicesRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mServicesRecyclerView.addItemDecoration(
                new DividerItemDecoration(mIdentifierUtils.getDrawableByIdentifier("divider_vertical_gray")));

        // Only the first ProductService is shown; with an empty list no adapter is set and the
        // list stays blank.
        if (!serviceList.isEmpty()) {
            mServicesRecyclerView.setAdapter(new ProductServicesAdapter(this, getItems(serviceList.get(0)), productSku,
                    sellerId));
        }

        // The selected options are applied through the adapter set above, so this map only takes
        // effect together with a non-empty service list.
        if (extras.containsKey("selectedServices")) {
            ((ProductServicesAdapter)mServicesRecyclerView.getAdapter()).
                    setSelectedOptions((HashMap<String, String>) extras.getSerializable("selectedServices"));
        }
    }

    @Override
    public void initToolbar() {
        mToolbar = (Toolbar) findViewById(mIdentifierUtils.getItemIdByIdentifier("toolbar"));
        mToolbar.setBackgroundColor(mIdentifierUtils.getColorByIdentifier("color_primary"));
        mToolbar.setTitle(mIdentifierUtils.getStringIdByIdentifier("warranty_service_title"));
        mToolbar.setNavigationIcon(R.drawable.ic_exit);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
    }

    /**
     * Skips services flagged unknown and appends the summary only when at least one service view
     * exists. For example, three services with one unknown give two service views plus the
     * summary, three items in all, while a list of only unknown services gives an empty list.
     */
    private List<ServiceListItemView> getItems(ProductService pProductService) {
        List<ServiceListItemView> serviceListItems = new ArrayList<>();

        for (Service service : pProductService.getServices()) {
            if (!service.isUnknownService()) {
                serviceListItems.add(new ServiceView(this, service, publishSubject));
            }
        }

        if (!serviceListItems.isEmpty()) {
            serviceListItems.add(new ServiceSummaryView(this, publishSubject, productSku, sellerId));
        }

        return serviceListItems;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
