package com.b2w.droidwork.model.product.bazaarvoice;

/**
 * One entry of the rating service's "Errors" list ({"Code", "Message"}). The no-argument form
 * stands for a failed response that named no error.
 */
public class ProductRatingError {

    private static final String UNKNOWN_ERROR_CODE = "ERROR_UNKNOWN";

    private String code = UNKNOWN_ERROR_CODE;
    private String message;

    public ProductRatingError() {
    }

    public ProductRatingError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
