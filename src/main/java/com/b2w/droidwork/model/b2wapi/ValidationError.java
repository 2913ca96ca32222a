/*
 * Carries one validation failure as a serializable value: the field name, the kind of restriction
 * broken and a message. All three are fixed in the constructor, and toString renders the whole
 * error as indented JSON.
 */
package com.b2w.droidwork.model.b2wapi;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;

public class ValidationError implements Serializable {

    private String fieldName;
    private String restrictionType;
    private String message;

    public ValidationError(String fieldName, String restrictionType, String message) {
        this.fieldName = fieldName;
        this.restrictionType = restrictionType;
        this.message = message;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getRestrictionType() {
        return restrictionType;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Jackson finds the three getters and writes them as pretty-printed JSON. If writing
        // fails, the stack trace is printed and null is returned, so string concatenation shows
        // "null".
        String jsonConversion = null;
        try {
            jsonConversion = new ObjectMapper()
                    .writerWithDefaultPrettyPrinter()
                    .writeValueAsString(this);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return jsonConversion;
    }
}
