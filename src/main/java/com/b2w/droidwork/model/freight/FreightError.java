/*
 * Turns a freight error code into resource key names for a message and an optional title. The
 * isAlert flag picks which of two lookup tables setupMap fills. Codes missing from a table fall
 * back to default keys. In alert mode every code gets a title, falling back to a default. In
 * non-alert mode only PASCOA and agency have titles, and getTitleKey returns null for all other
 * codes.
 */
package com.b2w.droidwork.model.freight;

import java.util.HashMap;

public class FreightError {

    private String errorCode;
    /**
     * Unboxed inside setupMap, so a null flag makes the constructor throw NullPointerException.
     */
    private Boolean isAlert;

    private HashMap<String, String> freightErrorMessage;
    private HashMap<String, String> freightErrorTitle;

    public FreightError(String errorCode, Boolean isAlert) {
        this.errorCode = errorCode;
        this.isAlert = isAlert;

        // Must run after isAlert is assigned, because the tables it builds depend on that flag.
        setupMap();
    }

    private void setupMap() {

        freightErrorMessage = new HashMap<>();
        freightErrorTitle = new HashMap<>();

        if (isAlert) {
            freightErrorMessage.put("RISK_AREA", "freight_error_alert_RISK_AREA_message");
            freightErrorMessage.put("CEP_INVALID", "freight_error_alert_CEP_INVALID_message");
            // The literal text code "Frete nao encontrado" shares the CEP_INVALID keys.
            freightErrorMessage.put("Frete nao encontrado", "freight_error_alert_CEP_INVALID_message");
            freightErrorMessage.put("CEP_OUT_OF_RANGE", "freight_error_alert_CEP_OUT_OF_RANGE_message");
            freightErrorMessage.put("PASCOA", "freight_error_alert_PASCOA_message");
            freightErrorMessage.put("agency", "freight_error_alert_DELIVERY_AGENCY_message");

            freightErrorTitle.put("RISK_AREA", "freight_error_alert_RISK_AREA_title");
            freightErrorTitle.put("CEP_INVALID", "freight_error_alert_CEP_INVALID_title");
            freightErrorTitle.put("Frete nao encontrado", "freight_error_alert_CEP_INVALID_title");
            freightErrorTitle.put("CEP_OUT_OF_RANGE", "freight_error_alert_CEP_OUT_OF_RANGE_title");
            freightErrorTitle.put("PASCOA", "freight_error_alert_PASCOA_title");
            freightErrorTitle.put("agency", "freight_error_alert_DELIVERY_AGENCY_title");
        } else {
            freightErrorMessage.put("RISK_AREA", "freight_error_RISK_AREA");
            freightErrorMessage.put("CEP_INVALID", "freight_error_CEP_INVALID");
            freightErrorMessage.put("Frete nao encontrado", "freight_error_CEP_INVALID");
            freightErrorMessage.put("CEP_OUT_OF_RANGE", "freight_error_CEP_OUT_OF_RANGE");
            freightErrorMessage.put("PASCOA", "freight_error_PASCOA_message");
            freightErrorMessage.put("agency", "freight_error_DELIVERY_AGENCY_message");

            // Non-alert mode defines titles only for these two codes, so hasTitle is false for the
            // rest.
            freightErrorTitle.put("PASCOA", "freight_error_PASCOA_title");
            freightErrorTitle.put("agency", "freight_error_DELIVERY_AGENCY_title");
        }
    }

    public Boolean hasTitle() {
        // Alert mode always reports a title, because getTitleKey supplies a default title key for
        // unknown codes.
        return freightErrorTitle.containsKey(errorCode) || isAlert;
    }

    /**
     * A null or unknown code is not in the map, so it falls back. For example, non-alert "XYZ"
     * gives "freight_error_default", and alert "CEP_INVALID" gives
     * "freight_error_alert_CEP_INVALID_message".
     */
    public String getMessageKey() {
        if (!freightErrorMessage.containsKey(errorCode)) {
            if (isAlert) {
                return "freight_error_alert_default_message";
            }

            return "freight_error_default";
        }

        return freightErrorMessage.get(errorCode);
    }

    /**
     * Examples: alert with "XYZ" gives "freight_error_alert_default_title"; non-alert with
     * "PASCOA" gives "freight_error_PASCOA_title"; non-alert with "RISK_AREA" gives null.
     */
    public String getTitleKey() {
        if (isAlert) {
            if (!freightErrorTitle.containsKey(errorCode)) {
                return "freight_error_alert_default_title";
            }
            return freightErrorTitle.get(errorCode);

        }

        if (!hasTitle()) {
            return null;
        }

        return freightErrorTitle.get(errorCode);
    }

}
