/*
 * Parses the services offered for each product. Each element of the JSON array becomes a
 * ProductService of its productSku and its services. getServices maps each service with its id and
 * name, and getOptions maps that service's options. The result list is an instance field, so every
 * call, including the status-code overload that adds an error entry, appends to the same list and
 * returns it with earlier entries kept.
 */
package com.b2w.droidwork.parser.b2wapi;

import com.b2w.droidwork.model.b2wapi.productservice.ProductService;
import com.b2w.droidwork.model.b2wapi.productservice.Service;
import com.b2w.droidwork.model.b2wapi.productservice.ServiceOption;
import com.b2w.droidwork.parser.IParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Parser for the B2W API getting services.
 */
public class ProductServicesParser extends BaseApiParser<List<ProductService>> implements IParser<List<ProductService>> {
    private List<ProductService> productServices = new ArrayList<>();

    @Override
    public List<ProductService> parseInput(InputStream inputStream) throws Exception {
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode node = objectMapper.readTree(inputStream);
        if (node.isArray()) {
            for (JsonNode jsonNode : node) {
                productServices.add(new ProductService(jsonNode.path("productSku").asText(),getServices(jsonNode.path("services"))));
            }
        }
        return productServices;
    }

    public List<Service> getServices(JsonNode node) {
        List<Service> services = new ArrayList<>();
        // Iterating a missing node visits nothing, so a product without services gets an empty
        // list.
        for (JsonNode jsonNode : node) {
            services.add(new Service(jsonNode.path("id").asText(), jsonNode.path("name").asText(), getOptions(jsonNode.path("options"),jsonNode)));
        }

        return services;
    }

    public List<ServiceOption> getOptions(JsonNode serviceNode, JsonNode node) {
        List<ServiceOption> options = new ArrayList<>();

        for (JsonNode jsonNode : serviceNode) {
            // Each option stores the id of its parent service, taken from node, next to its own
            // id, sku, name and price.
            options.add(new ServiceOption(node.path("id").asText(), jsonNode.get("id").asText(),
                    jsonNode.path("sku").asText(), jsonNode.path("name").asText(),
                    jsonNode.path("price").asDouble()));
        }
        // A ServiceOption holding only the service id is put at index 0, ahead of the parsed
        // options. A service with two options therefore gets three entries.
        options.add(0, new ServiceOption(node.path("id").asText()));
        return options;
    }

    @Override
    public List<ProductService> parseInput(Integer statusCode) {
        productServices.add(new ProductService(createErrorResponse(statusCode)));
        return productServices;
    }
}
