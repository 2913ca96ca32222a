/*
 * Holds the result of a freight lookup, which Jackson creates through the no-argument constructor.
 * It turns a status and a risk-area type into [title, message] pairs of resource keys for a
 * dialog. getSuccessDialogTitleMessageKeys picks a pair by risk type, and
 * getErrorDialogTitleMessageKeys picks one by status. getDialogTitleMessageKeys joins the two:
 * status SUCESSO takes the type-based pair, and any other status, null included, takes the
 * status-based pair.
 */
package com.b2w.droidwork.model.freight;

import com.b2w.droidwork.model.Money;
import com.b2w.droidwork.model.freight.enumeration.FreightStatus;
import com.b2w.droidwork.model.freight.enumeration.FreightType;
import com.fasterxml.jackson.annotation.JsonCreator;

public class FreightResponse {

    @JsonCreator
    public FreightResponse() {}

    private Boolean success;

    private Integer freightDay;
    /**
     * This field is exposed under two getters, getType and getRiskAreaDelivery.
     */
    private FreightType riskAreaDelivery;
    private Money freight;

    private Money freightValue;
    private String egMessage;
    private FreightStatus errorMessage;

    private String marketplaceId;

    public String getEgMessage() {
        return egMessage;
    }

    public FreightStatus getErrorMessage() {
        return errorMessage;
    }

    public Money getFreight() {
        return freight;
    }

    public Integer getFreightDay() {
        return freightDay;
    }

    public Money getFreightValue() {
        return freightValue;
    }

    public FreightType getType() {
        return riskAreaDelivery;
    }

    /**
     * Both this getter and isSuccess return the boxed value, which may be null, so unboxing it in
     * a condition can throw.
     */
    public Boolean getSuccess() {

        return success;
    }

    public Boolean isSuccess() {

        return success;
    }

    public FreightType getRiskAreaDelivery() {
        return riskAreaDelivery;
    }

    /**
     * PARTIAL and BLOCKED get their own pairs; a null or any other type gets the restricted pair.
     */
    public String[] getSuccessDialogTitleMessageKeys() {
        String[] returnStrings = new String[]{"freight_restricted_title", "freight_restricted_message"};

        if (FreightType.PARTIAL.equals(riskAreaDelivery)) {
            returnStrings = new String[]{"freight_partial_title", "freight_partial_message"};
        } else if (FreightType.BLOCKED.equals(riskAreaDelivery)) {
            returnStrings = new String[]{"freight_blocked_title", "freight_blocked_message"};
        }
        return returnStrings;
    }

    public String[] getErrorDialogTitleMessageKeys() {

        // The title key is always freight_generic_error_title. For example, SEM_ESTOQUE gives
        // "freight_without_stock", and a null status gives "freight_generic_error_message".
        return FreightStatus.CEP_INEXISTENTE.equals(errorMessage) ? new String[]{"freight_generic_error_title", "freight_non_existent_zip"} :
                FreightStatus.SEM_ESTOQUE.equals(errorMessage) ? new String[]{"freight_generic_error_title", "freight_without_stock"} :
                        new String[]{"freight_generic_error_title", "freight_generic_error_message"};

    }

    public String[] getDialogTitleMessageKeys() {

        // For example, status SUCESSO with BLOCKED gives the blocked pair, and status
        // CEP_INEXISTENTE with any type gives the generic title with "freight_non_existent_zip".
        return FreightStatus.SUCESSO.equals(errorMessage) ? FreightType.PARTIAL.equals(riskAreaDelivery) ?  new String[]{"freight_partial_title", "freight_partial_message"} :
                FreightType.BLOCKED.equals(riskAreaDelivery) ? new String[]{"freight_blocked_title", "freight_blocked_message"} :
                        new String[]{"freight_restricted_title", "freight_restricted_message"} :
                FreightStatus.CEP_INEXISTENTE.equals(errorMessage) ? new String[]{"freight_generic_error_title", "freight_non_existent_zip"} :
                        FreightStatus.SEM_ESTOQUE.equals(errorMessage) ? new String[]{"freight_generic_error_title", "freight_without_stock"} :
                                new String[]{"freight_generic_error_title", "freight_generic_error_message"};

    }

    public String getMarketplaceId() {
        return marketplaceId;
    }

    /**
     * The only field with a setter, so it can be filled in after the object is built.
     */
    public void setMarketplaceId(String marketplaceId) {
        this.marketplaceId = marketplaceId;
    }

}
