/*
 * Carries the service id and option id for a service choice sent in a request. Jackson leaves out
 * either field when it is null or empty.
 */
package com.b2w.droidwork.model.b2wapi.productservice;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

public class ServiceRequest implements Serializable {

    /**
     * With NON_EMPTY, new ServiceRequest("GARANTIA_ESTENDIDA", "") serialises as
     * {"id":"GARANTIA_ESTENDIDA"}, with no optionId key.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String id;
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private String optionId;

    public ServiceRequest(String id, String optionId) {
        this.id = id;
        this.optionId = optionId;
    }

    public String getId() {
        return id;
    }

    public String getOptionId() {
        return optionId;
    }

}
