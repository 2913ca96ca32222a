/*
 * Turns the app configuration JSON into an AppConfig made of the top-level version plus the
 * features, per-version feature maps and bricks found under configs. Each object-valued section is
 * walked by iterating its values and its field names side by side, pairing the n-th name with the
 * n-th value. A section absent from the JSON gives an empty collection.
 */
package com.b2w.droidwork.parser;

import com.b2w.droidwork.model.config.AppConfig;
import com.b2w.droidwork.model.config.AppVersion;
import com.b2w.droidwork.model.config.Brick;
import com.b2w.droidwork.model.config.Configs;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.parser.b2wapi.BaseApiParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppConfigResponseParser extends BaseApiParser<AppConfig> {

    @Override
    public AppConfig parseInput(InputStream input) throws Exception {
        final ObjectMapper objectMapper = new ObjectMapper();
        JsonNode rootNode = objectMapper.readTree(input);

        // at() returns a missing node rather than null for an absent path, so asText() and the
        // builders below never receive null.
        return new AppConfig(rootNode.at("/version").asText(),
                new Configs(
                        createFeatureMap(rootNode.at("/configs/features")),
                        createVersionMap(rootNode.at("/configs/app_version")),
                        createBrickList(rootNode.at("/configs/brick"))));
    }


    private Map<String, Feature> createFeatureMap(JsonNode jsonNode) {
        final Map<String, Feature> featureMap = new HashMap<>();
        final Iterator<String> fieldNames = jsonNode.fieldNames();
        for (JsonNode node : jsonNode) {
            // Absent fields do not throw, because asText() and asBoolean() return defaults on a
            // missing node; a feature without enabled therefore counts as disabled.
            final Feature feature = new Feature(node.at("/endpoint").asText(),
                    node.at("/api_key").asText(),
                    node.at("/enabled").asBoolean(),
                    createExtras(node.at("/extras")));
            // fieldNames() yields keys in the same order the loop yields values, so
            // {"search":{..},"cart":{..}} maps "search" and then "cart" to their features.
            featureMap.put(fieldNames.next(), feature);
        }
        return featureMap;
    }

    private Map<String, String> createExtras(JsonNode jsonNode) {
        final Map<String, String> extrasMap = new HashMap<>();
        if (!jsonNode.isMissingNode()) {
            final Iterator<String> fieldNames = jsonNode.fieldNames();
            for (final JsonNode node : jsonNode) {
                // Every extra is stored as text, so numbers and booleans become their string form.
                extrasMap.put(fieldNames.next(), node.asText());
            }
        }
        return extrasMap;
    }


    private Map<String, AppVersion> createVersionMap(JsonNode jsonNode) {
        final Map<String, AppVersion> appVersionMap = new HashMap<>();
        if (!jsonNode.isMissingNode()) {
            final Iterator<String> fieldNames = jsonNode.fieldNames();
            for (final JsonNode node : jsonNode) {
                // Each key under app_version gets an AppVersion holding a feature map, parsed
                // exactly like the top-level features.
                final AppVersion appVersion = new AppVersion(createFeatureMap(node.at("/features")));
                appVersionMap.put(fieldNames.next(), appVersion);
            }
        }
        return appVersionMap;
    }

    private List<Brick> createBrickList(final JsonNode jsonNode) {
        final List<Brick> brickList = new ArrayList<>();
        if (!jsonNode.isMissingNode()) {
            final Iterator<String> fieldNames = jsonNode.fieldNames();
            for (final JsonNode node : jsonNode) {

                final List<String> versionList = new ArrayList<>();
                for (final JsonNode versionNode : node.at("/versions")) {
                    versionList.add(versionNode.asText());
                }
                // A brick's name is its key in the brick object, and a missing versions array
                // gives an empty version list.
                brickList.add(new Brick(fieldNames.next(),
                        node.at("/title").asText(),
                        node.at("/display_text").asText(),
                        versionList));
            }
        }
        return brickList;
    }

    @Override
    public AppConfig parseInput(final Integer httpErrorStatus) {
        // An HTTP error status produces no config: every such call returns null.
        return null;
    }
}
