/*
 * Reads saved products by having Jackson bind the whole JSON array to SavedProductResponse
 * objects. A body that is not an array and a bare status code both give an empty list, the same
 * result as an empty array.
 */
package com.b2w.droidwork.parser.b2wapi;

import com.b2w.droidwork.model.b2wapi.savedproduct.SavedProductResponse;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Parser for the B2W API saved products.
 */
public class SavedProductParser extends BaseApiParser<List<SavedProductResponse>> {

    @Override
    public List<SavedProductResponse> parseInput(InputStream inputStream) throws Exception {
        List<SavedProductResponse> savedProducts = new ArrayList<>();
        ObjectMapper objectMapper = new ObjectMapper();
        JsonNode node = objectMapper.readTree(inputStream);

        if (node.isArray()) {
            // The tree is written back to a string and read again with a TypeReference, so the
            // List's element type is known to Jackson despite erasure.
            savedProducts = objectMapper.readValue(node.toString(), new TypeReference<List<SavedProductResponse>>() {
            });
        }

        return savedProducts;
    }

    @Override
    public List<SavedProductResponse> parseInput(Integer statusCode) {
        return new ArrayList<>();
    }
}
