/*
 * Links each of the two known service ids to a description name string and an icon name string, so
 * callers can resolve display resources from a service id. getServiceTypeById tests only for the
 * insurance id.
 */
package com.b2w.droidwork.model.b2wapi.productservice;

public enum ServiceType {

    /**
     * The first string is the service id shared with Service; the other two are looked up by name
     * elsewhere.
     */
    INSURANCE(Service.TYPE_INSURANCE, "service_insurance_description", "ic_insurance"),
    WARRANTY(Service.TYPE_WARRANTY, "service_warranty_description", "ic_warranty");


    private String serviceId;
    private String serviceNameIdentifier;
    private String resourceIdentifier;

    ServiceType(String serviceId, String serviceNameIdentifier, String resourceIdentifier) {
        this.serviceId = serviceId;
        this.serviceNameIdentifier = serviceNameIdentifier;
        this.resourceIdentifier = resourceIdentifier;
    }

    public String getServiceNameIdentifier() {
        return serviceNameIdentifier;
    }

    public String getResourceIdentifier() {
        return resourceIdentifier;
    }

    public String getServiceId() {
        return serviceId;
    }


    /**
     * Any id that is not exactly the insurance id returns WARRANTY, including unrecognised ids. A
     * null id throws a NullPointerException, because equals is called on it.
     */
    public static ServiceType getServiceTypeById(String serviceId) {
        return serviceId.equals(ServiceType.INSURANCE.serviceId) ? ServiceType.INSURANCE : ServiceType.WARRANTY;
    }
}
