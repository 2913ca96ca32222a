/*
 * Holds at most one phone per Phone.Type: setPhone files a phone into the slot for its type,
 * replacing any earlier one, and getPhone reads that slot back. Empty slots are left out of the
 * JSON, and the secondary slot is written as "secundary".
 */
package com.b2w.droidwork.model.b2wapi.customer;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Telephones implements Serializable {

    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    @JsonProperty("business")
    private Phone business;

    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    @JsonProperty("main")
    private Phone main;

    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    @JsonProperty("secundary")
    private Phone secondary;

    public Phone getPhone(Phone.Type type) {
        return Phone.Type.BUSINESS.equals(type) ? business :
                Phone.Type.SECONDARY.equals(type) ? secondary :
                        Phone.Type.MAIN.equals(type) ? main : null;
    }

    /**
     * A phone whose type is null fills no slot; a null phone throws NullPointerException.
     */
    public void setPhone(Phone phone) {
        if (Phone.Type.BUSINESS.equals(phone.getType())) {
            business = phone;
        }
        if (Phone.Type.SECONDARY.equals(phone.getType())) {
            secondary = phone;
        }
        if (Phone.Type.MAIN.equals(phone.getType())) {
            main = phone;
        }
    }
}
