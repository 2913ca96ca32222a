/*
 * Summary panel for choosing warranty and insurance add-ons for one cart product, identified by
 * SKU and seller. Service options arrive on the shared ReplaySubject. Each new option replaces the
 * earlier choice for its service id, after which the list, the total and the button label are
 * recomputed. Pressing continue reloads the cart and finds the matching line. It then sends the
 * warranty choice and, after that, the insurance choice to the cart API, records analytics and
 * finishes the host activity. The context must be a BaseActionBarActivity because the result
 * callbacks cast it to one.
 */
package com.b2w.droidwork.customview.services;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.R;
import com.b2w.droidwork.ServiceUtils;
import com.b2w.droidwork.activity.BaseActionBarActivity;
import com.b2w.droidwork.activity.NewCktWebViewActivity;
import com.b2w.droidwork.adapter.product.service.ServiceLineAdapter;
import com.b2w.droidwork.analytics.AnalyticsHelper;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.customview.product.service.ServiceListItemView;
import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.cart.Cart;
import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.model.b2wapi.productservice.Service;
import com.b2w.droidwork.model.b2wapi.productservice.ServiceOption;
import com.b2w.droidwork.model.b2wapi.productservice.ServiceType;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;
import com.b2w.droidwork.network.service.CartApiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.ReplaySubject;

public class ServiceSummaryView extends LinearLayout implements ServiceListItemView {

    /**
     * These are the values stored in metricServicesMap: true means the service was sent as an add,
     * false means it was sent as a removal.
     */
    private final Boolean ADD_SERVICE = true;
    private final Boolean REMOVE_SERVICE = false;

    private RelativeLayout mSummaryAmountContainer;
    private TextView summaryAmount;
    private Context mContext;

    private RelativeLayout mContinueButton;

    private TextView submitLabel;

    private RecyclerView mServicesRecyclerView;
    private CartApiService mCartApiService;
    private IdentifierUtils mIdentifierUtils;

    private TextView legalese;

    private TextView seeMore;

    private TextView installmentWarning;

    private TextView termsDisclaimer;
    private TextView termsSeeMore;

    private CartLine mCartline;
    /**
     * Taken from the application when the view is built; its cart is read again each time continue
     * is pressed.
     */
    private CartManager mCartManager = B2WApplication.getCartManager();

    private String productSku;
    private String sellerId;

    /**
     * Filled by updateLineService during submission. A missing key means that service was not
     * sent, and registerEvents relies on this to decide what to track.
     */
    private Map<ServiceType, Boolean> metricServicesMap = new HashMap<>();

    private ProgressBar progressBar;

    /**
     * The constructor replaces this with the caller's subject before init() subscribes, so the
     * default instance is never subscribed to.
     */
    private ReplaySubject<ServiceOption> publishSubject = ReplaySubject.create();

    /**
     * Holds the latest option for each service id; a newer option with the same id overwrites the
     * older one.
     */
    private Map<String, ServiceOption> mServiceOptionMap = new HashMap<>();

    private Money mSubtotal = new Money();

    private List<ServiceOption> serviceOptions = new ArrayList<>();

    public ServiceSummaryView(Context context, ReplaySubject<ServiceOption> publishSubject, String productSku, String sellerId) {
        super(context);

        this.mContext = context;
        this.mCartApiService = new CartApiService(context);
        this.mIdentifierUtils = IdentifierUtils.getInstance(mContext);
        this.productSku = productSku;
        this.sellerId = sellerId;
        // Assigned before init() so the subscription there attaches to the shared subject. Because
        // it is a ReplaySubject, options emitted before this view existed are replayed to it.
        this.publishSubject = publishSubject;

        init();
    }

    @Override
    public int getViewType() {
        // Always returns type 0 with no Service, since the summary is not tied to any single
        // service.
        return 0;
    }

    @Override
    public Service getService() {
        return null;
    }

    public void init() {
        // With this as the root, the inflated views become children of this view.
        LayoutInflater.from(mContext).inflate(mIdentifierUtils.getLayoutByIdentifier("view_services_summary"), this);

        //get services list
        mServicesRecyclerView = (RecyclerView) this.findViewById(mIdentifierUtils.getItemIdByIdentifier("added_services"));
        mServicesRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayout.VERTICAL, false));
        mServicesRecyclerView.setAdapter(new ServiceLineAdapter(mContext));

        //summary container
        mSummaryAmountContainer = (RelativeLayout) this.findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_amount"));
        // Stays hidden until showTotal finds a subtotal that has a value.
        mSummaryAmountContainer.setVisibility(GONE);
        summaryAmount = (TextView) this.findViewById(mIdentifierUtils.getItemIdByIdentifier("service_summary_value"));

        //terms and conditions
        legalese = (TextView) this.findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_legalese"));
        seeMore = (TextView) this.findViewById(mIdentifierUtils.getItemIdByIdentifier("summary_read_more"));
        termsDisclaimer = (TextView) this.findViewById(mIdentifierUtils.getItemIdByIdentifier("service_label_disclaimer"));
        termsSeeMore = (TextView) this.findViewById(mIdentifierUtils.getItemIdByIdentifier("service_terms_and_conditions"));
        installmentWarning = (TextView) this.findViewById(mIdentifierUtils.getItemIdByIdentifier("service_installment_warning"));

        submitLabel = (TextView) this.findViewById(mIdentifierUtils.getItemIdByIdentifier("submit_button_label"));

        progressBar = (ProgressBar) this.findViewById(mIdentifierUtils.getItemIdByIdentifier("submit_button_progress_bar"));

        termsSeeMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the terms page at the URL read from the product_service feature's extras
                // under service_terms_and_conditions_url.
                mContext.startActivity(NewCktWebViewActivity.newLoadUrlActivity(mContext, "", B2WApplication.getFeatureByService("product_service").getExtra("service_terms_and_conditions_url", "")));
            }
        });

        // Values are handled on the thread that emits them, and replayed ones arrive during this
        // call. handleServiceOption updates views, so options need to arrive on the main thread.
        publishSubject.subscribe(new Action1<ServiceOption>() {
            @Override
            public void call(ServiceOption serviceOption) {
                ServiceSummaryView.this.handleServiceOption(serviceOption);
            }
        });

        seeMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the legal text at full length and hides the link, which would have no
                // further effect.
                legalese.setMaxLines(Integer.MAX_VALUE);
                legalese.setEllipsize(null);
                seeMore.setVisibility(GONE);
            }
        });
        mContinueButton = ((RelativeLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("submit_button")));
        mContinueButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner replaces the button label while the request runs, and every failure
                // path swaps them back.
                progressBar.setVisibility(VISIBLE);
                submitLabel.setVisibility(INVISIBLE);
                Cart cart = mCartManager.getCart();
                if (cart != null) {
                    // Fetches the cart again from the API, on the io scheduler, instead of using
                    // the copy held by the cart manager.
                    mCartApiService.getCart(cart.getId())
                            .subscribeOn(Schedulers.io())
                            .flatMap(new Func1<Cart, Observable<CartLine>>() {
                                @Override
                                public Observable<CartLine> call(Cart cart) {
                                    return Observable.from(cart.getCartLines());
                                }
                            })
                            .filter(new Func1<CartLine, Boolean>() {
                                @Override
                                public Boolean call(CartLine cartLine) {
                                    // Only a line that matches both SKU and seller passes. If none
                                    // matches, the stream completes without emitting and the
                                    // completion handler shows the error.
                                    return cartLine.getSku().equals(productSku) && cartLine.getStoreId().equals(sellerId);
                                }
                            })
                            .flatMap(new Func1<CartLine, Observable<BaseApiResponse>>() {
                                @Override
                                public Observable<BaseApiResponse> call(CartLine cartLine) {
                                    // Stored for updateLineService, which uses it to build the add
                                    // or remove request.
                                    mCartline = cartLine;
                                    // Warranty is sent first, and insurance is chained on its
                                    // response, so for a line the two requests run one after the
                                    // other.
                                    return updateLineService(ServiceType.WARRANTY);
                                }
                            })
                            .flatMap(new Func1<BaseApiResponse, Observable<BaseApiResponse>>() {
                                @Override
                                public Observable<BaseApiResponse> call(BaseApiResponse baseApiResponse) {
                                    // The warranty response itself is ignored. Insurance runs
                                    // whatever came back, including the local 404 response when no
                                    // warranty option was chosen.
                                    return updateLineService(ServiceType.INSURANCE);
                                }
                            })
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<BaseApiResponse>() {
                                @Override
                                public void call(BaseApiResponse baseApiResponse) {
                                    // Analytics are recorded from the metricServicesMap entries
                                    // that updateLineService set, then the host activity is
                                    // closed.
                                    registerEvents();
                                    ((BaseActionBarActivity) mContext).finish();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    //error
                                    progressBar.setVisibility(GONE);
                                    submitLabel.setVisibility(VISIBLE);
                                    Toast.makeText(mContext, R.string.service_add_error, Toast.LENGTH_SHORT).show();
                                }
                            }, new Action0() {
                                @Override
                                public void call() {
                                    //complete
                                    if (!((BaseActionBarActivity) mContext).isFinishing()) {
                                        progressBar.setVisibility(GONE);
                                        submitLabel.setVisibility(VISIBLE);
                                        Toast.makeText(mContext, R.string.service_add_error, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                } else {
                    // Reached when the cart manager holds no cart, before any request is made.
                    Log.e(this.getClass().getSimpleName(), "getCart.GetId() returned NULL");
                    progressBar.setVisibility(GONE);
                    submitLabel.setVisibility(VISIBLE);
                    Toast.makeText(mContext, R.string.service_add_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void handleServiceOption(ServiceOption serviceOption) {
        // Keyed by service id, so choosing another warranty option replaces the earlier one
        // instead of adding a second.
        mServiceOptionMap.put(serviceOption.getServiceId(), serviceOption);
        serviceOptions.clear();
        // The list is cleared and refilled in place, so the adapter keeps the same list instance.
        serviceOptions.addAll(getValidOptions());
        //update services on lists
        ((ServiceLineAdapter) mServicesRecyclerView.getAdapter()).setOptions(serviceOptions);
        showTotal();

    }

    /**
     * The label reads "proceed without service" when no valid options remain. Otherwise it is a
     * plural string picked by their count, so two options select the form for 2.
     */
    private void showTotal() {
        // The subtotal comes from the adapter's options, so setOptions must run before this.
        mSubtotal = ((ServiceLineAdapter)mServicesRecyclerView.getAdapter()).getTotalAmount();
        summaryAmount.setText(mSubtotal.prettyPrint());
        // One subtotal check controls the amount row, disclaimer, terms link and installment
        // warning together: all of them show only when there is a value.
        mSummaryAmountContainer.setVisibility(mSubtotal.hasValue() ? VISIBLE : GONE);
        termsDisclaimer.setVisibility(mSubtotal.hasValue() ? VISIBLE : GONE);
        termsSeeMore.setVisibility(mSubtotal.hasValue() ? VISIBLE : GONE);
        installmentWarning.setVisibility(mSubtotal.hasValue() ? VISIBLE : GONE);
        //update continue button
        submitLabel.setText(serviceOptions.isEmpty() ?
                mIdentifierUtils.getStringByIdentifier("service_label_proceed_without_service") :
                mIdentifierUtils.getQuantityStringIdByIdentifier("service_label_proceed_with_service", serviceOptions.size()));

    }

    private List<ServiceOption> getValidOptions() {
        List<ServiceOption> validOptions = new ArrayList<>();
        for(ServiceOption option : mServiceOptionMap.values()) {
            // Options with option id NO_SERVICE stay in the map and still drive updateLineService,
            // but they are left out of the list, the total and the count.
            if (!"NO_SERVICE".equals(option.getOptionId()))
                validOptions.add(option);
        }
        return validOptions;
    }

    private Observable<BaseApiResponse> updateLineService(ServiceType service) {

        Observable<BaseApiResponse> apiResponse;

        String serviceId = service.getServiceId();
        // A service with no chosen option is not sent. Instead a local response wrapping a 404
        // ErrorResponse is emitted so the chain still moves to the next step.
        if (mServiceOptionMap.containsKey(serviceId)) {
            //add service
            if (!mServiceOptionMap.get(serviceId).isDefaultOption()) {
                // A non-default option is added to the line and recorded as an add; the default
                // option leads to a removal recorded as false.
                metricServicesMap.put(service, ADD_SERVICE);
                // getCart() is read again here; the continue handler has already checked that it
                // was not null.
                apiResponse = mCartApiService.addService(mCartline, mCartManager.getCart().getId(), mServiceOptionMap.get(serviceId));
            } else {
                //remove  service
                metricServicesMap.put(service, REMOVE_SERVICE);
                apiResponse = mCartApiService.removeService(mCartline, mCartManager.getCart().getId(), mServiceOptionMap.get(serviceId));
            }
        } else {
            apiResponse = Observable.just(new BaseApiResponse(new ErrorResponse(404, "", "", null)));
        }

        return apiResponse;
    }

    private void registerEvents() {

        // When both services were sent, matching actions merge into one combined event. Otherwise
        // each service that was sent is tracked on its own.
        if (hasBothServices()) {
            //track both
            trackMultipleServiceEvents();
        } else {
            trackSingleServiceEvent(ServiceType.WARRANTY);
            trackSingleServiceEvent(ServiceType.INSURANCE);
        }
    }

    private Boolean hasBothServices() {
        return containsService(ServiceType.WARRANTY) && containsService(ServiceType.INSURANCE);
    }

    private Boolean containsService(ServiceType service) {
        return metricServicesMap.containsKey(service);
    }

    private void trackSingleServiceEvent(ServiceType service) {

        // ServiceUtils supplies the add and remove metric keys for this service id.
        ServiceUtils utils = new ServiceUtils(mContext, service.getServiceId());
        AnalyticsHelper analytics = AnalyticsHelper.getInstance(mContext);

        // Services that were not sent are skipped, so with only warranty added a single add event
        // is tracked.
        if (containsService(service)) {
            if (metricServicesMap.get(service)) {
                analytics.trackServices(utils.getAddMetricKey());
            } else {
                analytics.trackServices(utils.getRemoveMetricKey());
            }
        }
    }

    private void trackMultipleServiceEvents() {

        AnalyticsHelper analytics = AnalyticsHelper.getInstance(mContext);

        // Both true gives one add-all event and both false gives one remove-all event. A mix, such
        // as warranty added and insurance removed, falls back to two single events. Both keys
        // exist here, so unboxing cannot hit a missing value.
        if (metricServicesMap.get(ServiceType.WARRANTY) && metricServicesMap.get(ServiceType.INSURANCE)) {
            analytics.trackServices(getResources().getString(R.string.analytics_key_services_add_all));
        } else if (!metricServicesMap.get(ServiceType.WARRANTY) && !metricServicesMap.get(ServiceType.INSURANCE)) {
            analytics.trackServices(getResources().getString(R.string.analytics_key_services_remove_all));
        } else {
            trackSingleServiceEvent(ServiceType.WARRANTY);
            trackSingleServiceEvent(ServiceType.INSURANCE);
        }
    }
}
