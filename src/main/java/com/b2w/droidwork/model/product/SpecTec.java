/*
 * One technical-specification key/value pair from a specTec element. Both attributes are required,
 * so Simple XML rejects an element that lacks either. The getters unescape HTML entities once and
 * cache the result.
 */
package com.b2w.droidwork.model.product;

import java.io.Serializable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "specTec", strict = false)
public class SpecTec implements Serializable {

    @Attribute
    private String key;

    @Attribute
    private String value;

    // Cached on first access.
    private String unescapedKey = null;
    private String unescapedValue = null;

    public SpecTec() {
    }

    public String getKey() {
        if (unescapedKey == null) {
            unescapedKey = StringEscapeUtils.unescapeHtml3(key);
        }

        return unescapedKey;
    }

    public String getValue() {
        if (unescapedValue == null) {
            unescapedValue = StringEscapeUtils.unescapeHtml3(value);
        }

        return unescapedValue;
    }
}
