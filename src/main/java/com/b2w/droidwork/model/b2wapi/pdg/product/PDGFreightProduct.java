/*
 * Holds the freight list parsed from a product freight response. hasErrors judges the whole
 * response by the first freight entry only, and a null or empty list counts as an error.
 */
package com.b2w.droidwork.model.b2wapi.pdg.product;

import com.b2w.droidwork.model.b2wapi.pdg.PDGFreight;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PDGFreightProduct implements Serializable {
    @JsonProperty("freight")
    private List<PDGFreight> pdgFreightList;

    public List<PDGFreight> getPdgFreightList() {
        return pdgFreightList;
    }

    /**
     * Reads the field directly rather than through the getter. Example: a list whose first entry
     * has no error returns false, whatever any later entries hold.
     */
    public Boolean hasErrors() {
        if (pdgFreightList != null && !pdgFreightList.isEmpty()) {
            PDGFreight pdgFreight = pdgFreightList.get(0);
            return pdgFreight.hasError();
        } else {
            return true;
        }
    }
}
