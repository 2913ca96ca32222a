/*
 * Describes one product service, identified by id and carrying its purchasable options and its
 * benefits. Only the ids ROUBO_FURTO and GARANTIA_ESTENDIDA count as known service types, and
 * ProductService relies on isUnknownService to filter on that. Options are copied in when the
 * object is built, while benefits are attached later through setBenefits.
 */
package com.b2w.droidwork.model.b2wapi.productservice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Service implements Serializable {

    private String id;
    private String name;
    private List<ServiceOption> serviceOptions = new ArrayList<>();
    private List<Benefit> serviceBenefits = new ArrayList<>();

    public static final String TYPE_INSURANCE = "ROUBO_FURTO";
    public static final String TYPE_WARRANTY = "GARANTIA_ESTENDIDA";
    public static final Integer WARRANTY_DEFAULT_BENEFITS = 1;
    public static final Integer INSURANCE_DEFAULT_BENEFITS = 1;

    public Service(String id, String name, List<ServiceOption> serviceOptions) {
        this.id = id;
        this.name = name;
        // The options are copied into this object's own list, so later changes to the caller's
        // list do not show here. A null argument throws.
        this.serviceOptions.addAll(serviceOptions);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<ServiceOption> getServiceOptions() {
        return serviceOptions;
    }

    public int getTotalOptions() {
        return serviceOptions.size();
    }

    public Boolean isWarrantyService() {
        // A null id gives false.
        return TYPE_WARRANTY.equals(getId());
    }

    public Boolean isUnknownService() {
        // A null id counts as unknown, because it matches neither constant.
        return !TYPE_INSURANCE.equals(getId()) && !TYPE_WARRANTY.equals(getId());
    }

    public void setBenefits(List<Benefit> benefits) {
        // Replaces the list reference instead of copying it, so the caller's list becomes this
        // service's list.
        this.serviceBenefits = benefits;
    }

    public List<Benefit> getBenefits() {
        return serviceBenefits;
    }
}
