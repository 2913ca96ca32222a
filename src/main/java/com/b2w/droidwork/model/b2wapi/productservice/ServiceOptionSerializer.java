/*
 * Writes a ServiceOption as a JSON object holding only its service id and option id. Name, SKU and
 * price are left out, and this is the form ServiceOption.toString also produces.
 */
package com.b2w.droidwork.model.b2wapi.productservice;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class ServiceOptionSerializer extends JsonSerializer<ServiceOption> {

    @Override
    public void serialize(ServiceOption serviceOption, JsonGenerator json, SerializerProvider provider)
            throws IOException, JsonProcessingException {

        json.writeStartObject();

        // The service id goes out under the key "id", so the output has the same keys as
        // ServiceRequest.
        json.writeStringField("id", serviceOption.getServiceId());
        json.writeStringField("optionId", serviceOption.getOptionId());

        json.writeEndObject();
    }
}
