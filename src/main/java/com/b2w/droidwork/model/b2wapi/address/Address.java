/*
 * Models a delivery address that Jackson binds from JSON, skipping unknown keys. Each constructor
 * fills a different subset of fields, and one of them splits a combined "city / state" label.
 * compareTo orders addresses by the main flag alone. formatted() builds a multi-line text for
 * display, and toString gives compact JSON.
 */
package com.b2w.droidwork.model.b2wapi.address;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Address implements Serializable, Comparable<Address> {
    public static final String STATE_KEY = "stateKey";
    public static final String CITY_KEY = "cityKey";
    public static final String ADDRESS_KEY = "addressKey";
    public static final String NEIGHBORHOOD_KEY = "neighborhoodKey";
    public static final String ZIP_CODE_KEY = "zipCodeKey";

    /**
     * New instances, including the ones Jackson creates, start named "Endereço 1", main and
     * active, with delivery not blocked and no warnings, until JSON or a constructor changes them.
     */
    private String name = "Endereço 1";
    private Boolean main = true;

    /**
     * NON_DEFAULT inclusion lets Jackson leave this property out of written JSON while it holds a
     * default value.
     */
    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private Boolean active = true;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private Boolean blockDelivery = false;

    @JsonInclude(JsonInclude.Include.NON_DEFAULT)
    private List<Warning> warning = new ArrayList<>();
    private String number;
    private String address;
    private String neighborhood;
    private String city;
    private String state;
    /**
     * Addresses built without an id are written with no id key at all.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String id;
    private String zipCode;
    private String additionalInfo;
    private String recipientName;
    private String reference;
    private AddressType addressType;

    public Address() {
        // Default constructor
    }

    public Address(String number, String address, String neighborhood, String city, String state) {
        this.number = number;
        this.address = address;
        this.neighborhood = neighborhood;
        this.city = city;
        this.state = state;
    }

    /**
     * Only the main flag is compared: equal flags give 0, main against non-main gives -1,
     * and non-main against main gives 1. A null main, possible through the Boolean constructor
     * arguments, throws on unboxing.
     */
    @Override
    public int compareTo(Address o) {
        // Collections.sort is stable, so sorting with this puts main addresses first and otherwise
        // keeps the input order.
        if (this.isMain().booleanValue() == o.isMain().booleanValue()) {
            return 0;
        } else if (this.isMain() && !o.isMain()) {
            return -1;
        }

        return 1;
    }

    public Address(String id, String number, String address, String neighborhood, String city, String state, String zipCode) {
        this(number, address, neighborhood, city, state);
        this.id = id;
        this.zipCode = zipCode;
    }

    /**
     * The arguments here run address before number, unlike the five-argument form. City and state
     * are set only when cityState splits on exactly " / " into two parts: "Rio de Janeiro / RJ"
     * gives city "Rio de Janeiro" and state "RJ", while "Rio de Janeiro/RJ" leaves both null. A
     * null cityState throws. The result is always main and PERSONAL.
     */
    public Address(String recipient, String address, String number, String complement, String neighborhood, String reference, String cityState, String zipCode) {
        String[] splitCityState = cityState.split(" / ");

        if (splitCityState.length == 2) {
            this.city = splitCityState[0];
            this.state = splitCityState[1];
        }

        this.number = number;
        this.address = address;
        this.neighborhood = neighborhood;
        this.recipientName = recipient;
        this.additionalInfo = complement;
        this.reference = reference;
        this.zipCode = zipCode;

        this.main = true;
        this.addressType = AddressType.PERSONAL;
    }

    /**
     * Uses the same argument order as the label-parsing constructor, but takes city and state
     * separately and uses main and addressType exactly as given.
     */
    public Address(String recipientName, String address, String number, String complement, String neighborhood, String reference, String city, String state, String zipCode, Boolean main, AddressType addressType) {
        this(number, address, neighborhood, city, state);
        this.recipientName = recipientName;
        this.additionalInfo = complement;
        this.reference = reference;
        this.zipCode = zipCode;
        this.main = main;
        this.addressType = addressType;
    }

    /**
     * Copies the warnings into this object's own list, so later changes to the caller's list do
     * not show here. A null list throws.
     */
    public Address(String number, String address, String additionalInfo, String neighborhood, String city, String state, String zipCode, Boolean blockDelivery, Boolean main, List<Warning> warnings) {
        this(number, address, neighborhood, city, state);
        this.additionalInfo = additionalInfo;
        this.zipCode = zipCode;
        this.main = main;
        this.blockDelivery = blockDelivery;
        this.warning.addAll(warnings);
    }

    /**
     * Delegates to the ten-argument form and then adds the id.
     */
    public Address(String id, String number, String address, String additionalInfo, String neighborhood, String city, String state, String zipCode, Boolean blockDelivery, Boolean main, List<Warning> warnings) {
        this(number, address, additionalInfo, neighborhood, city, state, zipCode, blockDelivery, main, warnings);
        this.id = id;
    }

    /**
     * Leaves main at its default true and copies the warnings the same way as the ten-argument
     * form.
     */
    public Address(String number, String address, String neighborhood, String city, String state, Boolean blockDelivery, List<Warning> warnings) {
        this(number, address, neighborhood, city, state);
        this.blockDelivery = blockDelivery;
        this.warning.addAll(warnings);
    }

    public String getRecipientName() {
        return recipientName;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getNumber() {
        return number;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public String getReference() {
        return reference;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public Boolean isMain() {
        return main;
    }

    public AddressType getAddressType() {
        return addressType;
    }

    public Boolean isBlockDelivery() {
        return blockDelivery;
    }

    /**
     * Returns the live list, so edits made through it change this address.
     */
    public List<Warning> getWarning() {
        return warning;
    }

    public String getId() {
        return id;
    }

    public Boolean isActive() {
        return active;
    }

    @Override
    public String toString() {
        // Writes compact JSON. On failure the trace is printed and null is returned.
        String jsonConversion = null;
        try {
            jsonConversion = new ObjectMapper()
                    .writeValueAsString(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonConversion;
    }

    /**
     * A null address throws at the StringBuilder. City appears only together with a non-blank
     * neighbourhood. Example: "Rua A", "10", blank additionalInfo, "Centro", "Niterói",
     * "24000-000" gives "Rua A, 10\nCentro, Niterói\nCEP 24000-000". A null zipCode prints as "CEP
     * null".
     */
    public String formatted() {
        StringBuilder stringBuilder = new StringBuilder(address);
        if (StringUtils.isNotBlank(number)) {
            stringBuilder.append(", ").append(number);
        }
        stringBuilder.append("\n");

        if (StringUtils.isNotBlank(additionalInfo)) {
            stringBuilder.append(additionalInfo).append("\n");
        }

        if (StringUtils.isNotBlank(neighborhood)) {
            stringBuilder.append(neighborhood).append(", ").append(city).append("\n");
        }

        stringBuilder.append("CEP ").append(zipCode);
        return stringBuilder.toString();
    }

    /**
     * Each category has a Portuguese label from getDescription. Jackson reads and writes the
     * constants by name.
     */
    public enum AddressType {
        PERSONAL("Pessoal"),
        STORE("Loja"),
        HEAD_OFFICE("Escritorio"),
        WEDDING_LIST("Lista de casamento"),
        GIFT("Presente");

        private String description;

        AddressType(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }
}
