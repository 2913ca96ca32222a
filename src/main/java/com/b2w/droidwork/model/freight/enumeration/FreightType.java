/*
 * Freight types, each carrying a lower-case string, with a Jackson-annotated fromString that turns
 * a JSON value into a constant.
 */
package com.b2w.droidwork.model.freight.enumeration;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Enum that indicate the Freight type.
 */
public enum FreightType {
    NORMAL("normal"),
    BLOCKED("blocked"),
    PARTIAL("partial"),
    RESTRICTED("restricted");

    private String type;

    FreightType(final String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @JsonCreator
    public static FreightType fromString(String type) {
        // The comparison ignores case, so "Partial" gives PARTIAL; unknown text or null returns
        // null rather than throwing, because equalsIgnoreCase accepts a null argument.
        return NORMAL.name().equalsIgnoreCase(type) ?
                NORMAL :
                BLOCKED.name().equalsIgnoreCase(type) ?
                        BLOCKED :
                        PARTIAL.name().equalsIgnoreCase(type) ?
                                PARTIAL :
                                RESTRICTED.name().equalsIgnoreCase(type) ?
                                        RESTRICTED : null;
    }
}
