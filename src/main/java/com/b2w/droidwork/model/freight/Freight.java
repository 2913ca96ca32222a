/*
 * Holds one freight quote: the zip code, a delivery place string and the options that carry the
 * per-product lines, or only an error passed to the base response. isValid accepts the quote only
 * if options exist and no product line has a freight time of zero. hasWarning and getWarning both
 * read deliveryAt, which can be "agency".
 */
package com.b2w.droidwork.model.freight;

import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;

public class Freight extends BaseApiResponse {

    private String zipCode;
    private String deliveryAt;
    private FreightOptions freightOptions;

    public Freight(ErrorResponse errorResponse) {
        super(errorResponse);
    }

    public Freight(String zipCode, String deliveryAt, FreightOptions freightOptions) {
        this.zipCode = zipCode;
        this.deliveryAt = deliveryAt;
        this.freightOptions = freightOptions;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getDeliveryAt() {
        return deliveryAt;
    }

    public FreightOptions getFreightOptions() {
        return freightOptions;
    }

    /**
     * Calls equals on deliveryAt, so on an instance built from the error constructor, where
     * deliveryAt is null, this throws NullPointerException.
     */
    public Boolean hasWarning() {
        return this.getDeliveryAt().equals("agency");
    }

    /**
     * Returns the raw deliveryAt value, such as "agency", which FreightError also accepts as an
     * error code.
     */
    public String getWarning() {
        return this.getDeliveryAt();
    }

    public Boolean isValid() {

        if (this.getFreightOptions() == null) {
            return false;
        }
        // Each freightTime is an Integer unboxed for the comparison, so a null time throws. For
        // times [3, 0] this returns false; an empty product list returns true.
        for (FreightProduct freightProduct : this.getFreightOptions().getProducts()) {
            if (freightProduct.getFreightTime() == 0) {
                return false;
            }
        }

        return true;
    }

}
