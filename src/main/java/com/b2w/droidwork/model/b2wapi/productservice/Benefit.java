/*
 * Pairs a service id with the disclaimer text shown for one benefit. Service holds a list of
 * these.
 */
package com.b2w.droidwork.model.b2wapi.productservice;

import java.io.Serializable;

public class Benefit implements Serializable {

    private String disclaimer;
    private String serviceId;

    /**
     * The parameter order is service id first, then disclaimer, which is the reverse of the field
     * declaration order.
     */
    public Benefit(String serviceId, String benefitDisclaimer) {
        this.disclaimer = benefitDisclaimer;
        this.serviceId = serviceId;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public String getServiceId() {
        return serviceId;
    }
}
