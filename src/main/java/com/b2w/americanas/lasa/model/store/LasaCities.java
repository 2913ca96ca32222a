/*
 * Jackson-bound map from each state to its city names, where LinkedHashMap keeps the JSON key
 * order.
 */
package com.b2w.americanas.lasa.model.store;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class LasaCities implements Serializable {

    @JsonProperty
    public LinkedHashMap<String, List<String>> statesNCities;

}
