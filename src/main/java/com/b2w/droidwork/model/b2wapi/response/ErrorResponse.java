/*
 * Describes a failed API call: HTTP status, error code, message, extra info, per-field validation
 * errors and a network-failure flag. A non-null instance held by BaseApiResponse is what makes
 * hasErrors() true, and its hasNetworkErrorOccurred delegates here. The status checks and
 * getErrorsByField interpret this data for callers, and validation errors are appended after
 * construction.
 */
package com.b2w.droidwork.model.b2wapi.response;

import com.b2w.droidwork.model.b2wapi.ValidationError;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ErrorResponse implements Serializable {

    /**
     * Starts as an empty list so addValidationError and the size and loop checks need no null
     * handling; Jackson omits it from JSON while empty.
     */
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private List<ValidationError> validationErrors = new ArrayList<>();
    private int httpStatusCode;
    private String errorCode;
    private String message;
    private HashMap<String, String> additionalInfo;

    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    private boolean networkError;

    public ErrorResponse(int httpStatusCode, String errorCode, String message,
                         HashMap<String, String> additionalInfo) {
        this.httpStatusCode = httpStatusCode;
        this.errorCode = errorCode;
        this.message = message;
        this.additionalInfo = additionalInfo;
    }

    public ErrorResponse(int httpStatusCode, String errorCode, String message,
                         HashMap<String, String> additionalInfo, boolean networkError) {
        this.httpStatusCode = httpStatusCode;
        this.errorCode = errorCode;
        this.message = message;
        this.additionalInfo = additionalInfo;
        this.networkError = networkError;
    }

    /**
     * Leaves httpStatusCode at 0, so isAlreadyRegistered, isUnauthorized and
     * isPersonalInfoValidForRegister all return false for errors built this way.
     */
    public ErrorResponse(boolean networkError) {
        this.networkError = networkError;
    }


    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public HashMap<String, String> getAdditionalInfo() {
        return additionalInfo;
    }

    public List<ValidationError> getValidationErrors() {
        return validationErrors;
    }

    public void addValidationError(ValidationError validationError) {
        this.validationErrors.add(validationError);
    }

    public Boolean isAlreadyRegistered() {
        return httpStatusCode == 409;
    }

    public Boolean isUnauthorized() { return httpStatusCode == 403; }

    // Valid only when the sole validation error of a 422 response is on the address field
    public Boolean isPersonalInfoValidForRegister() {

        // Non-422 statuses return false; a 422 passes only with exactly one validation error, on
        // the address field. For example, 422 with errors on address and email returns false.
        boolean result = (httpStatusCode == 422);

        if (result) {
            if (validationErrors.size() != 1) {
                return false;
            }

            ValidationError validationError = validationErrors.get(0);

            if (!validationError.getFieldName().equals("address")) {
                return false;
            }
        }

        return result;
    }

    public HashMap<String, String> getErrorsByField() {
        HashMap<String, String> errors = new HashMap<>();

        // Separate ddd and number errors are reported under one ddd_number key; when both occur
        // the later message in the list overwrites the earlier, as happens for any repeated field
        // name.
        for (ValidationError validationError : validationErrors) {
            if (validationError.getFieldName().equalsIgnoreCase("ddd")
                    || validationError.getFieldName().equalsIgnoreCase("number")) {
                errors.put("ddd_number", validationError.getMessage());
            } else {
                errors.put(validationError.getFieldName(), validationError.getMessage());
            }
        }

        return errors;
    }


    @Override
    public String toString() {
        String result = null;

        // On serialization failure the stack trace is printed and null is returned.
        try {
            result = new ObjectMapper()
                    .writerWithDefaultPrettyPrinter()
                    .writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean hasNetworkErrorOccurred() {
        return networkError;
    }
}
