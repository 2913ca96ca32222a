package com.b2w.droidwork.model.b2wapi.pdg;

import com.b2w.droidwork.model.freight.Freight;
import com.b2w.droidwork.parser.FreightResponseParser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.apache.commons.io.IOUtils;

@JsonIgnoreProperties (ignoreUnknown = true)
public class PDGFreight extends PDGBaseResponse {

    public PDGFreight() {
        super();
    }

    // The result holds the same JSON as the freight service, so FreightResponseParser reads it: a
    // quote with "cep", or an error body whose additionalInfo carries the "cause". Returns null
    // if parsing fails, and the exception is only printed.
    public Freight getFreight() {
        Freight freight = null;

        try {
            freight = new FreightResponseParser().parseInput(IOUtils.toInputStream(result.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return freight;
    }
}
