package com.b2w.droidwork.model.b2wapi.cart;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The seller of a cart product ({"id", "name"} under the product's "store"). A product without
 * one gets an empty Store, whose id is null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Store implements Serializable {

    @JsonProperty("id")
    private String id;

    @JsonProperty("name")
    private String name;

    public Store() {
    }

    public Store(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
