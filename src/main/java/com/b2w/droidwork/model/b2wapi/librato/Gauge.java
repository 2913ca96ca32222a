package com.b2w.droidwork.model.b2wapi.librato;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One Librato measurement, written as {"name", "value", "source"} in the "gauges" list.
 */
public class Gauge implements Serializable {

    @JsonProperty("name")
    private String name;

    @JsonProperty("value")
    private int value;

    @JsonProperty("source")
    private String source;

    public Gauge(String name, int value, String source) {
        this.name = name;
        this.value = value;
        this.source = source;
    }
}
