/*
 * Represents one choice within a service, such as a warranty length, with its SKU, display name
 * and price. Serialisation goes through ServiceOptionSerializer, so both the JSON sent and
 * toString's output hold only the service id and option id. The single-argument constructor builds
 * the "no service" choice, with empty texts and a default Money. getQuantityYears derives a year
 * count from the option id.
 */
package com.b2w.droidwork.model.b2wapi.productservice;

import com.b2w.droidwork.model.Money;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;

@JsonSerialize(using = ServiceOptionSerializer.class)
public class ServiceOption implements Serializable {

    public static final String DEFAULT_OPTION_ID = "NO_SERVICE";
    public static final String ONE_YEAR_OPTION_ID = "1_ANO";

    protected String serviceId;
    protected String optionName;
    protected String optionSku;
    protected Money optionPrice;
    protected String optionId;

    /**
     * Builds the placeholder option that stands for declining the service, so isDefaultOption
     * returns true and getQuantityYears returns 0.
     */
    public ServiceOption(String serviceId) {
        this.serviceId = serviceId;
        this.optionName = "";
        this.optionSku = "";
        this.optionId = DEFAULT_OPTION_ID;
        this.optionPrice = new Money();
    }

    public ServiceOption(String serviceId,
                         String optionId,
                         String optionSku,
                         String optionName,
                         Double optionPrice) {

        this.serviceId = serviceId;
        this.optionId = optionId;
        this.optionSku = optionSku;
        this.optionName = optionName;
        // The price is wrapped in Money here, and the raw Double is not kept.
        this.optionPrice = new Money(optionPrice);
    }

    public Money getOptionPrice() {
        return optionPrice;
    }

    public String getOptionSku() {
        return optionSku;
    }

    public String getOptionName() {
        return optionName;
    }

    public String getOptionId() {
        return optionId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public Boolean isWarrantyOption() {
        // This uses the owning service's id rather than the option id, so every option of a
        // warranty service answers true, including the default one.
        return Service.TYPE_WARRANTY.equals(serviceId);
    }

    public Boolean isDefaultOption() {
        return DEFAULT_OPTION_ID.equals(getOptionId());
    }

    /**
     * Any option id other than the two constants, null included, maps to 2. Example: "1_ANO" gives
     * 1, and any other unmatched string gives 2.
     */
    public Integer getQuantityYears() {
        if (DEFAULT_OPTION_ID.equals(optionId)) {
            return 0; // returning zero for default option
        } else if (ONE_YEAR_OPTION_ID.equals(optionId)) {
            return 1; // returning one for 1 year
        } else {
            return 2; // returning two for 2 years
        }
    }

    @Override
    public String toString() {
        String jsonStr = "";

        try {
            // Because of the class-level serializer, this yields only two fields, such as
            // {"id":"GARANTIA_ESTENDIDA","optionId":"1_ANO"}. If serialisation fails, an empty
            // string is returned.
            jsonStr = new ObjectMapper().writeValueAsString(this);
        } catch (JsonProcessingException ignored) {
        }

        return jsonStr;
    }

}
