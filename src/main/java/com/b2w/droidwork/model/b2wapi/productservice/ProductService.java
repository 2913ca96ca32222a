/*
 * Holds the services offered for one product SKU, or, through the error constructor, a failed API
 * result with no SKU and an empty service list. hasServices accepts the list only when it is
 * non-empty and each of its entries is a service type the code recognises.
 */
package com.b2w.droidwork.model.b2wapi.productservice;

import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductService extends BaseApiResponse implements Serializable {

    private String productSku;
    /**
     * Starts as an empty list, so an instance built from an error still answers hasServices with
     * false.
     */
    private List<Service> services = new ArrayList<>();

    public ProductService(ErrorResponse b2WStoreError) {
        super(b2WStoreError);
    }

    public ProductService(String productSku, List<Service> services) {
        this.productSku = productSku;
        // Stores the list that was passed in, not a copy. A null argument would make hasServices
        // throw.
        this.services = services;
    }

    public String getProductSku() {
        return productSku;
    }

    public List<Service> getServices() {
        return services;
    }

    /**
     * One unrecognised service rejects the whole list. Example: warranty plus insurance gives
     * true, while warranty plus any other id gives false.
     */
    public Boolean hasServices() {
        if (!services.isEmpty()) {
            for (Service service : services) {
                if (service.isUnknownService()) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
