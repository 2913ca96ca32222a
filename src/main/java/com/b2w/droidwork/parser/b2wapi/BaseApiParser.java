/*
 * Shared base for the b2wapi parsers. It builds an ErrorResponse either from an API error JSON
 * body or from a bare HTTP status, and it adds a status-only parseInput overload that each
 * subclass must implement next to IParser's stream version.
 */
package com.b2w.droidwork.parser.b2wapi;

import com.b2w.droidwork.model.b2wapi.ValidationError;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;
import com.b2w.droidwork.parser.IParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Iterator;

public abstract class BaseApiParser<T> implements IParser<T>{

    /**
     * Requires "httpStatusCode", "errorCode" and "message"; if any is absent, get returns null and
     * the call throws NullPointerException.
     */
    protected ErrorResponse createErrorResponse(JsonNode root) {
        int httpStatusCode = root.get("httpStatusCode").asInt();
        String errorCode = root.get("errorCode").asText();
        String message = root.get("message").asText();
        HashMap<String, String> additionalInfo = new HashMap<>();

        // "additionalInfo" is an array of {key, value} objects flattened into a map; when a key
        // repeats, the later entry overwrites the earlier one.
        if (root.has("additionalInfo")) {
            Iterator<JsonNode> infoIterator = root.get("additionalInfo").elements();
            while (infoIterator.hasNext()) {
                JsonNode infoNode = infoIterator.next();
                String key = infoNode.get("key").asText();
                String value = infoNode.get("value").asText();
                additionalInfo.put(key, value);
            }
        }

        ErrorResponse errorResponse;

        if (root.has("networkError")) {
            errorResponse = new ErrorResponse(httpStatusCode, errorCode, message, additionalInfo, root.get("networkError").asBoolean());
        } else {
            errorResponse = new ErrorResponse(httpStatusCode, errorCode, message, additionalInfo);
        }

        // Validation errors are added after construction, so they attach in both networkError
        // branches; each entry needs "fieldName", "restrictionType" and "message".
        if (root.has("validationErrors")) {
            Iterator<JsonNode> errors = root.get("validationErrors").elements();
            while (errors.hasNext()) {
                JsonNode errorNode = errors.next();
                String fieldName = errorNode.get("fieldName").asText();
                String restrictionType = errorNode.get("restrictionType").asText();
                String fieldMsg = errorNode.get("message").asText();
                ValidationError error = new ValidationError(fieldName, restrictionType, fieldMsg);
                errorResponse.addValidationError(error);
            }
        }

        return errorResponse;
    }

    /**
     * Status-only error: 404 gives status 404 with code "404" and message "404" and an empty info
     * map. A null status throws NullPointerException at toString.
     */
    protected ErrorResponse createErrorResponse(final Integer httpStatus) {
        return new ErrorResponse(httpStatus, httpStatus.toString(), httpStatus.toString(), new HashMap<String, String>());
    }

    public abstract T parseInput(Integer httpErrorStatus);
}
