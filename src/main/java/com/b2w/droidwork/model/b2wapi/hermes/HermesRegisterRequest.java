/*
 * Builds the JSON body that registers a customer's device for notification opt-ins. The
 * constructor stores the customer ID, copies the opt-ins and attaches two helper objects. Those
 * helpers describe the operating system and the hardware, and they read live Android build values
 * through their getters whenever they are serialized. toString runs the whole object through a
 * fresh Jackson ObjectMapper to produce that JSON.
 */
package com.b2w.droidwork.model.b2wapi.hermes;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Hermes register request model description.
 */
public class HermesRegisterRequest implements Serializable {

    private static final String DEFAULT_OS_NAME = "Android";

    @JsonInclude(JsonInclude.Include.NON_EMPTY) private String customerId;
    /**
     * ALWAYS makes the optIns array appear in the JSON even when it is empty, while the other
     * fields are dropped when empty.
     */
    @JsonInclude(JsonInclude.Include.ALWAYS) private List<OptIn> optIns = new ArrayList<>();
    @JsonInclude(JsonInclude.Include.NON_EMPTY) private OS os;
    @JsonInclude(JsonInclude.Include.NON_EMPTY) private Hardware hardware;

    /**
     * optIns is copied into the class's own list with addAll, so later changes to the caller's
     * list have no effect here. Passing null throws NullPointerException.
     */
    public HermesRegisterRequest(String customerId, List<OptIn> optIns) {
        this.customerId = customerId;
        os = new OS();
        hardware = new Hardware();
        this.optIns.addAll(optIns);
    }

    public String getCustomerId() {
        return customerId;
    }

    public OS getOs() {
        return os;
    }

    public Hardware getHardware() {
        return hardware;
    }

    public List<OptIn> getOptIns() {
        return optIns;
    }

    /**
     * Returns the request as JSON. If serialization fails, the stack trace is printed and an empty
     * string is returned instead.
     */
    public String toString() {
        ObjectMapper mapper = new ObjectMapper();
        String json;
        try {
            json = mapper.writeValueAsString(this);
        } catch (JsonProcessingException jpe) {
            jpe.printStackTrace();
            json = "";
        }

        return json;
    }

    /**
     * Has no fields, so it holds no data of its own. The name is always the constant "Android" and
     * the version is read from Build.VERSION.RELEASE on every call.
     */
    private class OS {

        public String getName() {
            return DEFAULT_OS_NAME;
        }

        public String getVersion() {
            return android.os.Build.VERSION.RELEASE;
        }
    }

    private class Hardware {

        public String getManufacturer() {
            return android.os.Build.MANUFACTURER;
        }

        public String getModel() {
            return android.os.Build.MODEL;
        }
    }

    /**
     * Each constant's text is identical to its name.
     */
    public enum OptIn {
        ORDER_TRACKING("ORDER_TRACKING"),
        COUPON("COUPON"),
        DAILY_OFFER("DAILY_OFFER"),
        PRE_SALE("PRE_SALE"),
        EVENT("EVENT");

        String optIn;

        OptIn(String optIn) {
            this.optIn = optIn;
        }

        public String getOptIn() {
            return optIn;
        }
    }
}
