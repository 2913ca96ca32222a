/*
 * Payload holding lists of gauges and counters. Either list is left out of the JSON when it is
 * empty.
 */
package com.b2w.droidwork.model.b2wapi.librato;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Librato implements Serializable {
    @JsonInclude (JsonInclude.Include.NON_EMPTY)
    private List<Gauge> gauges = new ArrayList<>();
    @JsonInclude (JsonInclude.Include.NON_EMPTY)
    private List<Counters> counters = new ArrayList<>();

    /**
     * Stores counters exactly as passed, including null. gauges keeps its empty default list.
     */
    public Librato(List<Counters> counters) {
        this.counters = counters;
    }

    /**
     * A null argument keeps the empty default list for that field. For example, (null, list)
     * results in no gauges and the given counters.
     */
    public Librato(List<Gauge> gauges, List<Counters> counters) {
        this.gauges = gauges == null ? this.gauges : gauges;
        this.counters = counters == null ? this.counters : counters;
    }

    public List<Gauge> getGauges() {
        return gauges;
    }

    public List<Counters> getCounters() {
        return counters;
    }
}
