package com.b2w.americanas.lasa.model.store;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * Map position of a store (the store's "marcador"). Unknown keys are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LasaStoreMarker implements Serializable {

    @JsonProperty("latitude")
    private Double latitude;

    @JsonProperty("longitude")
    private Double longitude;

    public Double getLatitude() {
        return this.latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    /**
     * Built on each call, because LatLng is not Serializable.
     */
    @JsonIgnore
    public LatLng getLatLng() {
        return new LatLng(this.latitude, this.longitude);
    }
}
