/*
 * Turns a JSON array of publication objects into a SpaceyContent that holds one SpaceyPublication
 * per element, kept in input order. Each element's scalar fields are read by JSON pointer, and its
 * "component" object goes through a recursive walk over "children", so every publication carries a
 * whole component tree. A missing field does not fail the parse: a pointer to an absent key gives
 * a missing node, and its text is an empty string. Unlike the b2wapi parsers, there is no
 * null-input check and no error-response path.
 */
package com.b2w.droidwork.parser;

import com.b2w.droidwork.model.spacey.SpaceyComponent;
import com.b2w.droidwork.model.spacey.SpaceyContent;
import com.b2w.droidwork.model.spacey.SpaceyPublication;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SpaceyContentParser implements IParser<SpaceyContent> {

    @Override
    public SpaceyContent parseInput(InputStream input) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        JsonNode root = mapper.readTree(input);

        List<SpaceyPublication> publicationList = new ArrayList<>();

        int i = 0;
        // Iterating an array node yields its elements in order; if the root were an object, this
        // loop would walk its field values instead.
        for (JsonNode publicationNode : root) {
            // An absent "component" gives a missing node, which parseComponent accepts and turns
            // into a component with empty fields and no children.
            JsonNode componentNode = publicationNode.at("/component");
            SpaceyComponent component = parseComponent(componentNode);
            SpaceyPublication publication = parsePublication(
                    publicationNode.at("/_id").asText(),
                    publicationNode.at("/name").asText(),
                    publicationNode.at("/page").asText(),
                    publicationNode.at("/platform").asText(),
                    publicationNode.at("/position").asText(),
                    component
            );
            // Index i always equals the list's current size, so this insert is an append and the
            // list order matches the JSON order.
            publicationList.add(i++, publication);
        }

        return new SpaceyContent(publicationList);
    }

    private SpaceyComponent parseComponent(JsonNode componentNode) {
        // Recursion ends at leaves: an absent "children" key gives a missing node of size zero, so
        // the loop below runs no times and the child list stays empty.
        JsonNode innerComponentsNode = componentNode.at("/children");
        List<SpaceyComponent> innerComponents = new ArrayList<>(innerComponentsNode.size());

        int i = 0;
        for (JsonNode innerComponentNode : innerComponentsNode) {
            innerComponents.add(i++, parseComponent(innerComponentNode));
        }

        // Every scalar is read with asText, so numbers or booleans in these fields arrive as their
        // text form.
        return new SpaceyComponent.Creator()
                .withTitle(componentNode.at("/title").asText())
                .withType(componentNode.at("/type").asText())
                .withOpn(componentNode.at("/opn").asText())
                .withChildrenList(innerComponents)
                .withCrmKey(componentNode.at("/crmKey").asText())
                .withProductId(componentNode.at("/productId").asText())
                .withDepartment(componentNode.at("/department").asText())
                .withLine(componentNode.at("/line").asText())
                .withUrl(componentNode.at("/url").asText())
                .withHotsite(componentNode.at("/hotsite").asText())
                .withTag(componentNode.at("/tag").asText())
                .withImage(componentNode.at("/image").asText())
                .withImageHeaderTag(componentNode.at("/image_header_tag").asText())
                .build();
    }

    private SpaceyPublication parsePublication(String id, String name, String page, String platform, String position, SpaceyComponent component) {
        return new SpaceyPublication(id, name, page, platform, position, component);
    }

}
