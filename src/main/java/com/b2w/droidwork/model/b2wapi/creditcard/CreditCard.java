/*
 * Represents a payment card as an API response and as JSON input and output. Constructors cover
 * Jackson, error results, a new card, and stored cards with an id and bin. Getters marked
 * @JsonIgnore stay out of Jackson's output. toString renders the card through a fresh
 * ObjectMapper.
 */
package com.b2w.droidwork.model.b2wapi.creditcard;

import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class CreditCard extends BaseApiResponse {

    private String number;
    private String brand;
    private String holderName;
    private String expirationDate;
    private String criptoNumber;
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private String id;
    private String bin;
    /**
     * False by default, so the no-argument and error constructors produce a card that is not main.
     */
    private Boolean isMain = false;

    //Necessary for Jackson
    public CreditCard() {

    }

    public CreditCard(ErrorResponse errorResponse) {
        super(errorResponse);
    }

    /**
     * Marks every card built this way as main. The longer constructors chain here, leave brand
     * null, and then overwrite isMain with their own argument.
     */
    public CreditCard(String number, String brand, String holderName, String expirationDate) {
        this.number = number;
        this.brand = brand;
        this.holderName = holderName;
        this.expirationDate = expirationDate;
        this.isMain = true;
    }

    public CreditCard(String id, String number, String criptoNumber, String holderName, String expirationDate, String bin, Boolean isMain) {
        this(number, null, holderName, expirationDate);
        this.criptoNumber = criptoNumber;
        this.id = id;
        this.bin = bin;
        this.isMain = isMain;
    }

    /**
     * Takes bin before expirationDate, the reverse of the seven-argument constructor, so callers
     * must pass them in this order.
     */
    public CreditCard(String id, String number, String holderName, String bin, String expirationDate, Boolean isMain) {
        this(number, null, holderName, expirationDate);
        this.id = id;
        this.bin = bin;
        this.isMain = isMain;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    @JsonIgnore
    public String getCriptoNumber() {
        return criptoNumber;
    }

    @JsonIgnore
    public String getBrand() {
        return brand;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setId(String id) {
        this.id = id;
    }

    @JsonIgnore
    public Boolean isMain() {
        return isMain;
    }

    @Override
    public String toString() {
        // Returns null when serialization throws, after printing the stack trace.
        String result = null;
        try {
            result = new ObjectMapper().writeValueAsString(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @JsonIgnore
    public String getCardBin() {
        return bin;
    }

    @JsonIgnore
    public String getLastDigits() {
        // Returns the last four characters of the number; for example, a 16-character number gives
        // substring(12, 16). The number must be non-null and at least four characters long.
        String number = getNumber();
        return number.substring(number.length() - 4, number.length());
    }

    @JsonIgnore
    public Boolean hasValue() {
        // True only when both number and id are non-null and contain something other than
        // whitespace, as StringUtils.isNotBlank checks.
        return StringUtils.isNotBlank(getNumber()) && StringUtils.isNotBlank(getId());
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
