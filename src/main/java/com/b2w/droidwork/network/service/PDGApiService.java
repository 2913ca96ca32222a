/*
 * Sends three kinds of POST queries to the service configured under "pdg_service". Each public
 * method reads a query template from the app assets, fills its format placeholders with customer,
 * token, checkout and product data, and posts the result through a secure JSON client built once
 * in the constructor. When the feature is disabled, or the asset can't be read, the method returns
 * an empty Observable, so callers get no items and no error. Freight replies, both successes and
 * failures, are turned into a Freight by parseResponse with a PDGFreightParser, while one-click
 * and buy-now replies come straight from the client.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.cart.CartLine;
import com.b2w.droidwork.model.b2wapi.pdg.buynow.PDGBuyNowResponse;
import com.b2w.droidwork.model.b2wapi.pdg.oneclick.PDGOneClickResponse;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.model.freight.Freight;
import com.b2w.droidwork.model.freight.FreightProduct;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.PDGRestClient;
import com.b2w.droidwork.parser.b2wapi.PDGFreightParser;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedString;

import rx.Observable;
import rx.functions.Func1;

public class PDGApiService extends BaseApiService {

    /**
     * Feature config read once at construction. It supplies the endpoint and API key for the
     * client, and each public method checks its enabled flag.
     */
    private Feature mPdgServiceFeature;
    private PDGRestClient mPdgRestClient;

    public PDGApiService(Context context) {
        super(context);

        mPdgServiceFeature = B2WApplication.getFeatureByService("pdg_service");
        // The endpoint and API key are read once here, so the client stays bound to the values the
        // feature had at construction.
        mPdgRestClient = mServiceFactory.getSecureJsonService(PDGRestClient.class, mPdgServiceFeature.getEndpoint(),
                mPdgServiceFeature.getApiKey());
    }

    /**
     * Reads the whole asset into one String with IOUtils.toString. The finally block closes the
     * stream even if reading throws. A failed open or read propagates as IOException, and callers
     * turn it into an empty Observable.
     */
    private String readAsset(String fileName) throws IOException {
        InputStream inputStream = mContext.getAssets().open(fileName);
        try {
            return IOUtils.toString(inputStream);
        } finally {
            inputStream.close();
        }
    }

    public Observable<PDGOneClickResponse> getOneClickInfo(String customerId, String partnerToken, String checkoutId, List<CartLine> cartLines) {
        if (!mPdgServiceFeature.isEnabled()) {
            return Observable.empty();
        }

        ObjectMapper mapper = new ObjectMapper();
        String oneclickQueryOriginal;

        try {
            oneclickQueryOriginal = readAsset("pdg_oneclick_query");

            StringBuilder products = new StringBuilder();

            // Each cart line becomes one brace-delimited entry followed by a space, with every
            // value wrapped in quotes. For quantity 2, store s1 and sku 123 it gives
            // {:promotionedPrice "<amount>" :quantity "2" :storeId "s1" :sku "123"} . An empty
            // cart gives an empty products string.
            for(CartLine item : cartLines){
                products.append("{:promotionedPrice ")
                        .append("\"").append(item.getSalesPrice().getAmount()).append("\"")
                        .append(" :quantity ")
                        .append("\"").append(item.getQuantity()).append("\"")
                        .append(" :storeId ")
                        .append("\"").append(item.getStoreId()).append("\"")
                        .append(" :sku ")
                        .append("\"" + item.getSku().toString() + "\"" )
                        .append("} ");
            }

            // The template's specifiers are filled by position: customer id and token three times,
            // then the product entries, the checkout id, and customer id and token again.
            // Reordering these arguments changes which value lands in each slot.
            String oneclickQuery = String.format(oneclickQueryOriginal, customerId, partnerToken, customerId, partnerToken, customerId, partnerToken, products, checkoutId, customerId, partnerToken);

            // TypedString sends the filled query text as the raw request body.
            return mPdgRestClient.postPDGOneClickQuery(new TypedString(oneclickQuery));
        } catch (IOException e) {
            // Only the asset read throws IOException here, so a missing template yields no
            // emission rather than an error.
            e.printStackTrace();
            return Observable.empty();
        }
    }

    public Observable<PDGBuyNowResponse> getBuyNowInfo(String customerId, String partnerToken, String checkoutId, List<String> skuList) {
        if (!mPdgServiceFeature.isEnabled()) {
            return Observable.empty();
        }

        String buyNowQueryOriginal;

        try {
            buyNowQueryOriginal = readAsset("pdg_buynow_query");
            // List.toString gives "[123, 456]"; removing the brackets leaves "123, 456" for the
            // template. An empty list becomes "". Any line breaks inside SKU strings are also
            // stripped.
            String skuListStr = skuList.toString();
            skuListStr = skuListStr.replace("[", "");
            skuListStr = skuListStr.replace("]", "");
            skuListStr = skuListStr.replace("\n", "");
            // Argument order: customer id and token three times, the SKU string, then the checkout
            // id twice.
            String BuyNowQuery = String.format(buyNowQueryOriginal, customerId, partnerToken, customerId, partnerToken, customerId, partnerToken, skuListStr, checkoutId, checkoutId);

            return mPdgRestClient.postPDGBuyNowQuery(new TypedString(BuyNowQuery));

        } catch (IOException e) {
            e.printStackTrace();
            return Observable.empty();
        }
    }

    public Observable<Freight> getProductFreight(String zipCode, List<FreightProduct> freightProducts) {
        if (!mPdgServiceFeature.isEnabled()) {
            return Observable.empty();
        }

        try {
            String originalQuery = readAsset("pdg_product_freight_query");
            StringBuilder products = new StringBuilder();
            // Unlike the one-click builder, quantity and price are unquoted here while sku and
            // store id are quoted. Quantity 1, sku 123, store 7 and price 19.9 give {:quantity 1
            // :sku "123" :storeId "7" :promotionedPrice 19.9} .
            for (FreightProduct freightProduct : freightProducts) {
                products.append("{:quantity ").append(freightProduct.getQuantity())
                        .append(" :sku \"").append(freightProduct.getSku())
                        .append("\" :storeId \"").append(freightProduct.getStoreId())
                        .append("\" :promotionedPrice ").append(Double.valueOf(freightProduct.getPromotionedPrice()))
                        .append("} ");
            }

            // This template takes the zip code first, then the concatenated product entries.
            String freightQuery = String.format(originalQuery, zipCode, products.toString());
            return mPdgRestClient.postPDGProductFreight(new TypedString(freightQuery))
                    .flatMap(new Func1<Response, Observable<Freight>>() {
                        @Override
                        public Observable<Freight> call(Response response) {
                            // A fresh parser is made for each response, and the result is emitted
                            // as a single Freight.
                            return Observable.just(parseResponse(response, new PDGFreightParser()));
                        }
                    }).onErrorResumeNext(new Func1<Throwable, Observable<? extends Freight>>() {
                        @Override
                        public Observable<? extends Freight> call(Throwable throwable) {
                            // Failures are parsed into a Freight with the same parser, so
                            // subscribers receive a value built from the error response instead of
                            // an onError signal.
                            return Observable.just(parseResponse((RetrofitError) throwable, new PDGFreightParser()));
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
            return Observable.empty();
        }
    }
}
