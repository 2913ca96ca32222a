/*
 * Loads the add-on services offered for a product, identified by sku, store and price, from the
 * service configured as "product_service". It then attaches locally stored benefit texts to each
 * returned service. Each response is parsed into a list by one shared parser, and every Service in
 * it gets a Benefit list built from a string-array resource chosen by the service id. A disabled
 * feature gives an empty list, and a parse or benefit failure is logged and also gives an empty
 * list. Network errors are not handled in this class and reach the subscriber as errors.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.b2wapi.productservice.Benefit;
import com.b2w.droidwork.model.b2wapi.productservice.ProductService;
import com.b2w.droidwork.model.b2wapi.productservice.Service;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.ProductServicesRestClient;
import com.b2w.droidwork.parser.b2wapi.ProductServicesParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit.client.Response;

import rx.Observable;
import rx.functions.Func1;

public class ProductServicesApiService extends BaseApiService {

    private final Feature mProductServiceFeature;
    private ProductServicesRestClient mProductServicesRestClient;
    /**
     * Created once and reused for every response this instance receives.
     */
    private ProductServicesParser mParser;

    public ProductServicesApiService(Context context) {
        super(context);
        mProductServiceFeature = B2WApplication.getFeatureByService("product_service");
        mProductServicesRestClient = mServiceFactory.getSecureJsonService(ProductServicesRestClient.class,
                mProductServiceFeature.getEndpoint(), mProductServiceFeature.getApiKey());
        mParser = new ProductServicesParser();
    }

    public Observable<List<ProductService>> getServices(String sku, String storeId, Money price) {

        if (!mProductServiceFeature.isEnabled()) {
            return Observable.just(Collections.<ProductService>emptyList());
        }

        // The price goes to the client as a double through getAmount().doubleValue().
        return mProductServicesRestClient
                .getProductServices(sku, storeId, price.getAmount().doubleValue())
                .map(new Func1<Response, List<ProductService>>() {
                    @Override
                    public List<ProductService> call(Response response) {
                        try {
                            final List<ProductService> productServices = mParser
                                    .parseInput(response.getBody().in());

                            // Mutates the parsed services in place before returning them, visiting
                            // every Service of every ProductService.
                            for (ProductService productService : productServices) {
                                for (Service service : productService.getServices()) {
                                    setBenefits(service);
                                }
                            }
                            return productServices;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached only after an exception; a fresh list is returned so the map
                        // still emits a value.
                        return new ArrayList<>();
                    }
                });
    }

    /**
     * The String switch matches the id exactly and is case-sensitive. Ids other than the two
     * listed get an empty benefit list. A null id makes the switch throw NullPointerException,
     * which the catch in getServices turns into an empty result.
     */
    private void setBenefits(Service service) {
        switch (service.getId()) {
            case "ROUBO_FURTO":
                service.setBenefits(createBenefits("ROUBO_FURTO",
                        mIdentifierUtils.getStringArrayByIdentifier("insurance_benefits")));
                break;
            case "GARANTIA_ESTENDIDA":
                service.setBenefits(createBenefits("GARANTIA_ESTENDIDA",
                        mIdentifierUtils.getStringArrayByIdentifier("warranty_benefits")));
                break;
            default:
                service.setBenefits(new ArrayList<Benefit>());
                break;
        }
    }

    /**
     * Produces one Benefit per array entry, in array order, each tagged with the service id; three
     * strings give three benefits, and an empty array gives an empty list.
     */
    private List<Benefit> createBenefits(String serviceId, String[] benefitsArray) {
        List<Benefit> benefits = new ArrayList<>();
        List<String> disclaimers =  Arrays.asList(benefitsArray);
        for (int i=0; i<disclaimers.size(); i++ ) {
            benefits.add(new Benefit(serviceId, disclaimers.get(i)));
        }
        return benefits;
    }
}
