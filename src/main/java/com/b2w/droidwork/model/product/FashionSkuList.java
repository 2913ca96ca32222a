/*
 * A list of FashionSku variants that exposes RxJava Observables over its own elements. They
 * support picking one variant by colour and size, listing distinct colours or sizes, and filtering
 * by either. Each Observable reads the list only when subscribed, so later additions appear in new
 * subscriptions. getTitle subscribes synchronously and keeps the last title it built in a field,
 * returning that title again when nothing new matches.
 */
package com.b2w.droidwork.model.product;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class FashionSkuList extends ArrayList<FashionSku> implements Serializable {

    private String mSelectedSkuTitle = "";

    public FashionSkuList() {
    }

    public FashionSkuList(Collection<FashionSku> fashionSkuList) {
        addAll(fashionSkuList);
    }

    /**
     * Matches colour and size exactly and case-sensitively, unlike the case-insensitive
     * getFilteredBy methods. It can emit several items if variants share both values.
     */
    public Observable<FashionSku> getFashionSelectedSku(final FashionSku colorSku, final FashionSku sizeSku) {
        return Observable.from(FashionSkuList.this)
            .filter(new Func1<FashionSku, Boolean>() {
                @Override
                public Boolean call(FashionSku fashionSku) {
                    return fashionSku.getColor().equals(colorSku.getColor())
                        && fashionSku.getSize().equals(sizeSku.getSize());
                }
            });
    }

    /**
     * distinct keeps the first variant seen for each size, in list order; getDistinctColorSkus
     * does the same by colour.
     */
    public Observable<FashionSku> getDistinctSizeSkus() {
        return Observable.from(FashionSkuList.this)
            .distinct(new Func1<FashionSku, String>() {
                @Override
                public String call(FashionSku fashionSku) {
                    return fashionSku.getSize();
                }
            });
    }

    public Observable<FashionSku> getDistinctColorSkus() {
        return Observable.from(FashionSkuList.this)
            .distinct(new Func1<FashionSku, String>() {
                @Override
                public String call(FashionSku fashionSku) {
                    return fashionSku.getColor();
                }
            });
    }

    /**
     * The size argument must be non-null, since equalsIgnoreCase is called on it; an element with
     * a null size simply fails to match. getFilteredByColor follows the same rule for colour.
     */
    public Observable<FashionSku> getFilteredBySize(final String size) {
        return Observable.from(FashionSkuList.this)
            .filter(new Func1<FashionSku, Boolean>() {
                @Override
                public Boolean call(FashionSku fashionSku) {
                    return size.equalsIgnoreCase(fashionSku.getSize());
                }
            });
    }

    public Observable<FashionSku> getFilteredByColor(final String color) {
        return Observable.from(FashionSkuList.this)
            .filter(new Func1<FashionSku, Boolean>() {
                @Override
                public Boolean call(FashionSku fashionSku) {
                    return color.equalsIgnoreCase(fashionSku.getColor());
                }
            });
    }

    /**
     * Observable.from emits on the calling thread, so the field is set before the return. With
     * several matches the last one wins, giving a title such as "Azul - M". If either argument is
     * null or nothing matches, the previous title is returned, which is "" at first.
     */
    public String getTitle(FashionSku colorSku, FashionSku sizeSku) {
        if (colorSku != null && sizeSku != null) {
            getFashionSelectedSku(colorSku, sizeSku).subscribe(new Action1<FashionSku>() {
                @Override
                public void call(FashionSku fashionSku) {
                    mSelectedSkuTitle = String.format("%s - %s", fashionSku.getColor(), fashionSku.getSize());
                }
            });
        }

        return mSelectedSkuTitle;
    }

    /**
     * Jackson writes this as a JSON array of the elements. Disabling FAIL_ON_EMPTY_BEANS avoids an
     * error for objects with no serializable properties. Any failure prints a stack trace and
     * yields "".
     */
    @Override
    public String toString() {
        String json = "";

        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
            json = mapper.writeValueAsString(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }
}
